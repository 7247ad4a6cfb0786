/*
 * Lyric meta event of type 0x5. Its text is exposed through getLyrics.
 */
package aboard.and.andbird.midi;

public class LyricsEvent extends TextMetaEvent {
	public LyricsEvent(long tick, long duration, String text) {
		super(tick, duration, 0x5, text);
	}
	
	public String getLyrics() {
		return getText();
	}
}
