/*
 * Seeks backward. For PlayType above 2 it subtracts a per-type step from the progress bar value
 * and jumps there through SetMusicPosition, SetPosition or andmusic.seek. Otherwise it moves the
 * MediaPlayer back by seekBackwardTime and re-syncs the lyric event index.
 */
package aboard.and.andbird;

import android.view.View;

class SeekBackwardClickListener implements View.OnClickListener
{
	final AndBird owner;

	SeekBackwardClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if (owner.PlayType > 2) {
			int i = 0;
	  	    switch (owner.PlayType){
			  case 3:
     	      case 13:
			    i = owner.songProgressBar.getProgress() - 3000;
			    break;
	  	      case 4:
			    i = owner.songProgressBar.getProgress() - 50;
			    break;
	  	      case 5:
			    i = owner.songProgressBar.getProgress() - 1000000;
			    break;
	  	      case 6:
	  	      case 7:
	  	      case 8:
			    i = owner.songProgressBar.getProgress() - 441000;
			    break;
	  	    }
	  	    // Any other type leaves i at 0, so no seek happens. The target must be above 0 and
	  	    // PlayState above 1; PlayState is set to 3 during the jump.
	  	    if ((i > 0) && (owner.PlayState > 1)){
	  	      owner.PlayState = 3;
	  	      if ((owner.PlayType != 6) && (owner.PlayType != 7)){
	  	    	if (owner.PlayType == 8)
	  	    	  owner.SetMusicPosition(i);
	  	    	else
	  	          owner.SetPosition(i);
	  	      }
		      else
	  	        owner.CurrentTick = owner.andmusic.seek(i);
	  	      owner.PlayState = 2;
	  	    }
		}
		else if (owner.PlayState >= 2)
		{
	      int i = owner.mp.getCurrentPosition();
	      owner.LyricsLabel1.setText("");
	      owner.LyricsLabel2.setText("");
		  owner.LyricsLabel3.setText("");
		  // The target is clamped to 0; for example, at 2000 ms with a 5000 ms step the player
		  // seeks to 0.
		  if (i - owner.seekBackwardTime >= 0){
		    if (owner.count != -1) owner.count = owner.getEventIndex(i - owner.seekBackwardTime);
		    owner.mp.seekTo(i - owner.seekBackwardTime);
		  }else{
		    if (owner.count != -1) owner.count = 0;
		    owner.mp.seekTo(0);
		  }
		}
	}
}
