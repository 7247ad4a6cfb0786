/*
 * Applies UI updates posted as messages and dispatched on arg1. Message 0 carries a
 * space-separated channel, key and level string for the meters, and 1 appends a lyric line to both
 * lyric lists. Message 2 updates the lyrics using arg2, and 3 ends the song. Message 4 reloads two
 * operator bars from param, and 5 redraws the bars.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.StringTokenizer;

class UiMessageHandler extends Handler
{
	final AndBird owner;

	UiMessageHandler(AndBird owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.arg1)
		{
		  case 0:
		    StringTokenizer st = new StringTokenizer((String)msg.obj);
		    int i  = IntParser.parseLeadingInt(st.nextToken());
		    int key = IntParser.parseLeadingInt(st.nextToken());
		    int level = IntParser.parseLeadingInt(st.nextToken());
		    // Only channels 0 to 15 are shown. A level of 0 keeps the bar height; any other level
		    // is doubled, so 40 gives 80.
		    if((i >= 0) && (i <= 15))
		    {
			  owner.pw.notes[i] = key;
			  if(level != 0)
			    owner.vw.heights[i] = level *2;
			  // This decay shares owner.now and its 10 ms limit with the progress tick.
			  if (SystemClock.uptimeMillis() - owner.now > 10)
			  {
				owner.now = SystemClock.uptimeMillis();
                for (i=0; i < 16; i++)
                {
			      if(owner.vw.heights[i] > 0) owner.vw.heights[i]-=20;
			      if(owner.vw.heights[i]<1){
				    owner.vw.heights[i] = 0; owner.vw.buffer[i]=0;
			        owner.pw.notes[i] = 0;
			      }
                }
          	    owner.pw.invalidate();
	            owner.vw.invalidate();
			  }
		    }
		  break;
		  case 1:
		    owner.mLyricList.add((String)msg.obj);
		    owner.mLyricAdapter.notifyDataSetChanged();
		    owner.LyricsArray.add((String)msg.obj);
		  break;
		  case 2:
		    owner.LyricsUpdate(msg.arg2, (String)msg.obj);
		  break;
		  case 3:
		    owner.onCompletion(owner.mp2);
		  break;
		  case 4:
			owner.bars[3].setProgressQuietly(owner.param[owner.insnum][owner.operator*2]);
			owner.bars[4].setProgressQuietly(owner.param[owner.insnum][owner.operator*2+1]);
			owner.bars[3].invalidate();
			owner.bars[4].invalidate();
          break;
		  case 5:
			for (int bar = 0; bar < 5; bar++)
			{
			  if (owner.bars[bar] == null) continue;
			  owner.bars[bar].invalidate();
			}
		  break;
		}
	}
}
