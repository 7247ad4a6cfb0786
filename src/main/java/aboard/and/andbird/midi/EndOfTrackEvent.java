package aboard.and.andbird.midi;

public class EndOfTrackEvent extends MetaEvent {

	public EndOfTrackEvent(long tick, long duration) {
		super(tick, duration, 0x2F, new EventHeader(0));
	}

	/**
	 * At equal tick and duration this sorts after every other event; only another end-of-track
	 * compares equal.
	 */
	public int compareEvents(MidiEvent g1) {
		int result = 1;

		if (tick != g1.getTick()) {
			result = (tick < g1.getTick()) ? -1 : 1;
		} else if (duration.getValue() != g1.getDuration()) {
			result = (duration.getValue() >= g1.getDuration()) ? -1 : 1;
		} else if (g1 instanceof EndOfTrackEvent) {
			result = 0;
		}

		return result;
	}

	@Override
	public int compareTo(Object g1) {
		return this.compareEvents((MidiEvent) g1);
	}
}
