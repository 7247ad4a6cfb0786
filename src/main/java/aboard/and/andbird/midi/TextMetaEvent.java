package aboard.and.andbird.midi;

public class TextMetaEvent extends MetaEvent{
	public String text;

	protected TextMetaEvent(long tick, long duration, int metaType, String text) {
		// The length is text.length() in chars, so text must not be null.
		super(tick, duration, metaType, new EventHeader( text.length() ));
		this.text = text;
	}

	public int compareEvents(MidiEvent g1) {
		int result = 1;

		if (tick != g1.getTick()) {
			result = (tick < g1.getTick()) ? -1 : 1;
		} else if (duration.getValue() != g1.getDuration()) {
			result = (duration.getValue() >= g1.getDuration()) ? -1 : 1;
		} else if (!(g1 instanceof TextMetaEvent)) {
			result = beforeChannelEventsAndTrackEnd(g1);
		} else {
			TextMetaEvent te = (TextMetaEvent) g1;
			// Same tick and duration: by meta type, then by text, so an event equals itself.
			result = (metaType != te.metaType) ? ((metaType < te.metaType) ? -1 : 1) : text.compareTo(te.text);
		}

		return result;
	}

	protected String getText() {
	        return this.text;
        }

	@Override
	public int compareTo(Object g1) {
		return this.compareEvents((MidiEvent) g1);
	}

	@Override
	public String toString() {
		// Adds to the base description, which is a single space for TextEvent and the lyrics line
		// for LyricsEvent.
		return super.toString() + ": " + text;
	}
}
