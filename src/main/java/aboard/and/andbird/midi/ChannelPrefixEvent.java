/*
 * Holds a channel prefix meta event, which stores a channel number read from the stream, and
 * defines how it sorts against other events at the same tick.
 */
package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class ChannelPrefixEvent extends MetaEvent {
	private int channel;

	public ChannelPrefixEvent(long tick, long duration, int channel) {
		super(tick, duration, 0x20, new EventHeader(4));
		this.channel = channel;
	}

	public static ChannelPrefixEvent readChannelPrefix(long tick, long duration, InputStream is) throws IOException {
                // This byte is the event's length byte and is discarded. Exactly one further byte
                // is then read as the channel, whatever that length says.
                is.read();
		int channel = is.read();

		return new ChannelPrefixEvent(tick, duration, channel);
	}

	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof ChannelPrefixEvent)) {
			// For another kind of event at the same tick and duration, this sorts before channel
			// events and the end of track, and after every other kind.
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			ChannelPrefixEvent cp = (ChannelPrefixEvent) other;
			if (channel != cp.channel) {
				// Two channel prefixes at the same tick and duration are ordered by channel
				// number.
				result = (channel < cp.channel) ? -1 : 1;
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
