/*
 * Timer task that captures one waveform buffer when playback state is 2 or more and the graph mode
 * for the current play type calls for a waveform. It posts the buffer to the player's visualizer
 * handler as what 0, with an array holding the data and its length.
 */
package aboard.and.andbird;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

/**
 * The callback we will use to update the view. 
 *
 */
class VisualizerTask extends TimerTask
{
	final AndBird player;
	
	VisualizerTask(AndBird play)
	{
		super();
		player = play;
	}
	
	/** 
	 * The callback to update the view
	 */
	@Override
	public void run()
	{
		int dataValid = -1;
		byte [] data;
		if(player.PlayState >= 2
				&& 	((player.PlayType == 2 && player.GraphMode != 1) ||
						(player.PlayType != 2 && player.GraphMode2 >=2))
			)
		{
			data = new byte[player.mVisualizer.getCaptureSize()];
			
			try
			{
				dataValid = player.mVisualizer.getWaveForm(data);
				
				// Any non-zero result is an error; -5, -6 and -7 are logged, other codes pass
				// silently, and only 0 sends the data.
				if ( 0 != dataValid )
				{
					if (-6 == dataValid )
					{				
						Log.i("error", "no memory");					
					}
					else if (-5 == dataValid)
					{		
						Log.i("error", "invalid operation");				
					}
					else if (-7 == dataValid)
					{				
						Log.i("error", "Operation failed due to dead remote object");
					}
				}
			}
			catch ( IllegalStateException ise)
			{
				dataValid = -1;
			}

			if(dataValid == 0 && data != null)
			{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = new Object[]{data, data.length};
				player.mVisualizerHandler.sendMessage(msg);
			}
		}
	}
}
