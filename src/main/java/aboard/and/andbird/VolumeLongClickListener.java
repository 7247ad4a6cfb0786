/*
 * A long press shows the system volume panel for the music stream without changing the level, and
 * consumes the event.
 */
package aboard.and.andbird;

import android.media.AudioManager;
import android.view.View;

class VolumeLongClickListener implements View.OnLongClickListener
{
	final AndBird owner;

	VolumeLongClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public boolean onLongClick(View view)
	{
		owner.audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
      		AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		return true;
	}
}
