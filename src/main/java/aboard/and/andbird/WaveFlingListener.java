/*
 * Forwards a fling's horizontal velocity to the WaveView's listener and consumes the gesture. The
 * vertical velocity is ignored.
 */
package aboard.and.andbird;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WaveFlingListener extends GestureDetector.SimpleOnGestureListener {
	final WaveView waveView;

	WaveFlingListener(final WaveView waveView) {
		super();
		this.waveView = waveView;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		waveView.listener.waveformFling(velocityX);
		return true;
	}

}
