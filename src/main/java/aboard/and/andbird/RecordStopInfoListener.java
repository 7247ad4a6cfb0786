/*
 * Handles MediaRecorder info events for recordings started by RecordToggleLongClickListener. When
 * the maximum duration is reached, it clears the activity's recording flag, sets the label back to
 * cyan, shows "Recording End", and stops and releases the recorder. Other info codes are ignored.
 */
package aboard.and.andbird;

import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

class RecordStopInfoListener implements MediaRecorder.OnInfoListener {
	/**
	 * Holds the long-click listener, and the activity is reached through that listener's activity
	 * field.
	 */
	final RecordToggleLongClickListener activity;

	RecordStopInfoListener(final RecordToggleLongClickListener activity){
		this.activity = activity;
	}

	@Override
	public void onInfo(MediaRecorder mr, final int what, final int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        	activity.activity.IsRecoring = false;
        	activity.activity.songTotalDurationLabel.setTextColor(0xFF00FFFF);
        	Toast.makeText(activity.activity.getApplicationContext(), "Recording End", Toast.LENGTH_LONG).show();

        	// If the activity no longer holds a recorder, the recorder passed to the callback is
        	// stopped and released directly.
        	if (null == activity.activity.AndRecorder) {
        		mr.stop();
        		mr.release();
                return;
            }

            try {
            	// Stop failures are only logged, and the recorder is released either way.
            	activity.activity.AndRecorder.stop();
            } catch (final Exception e) {
                Log.w("Debug", "RecordEnd : ", e);
            }
            // Clearing AndRecorder lets the next long press create a new recorder.
            activity.activity.AndRecorder.release();
            activity.activity.AndRecorder = null;
        }
	}
}
