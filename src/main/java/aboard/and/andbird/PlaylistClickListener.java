/*
 * Opens the TabManager activity from the owning AndBird activity and waits for its result under
 * request code 100.
 */
package aboard.and.andbird;

import android.content.Intent;
import android.view.View;

class PlaylistClickListener implements View.OnClickListener 
{
	final AndBird bird;

    //派生元との接続
	PlaylistClickListener( AndBird b) { bird = b; }
	
	@Override
	public void onClick(View view) 
    {
    	// Starting new intent
    	Intent i = new Intent(bird.getApplicationContext(), TabManager.class);
		bird.startActivityForResult(i, 100);
    }
}
