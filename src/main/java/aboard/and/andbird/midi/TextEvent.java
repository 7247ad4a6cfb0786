/*
 * Text meta event stored with type 0x1. MetaEvent also builds it for every text-like type other
 * than lyrics, so the stored type can differ from the one in the file.
 */
package aboard.and.andbird.midi;

public class TextEvent extends TextMetaEvent {
	public TextEvent(long tick, long duration, String text) {
		super(tick, duration, 0x1, text);
	}

	@Override
	public String getText() {
	        return this.text;
        }
}
