/*
 * Marks the end of a track. compareEvents starts from 1, so at an equal tick and duration it sorts
 * after every other kind and is equal only to another end-of-track event.
 */
package aboard.and.andbird.midi;

public class EndOfTrackEvent extends MetaEvent {

	public EndOfTrackEvent(long tick, long duration) {
		super(tick, duration, 0x2F, new EventHeader(0));
	}

	public int compareEvents(MidiEvent other) {
		int result = 1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (other instanceof EndOfTrackEvent) {
			result = 0;
		}

		return result;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
