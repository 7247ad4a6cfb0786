package aboard.and.andbird;

/**
 * Stores the tick, time, and text associated with one
 * lyrical entry in a MIDI file
 */

public class LyricEntry 
{
	final AndBird owner;
	
	/** Tick in the MIDI file */
	public int tick; 
	
	/** String representation of the tick value */
	public String tickText;
	
	/** String representation of the time value */
	public String timeText;
	
	/** Full lyric string */
	public String text;
	
	/** Constructor
	 * @param tick		Current value in ticks
	 * @param tickText	String representation of the current value in ticks
	 * @param timeText	String representation of the current value in "time"
	 * @param text		Lyric text
	 */
	public LyricEntry(final AndBird owner, int tick, String tickText, String timeText, String text)
	{
		this.owner = owner;
		// These defaults are immediately replaced by the arguments, so null arguments end up
		// stored as null.
		this.tick = 0;
		this.tickText = "";
		this.timeText = "";
		this.text = "";
		this.tick = tick;
		this.tickText = tickText;
		this.timeText = timeText;
		this.text = text;
	}
}
