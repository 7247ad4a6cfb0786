/*
 * A long press on the lyrics opens the lyrics spinner by simulating a click, but only if the
 * spinner is enabled. Returning true consumes the event.
 */
package aboard.and.andbird;

import android.view.View;

class LyricsLongClickListener implements View.OnLongClickListener {
    final AndBird bird;

    LyricsLongClickListener(AndBird bird) {
      this.bird = bird;
    } // LyricsLongClickListener constructor

    @Override
    public boolean onLongClick(View v) {
      if (bird.mLyricsSpin.isEnabled()) {
        bird.mLyricsSpin.performClick();
      }
      return true;
    } // onLongClick
  }
