/*
 * Seeks forward, mirroring the backward listener. For PlayType above 2 a per-type step (3000, 50,
 * 1000000 or 441000) is added to the progress bar value. On the MediaPlayer path seekForwardTime
 * is added to the current position.
 */
package aboard.and.andbird;

import android.view.View;

class SeekForwardClickListener implements View.OnClickListener
{
	final AndBird owner;

	SeekForwardClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if (owner.PlayType > 2)
		{
	      int i = 0;
	      switch (owner.PlayType)
	      {
	        case 3:
	        case 13:
			  i = owner.songProgressBar.getProgress() + 3000;
			  break;
	        case 4:
			  i = owner.songProgressBar.getProgress() + 50;
		      break;
		    case 5:
			  i = owner.songProgressBar.getProgress() + 1000000;
		      break;
	        case 6:
	        case 7:
	        case 8:
			  i = owner.songProgressBar.getProgress() + 441000;
		      break;
		  }
		  // The target must stay below TotalTick and PlayState must be 2 or higher; PlayState is 3
		  // while the position changes and 2 afterwards.
		  if ((i < owner.TotalTick) && (owner.PlayState > 1))
		  {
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
		  // A target past the end is clamped to the duration, and the lyric index follows the same
		  // target.
		  if (i + owner.seekForwardTime <= owner.mp.getDuration())
		  {
		    if (owner.count != -1) owner.count = owner.getEventIndex(i + owner.seekForwardTime);
		    owner.mp.seekTo(owner.seekForwardTime + i);
		  }
		  else
		  {
		    if (owner.count != -1) owner.count = owner.getEventIndex(owner.mp.getDuration());
		    owner.mp.seekTo(owner.mp.getDuration());
		  }
		}
	}
}
