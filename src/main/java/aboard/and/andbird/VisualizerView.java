/*
 * Draws the latest waveform buffer as a chain of line segments across the view. setWaveform stores
 * the buffer and requests a redraw. onDraw draws only when the graph-mode test from the capture
 * task passes and the playback state is 2 or more but not 3; otherwise the view is left blank.
 */
package aboard.and.andbird;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A view that draws captured waveform data as lines.
 *
 */
class VisualizerView extends View 
{
	private byte[] waveform;
	private float[] lines;
	private Rect bounds = new Rect();
	private Paint paint = new Paint();
	int index;
	final AndBird player;
	
	public VisualizerView(AndBird play, Context context)
	{
        
    	super(context);
    	player = play;
    	
        initPaint();
    }
   
    private void initPaint()
    {
       	waveform = null;
    	
    	// Screen mode 5 gets a thicker 6-pixel stroke.
    	if( player.screen == 5)
       		paint.setStrokeWidth(6f);
        else
    		paint.setStrokeWidth(3f);
    	
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }
    
    public void setColorBlue()
    {
        paint.setColor(Color.rgb(0, 128, 255));
    }
       
    public void setWaveform(byte[] waveform) 
    {
        this.waveform = waveform;
        invalidate();
    }
    
    public void clearColor()
    {
    	// Color 0 is fully transparent, so the lines draw invisibly until setColorBlue is called.
    	paint.setColor(0);
    }
  
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        if( player.PlayState == 3  || (player.PlayState < 2 )||
      (! ((player.PlayType == 2 && player.GraphMode != 1) ||
				(player.PlayType != 2 && player.GraphMode2 >=2)) )  
         )
        {
     
        }
        else if(waveform == null)
        {

        }
        else
        {
            // draw waveform
        	if(lines == null || lines.length < waveform.length * 4 )
            	lines = new float[waveform.length * 4];
            
            bounds.height();
            bounds.set(0, 0, getWidth() -15, getHeight());
            // Each pair of adjacent samples becomes one segment of four floats, x0,y0,x1,y1. The
            // array has room for one segment per sample, one more than are filled, and is replaced
            // only when it is too small.
            for (index = 0; index < waveform.length - 1; index++) {
                // x runs from 8 to 8 plus the width minus 15; for example, with width 515 and 1024
                // samples, index 0 sits at x 8 and the last sample at x 508.
                lines[index * 4 + 0] = 8 + bounds.width() * index / (waveform.length - 1);
                // Adding 128 inside a byte cast moves the sample's midpoint to zero: unsigned
                // sample 128 becomes 0 and sits at half the height minus 11. With height 200,
                // unsigned sample 255 becomes 127 and maps to 100 + 127*100/128 - 11 = 188.
                lines[index * 4 + 1] = bounds.height() / 2 + ((byte) (waveform[index] + 128)) * (bounds.height() / 2) / 128 - 11;
                lines[index * 4 + 2] = 8 + bounds.width() * (index + 1) / (waveform.length - 1);
                lines[index * 4 + 3] = bounds.height() / 2 + ((byte) (waveform[index + 1] + 128)) * (bounds.height() / 2) / 128 - 11;
            }
            canvas.drawLines(lines, paint);
        }
    }

}
