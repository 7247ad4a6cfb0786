/*
 * Holds a sequence number meta event. The reader skips the length byte and then reads two bytes as
 * a big-endian number, so 0x01 0x02 gives 258.
 */
package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class SequenceNumberEvent extends MetaEvent {
	private int sequenceNumber;

	public SequenceNumberEvent(long tick, long duration, int sequenceNumber) {
		super(tick, duration, 0x00, new EventHeader(2));
		this.sequenceNumber = sequenceNumber;
	}
	
	public static SequenceNumberEvent readSequenceNumber(long tick, long duration, InputStream is) throws IOException {
   		is.read();
		// Java evaluates the operands left to right, so the first byte read becomes the high byte.
		int sn = (is.read() << 8) + is.read();

		return new SequenceNumberEvent(tick, duration, sn);
	}

	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof SequenceNumberEvent)) {
			// For another kind of event at the same tick and duration, this sorts before channel
			// events and the end of track, and after other meta kinds.
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			SequenceNumberEvent sn = (SequenceNumberEvent) other;
			// Two sequence number events at the same tick and duration are ordered by number.
			if (sequenceNumber != sn.sequenceNumber) {
				result = (sequenceNumber < sn.sequenceNumber) ? -1 : 1;
			} else {
				result = 0;
			}
		}

		return result;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
