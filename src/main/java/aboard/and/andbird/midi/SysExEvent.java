/*
 * Holds a system exclusive message: its status byte and raw data, with a sort order against other
 * events.
 */
package aboard.and.andbird.midi;

public class SysExEvent extends MidiEvent {
	private int status;
	private EventHeader dataLength;
	private byte[] data;

	public SysExEvent(int status, long tick, long duration, byte[] data) {
		super(tick, duration);

		this.status = status & 0xFF;
		// Any status other than 0xF0 and 0xF7 is stored as 0xF0.
		if (this.status != 0xF0 && this.status != 0xF7) this.status = 0xF0;
		this.dataLength = new EventHeader(data.length);
		this.data = data;
	}

	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick < other.tick) {
			result = -1;
		} else if (tick > other.tick) {
			result = 1;
		} else {
			// The longer duration sorts first, as in the other event types.
			if (duration.getValue() > other.duration.getValue()) {
				result = -1;
			} else if (duration.getValue() < other.duration.getValue()) {
				result = 1;
			} else {
				if (other instanceof SysExEvent) {
					SysExEvent se = (SysExEvent) other;
					// Two sysex events are ordered by their data, decoded with the platform
					// default charset and compared as strings.
					result = new String(data).compareTo(new String(se.data));
				} else {
					result = beforeChannelEventsAndTrackEnd(other);
				}
			}
		}

		return result;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
