package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class TimeSignatureEvent extends MetaEvent {
	private int numerator;
	private int denominatorPow2;
	private int clocksPerClick;
	private int thirtySecondsPerQuarter;

	public TimeSignatureEvent(long tick, long duration, int numerator, int denominatorPow2, int clocksPerClick, int thirtySecondsPerQuarter) {
		super(tick, duration, 0x58, new EventHeader(4));
		this.numerator = numerator;
		this.denominatorPow2 = denominatorPow2;
		this.clocksPerClick = clocksPerClick;
		this.thirtySecondsPerQuarter = thirtySecondsPerQuarter;
	}

	public static TimeSignatureEvent readTimeSignature(long tick, long duration, InputStream is) throws IOException {
		// The length byte is discarded; exactly four data bytes are expected.
		is.read(); //length

		int num = is.read();
		int den = is.read();
		int met = is.read();
		int fps = is.read();

		return new TimeSignatureEvent(tick, duration, num, den, met, fps);
	}

	/**
	 * Same tick and duration: sorts after other event kinds, then by its four values.
	 */
	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof TimeSignatureEvent)) {
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			TimeSignatureEvent ts = (TimeSignatureEvent) other;
			if (numerator != ts.numerator) {
				result = (numerator < ts.numerator) ? -1 : 1;
			} else if (denominatorPow2 != ts.denominatorPow2) {
				result = (denominatorPow2 < ts.denominatorPow2) ? -1 : 1;
			} else if (clocksPerClick != ts.clocksPerClick) {
				result = (clocksPerClick < ts.clocksPerClick) ? -1 : 1;
			} else if (thirtySecondsPerQuarter != ts.thirtySecondsPerQuarter) {
				result = (thirtySecondsPerQuarter < ts.thirtySecondsPerQuarter) ? -1 : 1;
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
