/*
 * Base for meta events that carry a string. It stores the text and sorts such events by meta type
 * and then by text.
 */
package aboard.and.andbird.midi;

public class TextMetaEvent extends MetaEvent{
	public String text;

	protected TextMetaEvent(long tick, long duration, int metaType, String text) {
		// text.length() counts chars, not encoded bytes, so it can differ from the length read
		// from the file for multibyte text.
		super(tick, duration, metaType, new EventHeader( text.length() ));
		this.text = text;
	}

	public int compareEvents(MidiEvent other) {
		int result = 1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof TextMetaEvent)) {
			// For another kind of event at the same tick and duration, this sorts before channel
			// events and the end of track, and after other meta kinds.
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			TextMetaEvent te = (TextMetaEvent) other;
			// Same tick and duration: by meta type, then by text, so an event equals itself.
			result = (metaType != te.metaType) ? ((metaType < te.metaType) ? -1 : 1) : text.compareTo(te.text);
		}

		return result;
	}

	protected String getText() {
	        return this.text;
        }

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}

	@Override
	public String toString() {
		// super.toString describes only lyrics events here. Other text events print a single space
		// before the colon.
		return super.toString() + ": " + text;
	}
}
