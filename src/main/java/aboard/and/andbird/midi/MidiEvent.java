/*
 * Base type for parsed MIDI events. It holds tick, duration and track, and provides readEvent,
 * which parses one event from a stream. Parsing keeps running-status state in static fields shared
 * by every call. acceptStatus records the last status, type and channel when a status byte is
 * present. When the byte is a data byte, the stream is reset so the previous status is reused.
 * Because this state and owner are static, streams must be read one at a time and in order.
 */
package aboard.and.andbird.midi;

import aboard.and.andbird.AndBird;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MidiEvent implements Comparable {
	/**
	 * This is set on every readEvent call. MetaEvent reaches the application's charset through it
	 * when decoding text.
	 */
	static AndBird owner;

	public int track;
	protected long tick;
	public EventHeader duration;

	/**
	 * Running-status state. Each field is -1 until a status byte has been seen.
	 */
	private static int lastStatus = -1;
	private static int lastType = -1;
	private static int lastChannel = -1;

	/**
	 * For a non-channel event compared with an event of another kind at the same tick and
	 * duration: before channel events and the end of the track, after other kinds.
	 */
	static int beforeChannelEventsAndTrackEnd(MidiEvent other) {
		return (other instanceof ChannelEvent || other instanceof EndOfTrackEvent) ? -1 : 1;
	}

	public MidiEvent(long tick, long duration) {
		this.tick = tick;
		// The long duration is cast to int before it is wrapped, so values beyond int range wrap
		// around.
		this.duration = new EventHeader((int) duration);
	}

	public static final MidiEvent readEvent(AndBird own, long tick, long duration, InputStream is) throws IOException {
		MidiEvent event = null;

		// Determine the type of this event.  If the status byte
		// is missing, assume the event type is the same as the
		// last.
		is.mark(1);
		int status = is.read();

		owner = own;
		// A data byte (below 0x80) or the -1 returned at end of stream is not a status, so reset
		// un-reads it and the last status decides how to parse. For example, after 0x93 a
		// following 0x3C is the note of another channel-3 Note On.
		if(!acceptStatus(status)) is.reset();
		// Order matters. 0xFF sets lastType to -1 and the other 0xF statuses set it to 15, so
		// those skip this branch. Any 0xF status other than 0xF0, 0xF7 and 0xFF yields null.
		if (lastType >= 8 && lastType <= 14) {
			event = ChannelEvent.readChannelEvent(tick, duration, lastType, lastChannel, is);
		} else if (lastStatus == 0xFF) {
			event = MetaEvent.readMetaEvent(tick, duration, is);
		} else if (lastStatus == 0xF0 || lastStatus == 0xF7) {
			// A sysex payload is length-prefixed, and lastStatus tells the event whether it was
			// 0xF0 or 0xF7.
			EventHeader eventLength = new EventHeader(is);
			byte[] data = readData(is, eventLength.getValue());
			event = new SysExEvent(lastStatus, tick, duration, data);
		}

		return event;
	}

	/**
	 * Same chunked read as in MetaEvent: it returns at most length bytes, and fewer at the end of
	 * the stream.
	 */
	private static byte[] readData(InputStream is, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid event length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private static boolean acceptStatus(int status) {
		// Splits the status byte into type and channel nibbles. For example, 0x93 gives type 9 and
		// channel 3.
		int type = status >> 4;
		int channel = status & 0xF;

		if (type >= 8 && type <= 14) {
			lastStatus = status;
			lastType = type;
			lastChannel = channel;
		} else if (status == 0xFF) {
			lastStatus = status;
			lastType = -1;
			lastChannel = -1;
		} else if (type == 0xF) {
			lastStatus = status;
			lastType = type;
			lastChannel = -1;
		} else {
			return false;
		}
		return true;
	}

	public long getTick() {
		return tick;
	}

	public long getDuration() {
		return duration.getValue();
	}

	@Override
	public String toString(){
		// Only Note On, Note Off, end-of-track and lyrics events are described; any other type
		// prints a single space. For example, a Note On on track 2, channel 3, note 60, velocity
		// 100 prints "02: NoteOn 03 60 100".
		return (getClass().equals(NoteOnEvent.class)) ?
			String.format("%02d: ", track) +
			"NoteOn" +
			String.format(" %02d ", ((NoteOnEvent)this).channel) +
			((NoteOnEvent)this).getNote() +
			" " +
			((NoteOnEvent)this).getVelocity()
		: getClass().equals(NoteOffEvent.class) ?
			String.format("%02d: ", track) +
			"NoteOff" +
			String.format(" %02d", ((NoteOffEvent)this).channel)
		: getClass().equals(EndOfTrackEvent.class) ?
			String.format("%02d: ", track) +
			"EndOfTrack"
		: getClass().equals(LyricsEvent.class) ?
			String.format("%02d: ", track) +
			"Lyrics " +
			String.format("%s", ((LyricsEvent)this).getLyrics())
		: " ";
	}
}
