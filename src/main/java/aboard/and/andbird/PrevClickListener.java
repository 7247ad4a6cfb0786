package aboard.and.andbird;

import android.view.View;

class PrevClickListener implements View.OnClickListener 
{
	final AndBird bird;
    //派生元との接続
	PrevClickListener( AndBird b) { bird = b; }

    @Override
    public void onClick(View view) 
    {
    	// check if previous song is there or not
		if(bird.songsList.size() != 0)
		{
			// Before the first song playback wraps to the last one; an empty list plays nothing
			// and leaves the index unchanged.
			if(bird.currentSongIndex > 0)
			{
				bird.playSong(bird.currentSongIndex - 1);
				bird.currentSongIndex = bird.currentSongIndex - 1;
			}
			else
			{
				// play last song
				bird.playSong(bird.songsList.size() - 1);
				bird.currentSongIndex = bird.songsList.size() - 1;
			}
		}
    }
}
