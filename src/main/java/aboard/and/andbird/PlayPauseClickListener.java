/*
 * Toggles play and pause. For PlayType above 2 it flips PlayState between 2 and 3 and calls play
 * or pause on audio (types 3, 4 and 13) or on audio_mod (types above 4). Otherwise it drives the
 * MediaPlayer mp: it starts the first song when PlayState is 0, and starts or stops the time and
 * bar update tasks together with playback.
 */
package aboard.and.andbird;

import android.os.Build;
import android.view.View;

class PlayPauseClickListener implements View.OnClickListener
{
	final AndBird owner;

	PlayPauseClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if (owner.PlayType > 2)
		{
		  if (owner.PlayState == 3)
		  {
		    owner.PlayState = 2;
		    owner.btnPlay.setImageResource(R.drawable.btn_pause);
		    if ((owner.PlayType == 3) || (owner.PlayType == 4) || (owner.PlayType == 13))
		      owner.audio.play();
		    else if (owner.PlayType > 4)
		      owner.audio_mod.play();
		  }
		  else
		  {
		    owner.PlayState = 3;
		    if ((owner.PlayType == 3) || (owner.PlayType == 4)|| (owner.PlayType == 13))
		      owner.audio.pause();
		    else if (owner.PlayType > 4)
		      owner.audio_mod.pause();
		    owner.btnPlay.setImageResource(R.drawable.btn_play);
		  }
		  return;
		}
		if (owner.mp.isPlaying())
		{
		  if (owner.mp != null)
		  {
		    owner.mp.pause();
		    owner.PlayState = 3;
		    // Removing both callbacks stops the periodic time and bar updates while paused.
		    owner.mHandler.removeCallbacks(owner.mUpdateTimeTask);
		    owner.mBarHandler.removeCallbacks(owner.mBarTask);
		    owner.btnPlay.setImageResource(R.drawable.btn_play);
		  }
	    }
		else{
		  if ((owner.PlayState == 0) && (owner.songsList.size() != 0)){
		    owner.playSong(0);
		    owner.currentSongIndex = 0;
		  }
		  else if ((owner.mp != null) && ((owner.PlayState == 3)|| (owner.songsList.size() != 0))){
		    owner.PlayState = 2;
		    owner.mp.start();
		    // Both tasks are posted again after 100 ms, so the display refreshes once playback
		    // resumes.
		    owner.mHandler.postDelayed(owner.mUpdateTimeTask, 100L);
		    owner.mBarHandler.postDelayed(owner.mBarTask, 100L);
		    owner.btnPlay.setImageResource(R.drawable.btn_pause);
		    if ( owner.PlayType == 2){
		      owner.mWaveformView.invalidate();
	     	  if (Build.VERSION.SDK_INT > 11) 
		        owner.mWaveformView.animate();
		    }
		  }
		}
	}	
}
