/*
 * Turns horizontal touches into volume steps and display mode changes. A touch that ends more than
 * 50 px right of its start raises the music stream volume, and one more than 50 px left lowers it.
 * Anything shorter cycles a graph mode 0→1→2→0, which is saved to preferences. With PlayType 2,
 * mode 0 uses the graph bitmap and modes 1 and 2 the current song's embedded picture; with other
 * types the mode sets the graph bitmap and the visualizer colour. Modes change only while LockMode
 * is 0, and the touch is never consumed.
 */
package aboard.and.andbird;

import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener
{
	final AndBird owner;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position.
	 */
	float downX;

	SwipeTouchListener(AndBird owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
        case MotionEvent.ACTION_UP:
            float upX = event.getX();
            if (upX - downX > 50.0f)
            {
               owner.audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
               		AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            else if (downX - upX > 50.0f)
            {
		       owner.audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
    		         AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            else
            {
            	if (owner.LockMode == 0 && owner.PlayType == 2) {
        			owner.GraphMode++;
        			if (owner.GraphMode > 2)
        				owner.GraphMode = 0;
        			Prefs.putInt(owner.getApplicationContext(), "graphmode", owner.GraphMode);
        			if (owner.GraphMode > 0) {
        				byte[] picture = null;
        				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        				// A failed data source is swallowed, and the picture lookup still goes
        				// ahead.
        				try {
        					retriever
        						.setDataSource(((AndSong)owner.getApplicationContext()).currentSongPath);
        				} catch (Exception e) {
        				}
        				if (owner.GraphMode != 0)
        					picture = retriever.getEmbeddedPicture();
        				BitmapFactory.Options options = new BitmapFactory.Options();
        				if (picture != null)
        					try {
        						// The first pass reads only the picture's size. The sample size is
        						// the smaller of the width and height ratios to the visualizer
        						// view; for example, 1000x800 into 250x400 gives min(4, 2) = 2.
        						options.inJustDecodeBounds = true;
        						BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        						int w = options.outWidth;
        						int h = options.outHeight;
        						int scale = Math.min((w / owner.mVisualizerView.getWidth()),
        							(h / owner.mVisualizerView.getHeight()));
        						options.inJustDecodeBounds = false;
        						options.inSampleSize = scale;
        						options.inPurgeable = true;
        						options.inDither = false;
        						owner.Bmap = BitmapFactory.decodeByteArray(picture, 0, picture.length,
        							options);
        					} catch (OutOfMemoryError e) {
        						e.printStackTrace();
        						System.gc();
        					}
        				try {
        					retriever.release();
        				} catch (Exception e) {
        				}
        			} else {
        				owner.Bmap = owner.drGraph.getBitmap();
        			}
        		}
        		else if (owner.LockMode == 0 && owner.PlayType != 2) {
        			owner.GraphMode2++;
        			if (owner.GraphMode2 > 2)
        				owner.GraphMode2 = 0;
        			Prefs.putInt(owner.getApplicationContext(), "graphmode2", owner.GraphMode2);
        			if (owner.GraphMode2 > 0) {
        				owner.Bmap = owner.drGraph.getBitmap();
        			}
        			// Mode 2 colours the visualizer blue; modes 0 and 1 clear the colour and
        			// redraw.
        			if (owner.GraphMode2 == 2){
                  		if (owner.mVisualizerView != null)
        					owner.mVisualizerView.setColorBlue();
        			}
            		else{
                  		if (owner.mVisualizerView != null){
        					owner.mVisualizerView.clearColor();
        					owner.mVisualizerView.invalidate();
        				}
            		}
        		}
            }

            break;
		}
		return false;
	}
}
