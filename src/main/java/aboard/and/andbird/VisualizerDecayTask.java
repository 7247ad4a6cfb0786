/*
 * Bar animation task reposted on mBarHandler every 50 ms while PlayState is 2. For PlayTypes 1, 3,
 * 4 and 13 it lowers each of the 16 channel bars by 20 and clears a channel once its bar drops
 * below 1. It redraws both views at most once per 10 ms. In any other state, or on an exception,
 * it does not repost, so the animation stops.
 */
package aboard.and.andbird;

import android.os.SystemClock;

class VisualizerDecayTask implements Runnable {
    final AndBird owner;
    VisualizerDecayTask(AndBird owner) {
      this.owner = owner;
    }

  @Override
  public void run() {
    try {
      if (owner.PlayState == 2) {
       	if(SystemClock.uptimeMillis() - owner.now > 10) {
    		owner.now = SystemClock.uptimeMillis();
        // The non-short-circuit | evaluates every comparison but gives the same result as ||.
        if (owner.PlayType == 1 | owner.PlayType == 3 | owner.PlayType == 4 | owner.PlayType == 13) {
        	for (int channel = 0; channel < 16; channel++) {
        		if (owner.vw.heights[channel] > 0)
        			owner.vw.heights[channel] = owner.vw.heights[channel] - 20;
        		if (owner.vw.heights[channel] < 1) {
        			owner.vw.heights[channel] = 0;
        			owner.vw.buffer[channel] = 0;
        			owner.pw.notes[channel] = 0;
        		}
        	}
        }
    	owner.vw.invalidate();
		owner.pw.invalidate();
    	}
        owner.mBarHandler.postDelayed(this, 50);
      }
    } catch (Exception e) {
    }
  }
}
