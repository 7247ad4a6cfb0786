/*
 * Listens for circular seek bar progress changes; it keeps its bar but ignores every callback.
 */
package aboard.and.andbird;

class BarChangeAdapter implements CircleSeekBarListener
{
	final CircleSeekBar bar;
	
	BarChangeAdapter(final CircleSeekBar bars)
	{
		bar = bars;
	}
	
	@Override
	public void onProgressChanged(CircleSeekBar seekBar, int progress) 
	{
		
	}
}
