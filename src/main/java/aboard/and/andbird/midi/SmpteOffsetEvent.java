/*
 * Holds an SMPTE offset meta event: a frame rate, hours, minutes, seconds, frames and subframes,
 * read as five bytes after a length byte.
 */
package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;

public class SmpteOffsetEvent extends MetaEvent {
	private FrameRate frameRate;
	private int hours;
	private int minutes;
	private int seconds;
	private int frames;
	private int subframes;
	
	public SmpteOffsetEvent(long tick, long duration, FrameRate frameRate, int hours, int minutes, int seconds, 
	                                                                       int frames, int subframes) {
		super(tick, duration, 0x54, new EventHeader(5));
		this.frameRate = frameRate;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.frames = frames;
		this.subframes = subframes;
	}

	public static SmpteOffsetEvent readSmpteOffset(long tick, long duration, InputStream is) throws IOException {
                // This is the length byte and is discarded; the five data bytes follow.
                is.read();
		int htype = is.read();
		// The top three bits of the hours byte hold the rate code and the low five hold the hours.
		// For example, 0x61 gives code 3 (FRAME_RATE_30) and hour 1. Codes 4 to 7 give a null
		// rate.
		FrameRate frameRate = FrameRate.fromCode(htype >> 5);
		int hours = htype & 0x1F;
		int minutes = is.read();
		int seconds = is.read();
		int frames = is.read();
		int subframes = is.read();

		return new SmpteOffsetEvent(tick, duration, frameRate, hours, minutes, seconds, frames, subframes);
	}
	
	public int compareEvents(MidiEvent other) {
		int result = -1;

		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.getDuration()) {
			result = (duration.getValue() >= other.getDuration()) ? -1 : 1;
		} else if (!(other instanceof SmpteOffsetEvent)) {
			result = beforeChannelEventsAndTrackEnd(other);
		} else {
			// Two SMPTE offsets at the same tick and duration always compare equal, whatever their
			// fields.
			result = 0;
		}

		return result;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
