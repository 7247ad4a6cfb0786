/*
 * Runs one tick of the progress display. While paused (PlayState 3) it only reschedules itself one
 * second later. Otherwise it reads the current tick, turns it into seconds for the time label and
 * moves the progress bar. Unless the song has ended, it then reschedules itself in 100 ms and
 * refreshes the channel meters.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class ProgressTickHandler extends Handler
{
	final AndBird owner;

	ProgressTickHandler(AndBird owner)
	{
		this.owner = owner;
	}

	public void handleMessage(Message msg)
	{
	  if (owner.PlayState == 3) {
	    owner.BarHandler.sendEmptyMessageDelayed(0, 1000L);
	  }
	  else{
        if (owner.PlayType < 3) {
	    }
	    else{
	      if ((owner.PlayType != 6) && (owner.PlayType != 7)){
	    	if(owner.PlayType == 8)
			  owner.CurrentTick = owner.GetMusicCurrentTick();
		    else
	          owner.CurrentTick = owner.GetCurrentTick();
		  }
		  // The divisor depends on the type: 44100 for types 6 to 8, 88200 for type 5, otherwise
		  // TickTime. For example, a tick of 441000 on type 6 shows 00:10.
		  if ((owner.PlayType == 6) || (owner.PlayType == 7) || (owner.PlayType == 8))
	        owner.currTime = (owner.CurrentTick / 44100);
	      else if (owner.PlayType == 5)
	    	owner.currTime = (owner.CurrentTick / 88200);
	      else
	        owner.currTime = (owner.CurrentTick / owner.TickTime);
		  owner.songCurrentDurationLabel.setText(String.format("%02d:%02d", new Object[] { Integer.valueOf(owner.currTime/ 60), Integer.valueOf(owner.currTime % 60) }));
		  owner.songProgressBar.setProgress(owner.CurrentTick);
		  // Completion fires only in PlayState 1; in any other state the tick keeps rescheduling
		  // past TotalTick.
		  if ((owner.CurrentTick >= owner.TotalTick) && (owner.PlayState == 1)){
			owner.onCompletion(owner.mp2);
		  }
		  else{
		  	owner.BarHandler.sendEmptyMessageDelayed(0, 100L);
   		  	// The meters refresh at most once every 10 ms, timed through owner.now.
   		  	if (SystemClock.uptimeMillis() - owner.now < 10) {
		    }
		    else{
			  owner.now = SystemClock.uptimeMillis();
			  int i = 0;
			  if ((owner.PlayType == 6) || (owner.PlayType == 7)){
    	        // Spectrum bars fall by 15 on each refresh; a bar at or below zero is pinned to 0
    	        // and its peak cleared.
    	        for (i = 0; i < 32; i++) {
		    	  if (AndSong.spectrumBuffer[i] > 0) {
		  		    AndSong.spectrumBuffer[i] -= 15;
		  		  }
		          else {
		  		    AndSong.spectrumBuffer[i] = 0;
		  		    AndSong.spectrumPeaks[i] = 0;
		          }
		        }
		        for(i=0; i < 16; i++){
		          owner.vw.heights[i] =  AndSong.spectrumBuffer[i];
		          owner.pw.notes[i] =  AndSong.spectrumPeaks[i];
		        }
		        // Entries 16 to 31 fill one of the 16 shown slots only when the matching
		        // first-half entry is zero.
		        for(i=16; i < 32; i++){
		          if(AndSong.spectrumBuffer[i%16] ==0)
		            owner.vw.heights[i%16] =  AndSong.spectrumBuffer[i];
		          if(AndSong.spectrumPeaks[i%16] ==0)
		            owner.pw.notes[i%16] =  AndSong.spectrumPeaks[i];
		        }
			  }
			  else if (owner.PlayType == 5 || owner.PlayType == 8 ){
      		    if(owner.PlayType == 8)
      		      owner.getMusicChannel(owner.volumes, owner.instruments, owner.keys);
      		    else
      		      owner.getModChannel(owner.volumes, owner.instruments, owner.keys);
				for(i=0; i < 16; i++){
					owner.vw.heights[i] =  owner.volumes[i];
					owner.pw.notes[i] =  owner.instruments[i];
				}
				for(i=16; i < 32; i++){
		          if(owner.vw.heights[i%16] ==0)
		            owner.vw.heights[i%16] =  owner.volumes[i];
		          if(owner.pw.notes[i%16] ==0)
		            owner.pw.notes[i%16] =  owner.instruments[i];
				}
	   		  }
			  else{
			    // Other types only let the meters fall by 20 on each refresh; a height below 1
			    // clears that slot's buffer and note.
			    for (i=0; i < 16; i++){
				  if(owner.vw.heights[i] > 0) owner.vw.heights[i]-=20;
				  if(owner.vw.heights[i]<1){
				    owner.vw.heights[i] = 0; owner.vw.buffer[i]=0;
			        owner.pw.notes[i] = 0;
				  }
			    }
			  }
          	  owner.pw.invalidate();
	          owner.vw.invalidate();
			}
		  }
		}
	  }
	}
}
