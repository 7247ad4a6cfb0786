package aboard.and.andbird;

import android.view.View;
import android.widget.Toast;

class ShuffleClickListener implements View.OnClickListener 
{
	final AndBird bird;
    //派生元との接続
	ShuffleClickListener( AndBird b) { bird = b; }
	
    @Override
    public void onClick(View view) 
    {
    	// check for shuffle is ON or OFF
    	if(bird.isShuffle)
    	{
    		// make shuffle to false
    		bird.isShuffle = false;
    		Toast.makeText(bird.getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
			bird.btnShuffle.setImageResource(R.drawable.btn_shuffle);
    	}else{
    		// make shuffle to true
    		bird.isShuffle= true;
    		Toast.makeText(bird.getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
    		// make repeat to false
    		bird.isRepeat = false;
    		bird.btnRepeat.setImageResource(R.drawable.btn_repeat);
    		Prefs.putBoolean(bird.getApplicationContext(), "repeat", false);
    		// Turning shuffle on also clears repeat, so this click never leaves both modes on.
    		bird.btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
    	}
    	// Stored under "shuffle" after either branch, so the saved value matches the flag.
    	Prefs.putBoolean(bird.getApplicationContext(), "shuffle", bird.isShuffle);
    }
}
