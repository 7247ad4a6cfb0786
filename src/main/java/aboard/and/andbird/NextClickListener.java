package aboard.and.andbird;

import android.view.View;

class NextClickListener implements View.OnClickListener 
{
	final AndBird bird;
    //派生元との接続
	NextClickListener( AndBird b) { bird = b; }
	
    @Override
    public void onClick(View view) 
    {
    	// check if next song is there or not
		if(bird.songsList.size() != 0)
		{
			if(bird.currentSongIndex < bird.songsList.size() - 1)
			{
				bird.playSong(bird.currentSongIndex + 1);
				bird.currentSongIndex = bird.currentSongIndex + 1;
			}
			else
			{
				// play first song
				bird.playSong(0);
				bird.currentSongIndex = 0;
			}
		}
    }
}
