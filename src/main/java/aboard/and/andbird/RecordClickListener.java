package aboard.and.andbird;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Each click plays RECORDED_FILE, whether or not a recording was active. An active recording is
 * stopped first.
 */
class RecordClickListener implements View.OnClickListener {
	
	final AndBird player;
	
	RecordClickListener(AndBird play)
	{
		player = play;
	}
	
	/**
	 * Record button Click event
	 */
	@Override
	public void onClick(View arg0) 
	{				
		Toast.makeText(player.getApplicationContext(), "Recording Play", Toast.LENGTH_LONG).show();	
		if (player.IsRecoring) 
		{
			player.IsRecoring = false;
			
			// change label color
			player.songTotalDurationLabel.setTextColor(android.graphics.Color.CYAN);

			Toast.makeText(player.getApplicationContext(), "Recording End", Toast.LENGTH_LONG).show();			
					
			// Recording may already be flagged off without a recorder existing.
			if (player.AndRecorder == null)
				return;
			
			// stop and release the recorder; it is released even when stop throws
			try 
			{
				player.AndRecorder.stop();
			} 
			catch (Exception e)
			{
				Log.w("Debug", "RecordEnd : ", e);
			}
			player.AndRecorder.release();
			player.AndRecorder = null;
		}
		
		/* playback after the recorder stopped */
		try 
		{
			player.playSong(player.RECORDED_FILE);
		} 
		catch (Exception e)
		{
			Log.w("Debug", "Recordplay : ", e);
		}
		
	}
}
