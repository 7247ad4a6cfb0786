package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class KeySignatureEvent extends MetaEvent {
	private int sharpsFlats;
	private int minor;

	public KeySignatureEvent(long tick, long duration, int sharpsFlats, int minor) {
		super(tick, duration, 0x59, new EventHeader(2));
		this.sharpsFlats = sharpsFlats;
		this.minor = minor;
	}

	public static KeySignatureEvent readKeySignature(long tick, long duration, InputStream is) throws IOException {
                // The length byte is discarded; exactly two data bytes are expected.
                is.read(); //length

		// The count is a signed byte: -1 is one flat, 1 is one sharp.
		int sf = (byte) is.read();
		int m = is.read();

		return new KeySignatureEvent(tick, duration, sf, m);
	}

	/**
	 * Same tick and duration: sorts after other meta kinds, before channel events and the end of
	 * the track, then by sharpsFlats and minor.
	 */
	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof KeySignatureEvent)) {
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			KeySignatureEvent ks = (KeySignatureEvent) other;
			if (sharpsFlats != ks.sharpsFlats) {
				result = (sharpsFlats < ks.sharpsFlats) ? -1 : 1;
			} else if (minor != ks.minor) {
				result = (minor < ks.minor) ? -1 : 1;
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
