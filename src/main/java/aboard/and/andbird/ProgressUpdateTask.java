/*
 * Periodic UI refresh, reposted on the owner's mHandler every 100 ms. While the playback
 * conditions hold, it shows the media player's total and current time, sets the progress bar and
 * processes due events through EventIndex. For PlayType 1 it also decays the 16 channel bars. A
 * thrown exception still reschedules it, and only the null-player path returns without posting
 * itself again.
 */
package aboard.and.andbird;

import android.os.SystemClock;
import android.widget.Toast;

class ProgressUpdateTask implements Runnable {
    final AndBird owner;
    ProgressUpdateTask(AndBird owner) {
      this.owner = owner;
    }

  @Override
  public void run() {
		try {
            // Work happens only when PlayType is below 3, PlayState is above 1, and either Act is
            // 1 or count is 0; otherwise the task just reposts itself.
            if ((owner.PlayType < 3) && (owner.PlayState > 1) && ((owner.Act == 1) || (owner.count == 0))) {
		        // With no player it shows a toast, removes the mUpdateTimeTask and mBarTask
		        // callbacks, and returns before the repost, so this chain stops.
		        if(owner.mp == null){
					Toast.makeText(owner.getApplicationContext(), "MediaPlayer closed." , Toast.LENGTH_LONG)
	                .show();
		        	owner.mHandler.removeCallbacks(owner.mUpdateTimeTask);
		        	owner.mBarHandler.removeCallbacks(owner.mBarTask);
					return;
		        }
		        long totalDuration = owner.mp.getDuration();
		        long currentDuration = owner.mp.getCurrentPosition();
		        // Displaying Total Duration time
		        owner.songTotalDurationLabel.setText(""+owner.utils.formatTime(totalDuration));
		        // Displaying time completed playing
		        owner.songCurrentDurationLabel.setText(""+owner.utils.formatTime(currentDuration));
		        // Updating progress bar
		        int progress = (int) (owner.utils.percentProgress(currentDuration, totalDuration));
		        // percentProgress is cast to int before it reaches the progress bar.
		        owner.songProgressBar.setProgress(progress);
		        // Process every event due at the current position
		        while (owner.EventIndex(owner.mp.getCurrentPosition()) == 1) {
		        }
		        if (owner.PlayType == 1) {
		        	// The decay runs at most once per 10 ms, using the now timestamp it shares
		        	// with VisualizerDecayTask.
		        	if(SystemClock.uptimeMillis() - owner.now > 10) {
		        		owner.now = SystemClock.uptimeMillis();
		            	for (int channel = 0; channel < 16; channel++) {
		            		if (owner.vw.heights[channel] > 0)
		            			owner.vw.heights[channel] = owner.vw.heights[channel] - 20;
		            		// Example: a height of 50 goes to 30, 10, then -10. It is then clamped
		            		// to 0, and that channel's buffer and piano note are cleared.
		            		if (owner.vw.heights[channel] < 1) {
		            			owner.vw.heights[channel] = 0;
		            			owner.vw.buffer[channel] = 0;
		            			owner.pw.notes[channel] = 0;
		            		}
		            	}
		    			owner.vw.invalidate();
		    			owner.pw.invalidate();
		        	}
		        }
            }

            // Run this task again in 0.1 second
            owner.mHandler.postDelayed(this, 100);
		} catch (Exception e) {
			// A failed update still runs again in 0.1 second.
			owner.mHandler.postDelayed(this, 100);
		}
      }
    }
