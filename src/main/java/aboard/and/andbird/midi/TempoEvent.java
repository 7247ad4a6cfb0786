/*
 * Holds a tempo meta event in microseconds per quarter note. setTempo keeps beatsPerMinute in step
 * with that value.
 */
package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class TempoEvent extends MetaEvent {
	private int tempo;
	private float beatsPerMinute;
	
	public TempoEvent() {
		this(0, 0, 500000);  // Default is 120 BPM, 500,000 microseconds per quarter note
	}
	
	public TempoEvent(long tick, long duration, int tempo) {
		super(tick, duration, 0x51, new EventHeader(3));
		setTempo(tempo);
	}

	public static TempoEvent readTempo(long tick, long duration, InputStream is) throws IOException {
		// Skips the length byte, then reads three big-endian tempo bytes.
		is.read();
		byte[] eventdata = new byte[3];
		is.read(eventdata);
		int t = MidiUtil.readBigEndian(eventdata, 0, 3);
		return new TempoEvent(tick, duration, t);
	}
	
	public int getTempo() {
		return tempo;
	}
	
	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof TempoEvent)) {
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			TempoEvent te = (TempoEvent) other;
			if (tempo != te.tempo) {
				// At the same tick and duration, the smaller microseconds-per-quarter value (the
				// faster tempo) sorts first.
				result = (tempo < te.tempo) ? -1 : 1;
			} else {
				result = 0;
			}
		}

		return result;
	}
	
	public void setTempo(int tempo) {
		this.tempo = tempo;
		// For example, 500000 gives 6e7 / 500000 = 120 BPM. A tempo of 0 gives infinity under
		// float division rather than an exception.
		beatsPerMinute = 6e7f / this.tempo;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
