/*
 * Handles the timer dialog. Only the negative button acts: it resets bird.Timer to 0 and restores
 * the window title. The title uses the current song's songTitle when currentSongIndex is 0 or
 * more, and a generic player title otherwise.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

import java.util.HashMap;

class ResetTimerListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    ResetTimerListener(AndBird bird) {
      this.bird = bird;
    } // ResetTimerListener constructor
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
      if (id == DialogInterface.BUTTON_NEGATIVE) { // reset
        bird.Timer = 0;
        if (bird.currentSongIndex > -1) {
          bird.setTitle("AndBird - " + (String) ((HashMap) bird.songsList.get(bird.currentSongIndex)).get("songTitle"));
        } else {
          bird.setTitle("AndBird - Music Player");
        }
      }
    } // onClick
  }
