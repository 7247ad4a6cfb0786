/*
 * Toggles repeat mode on the shared AndBird activity, swaps the button image, shows a toast and
 * saves the flag through Prefs. Turning repeat on also turns shuffle off, updates its button and
 * saves that flag too, so this click never leaves both modes on.
 */
package aboard.and.andbird;

import android.view.View;
import android.widget.Toast;

class RepeatClickListener implements View.OnClickListener 
{
	final AndBird bird;
    //派生元との接続
	RepeatClickListener( AndBird b) { bird = b; }
    @Override
    public void onClick(View view) 
    {
    	// check for repeat is ON or OFF
    	if(bird.isRepeat)
    	{
    		// make repeat to false
    		this.bird.isRepeat = false;
    		Toast.makeText(this.bird.getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
    		this.bird.btnRepeat.setImageResource(R.drawable.btn_repeat);
    	}else{
    		// make repeat to true
    		this.bird.isRepeat = true;
    		Toast.makeText(this.bird.getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
    		// make shuffle to false
    		this.bird.isShuffle = false;
    		this.bird.btnShuffle.setImageResource(R.drawable.btn_shuffle);
    		Prefs.putBoolean(bird.getApplicationContext(), "shuffle", false);
    		this.bird.btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
    	}
    	// This runs after either branch, so the stored value always matches isRepeat.
    	Prefs.putBoolean(bird.getApplicationContext(), "repeat", this.bird.isRepeat);
    }
}
