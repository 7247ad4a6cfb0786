/*
 * Reads a meta event whose 0xFF status the caller has already consumed, and builds the matching
 * subclass. Seven types have dedicated readers, and each of those readers consumes its own length
 * byte. Every other type is read as length-prefixed text and becomes a LyricsEvent for 0x5 or a
 * TextEvent otherwise.
 */
package aboard.and.andbird.midi;

import aboard.and.andbird.AndSong;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MetaEvent extends MidiEvent {
	protected int metaType;
	protected EventHeader length;

	protected MetaEvent(long tick, long duration, int metaType, EventHeader header) {
		super(tick, duration);
		// The meta type is kept to 8 bits.
		this.metaType = metaType & 0xFF;
		this.length = header;
	}

	public static MetaEvent readMetaEvent(long tick, long duration, InputStream is) throws IOException {
		int metaType = is.read();
		boolean skip;
		// Only these types are parsed field by field. For skip types the payload is still read,
		// but decoded as text rather than discarded.
		switch (metaType) {
			case 0x00:
			case 0x20:
			case 0x2F:
			case 0x51:
			case 0x54:
			case 0x58:
			case 0x59: skip = false; break;
			default:   skip = true;  break;
		}

		MetaEvent t = null;
		if (skip) {
			// Read the event data as text in the application's encoding
			EventHeader skipLen = new EventHeader(is);
			// readData stops early at the end of the stream, so skipData can be shorter than
			// skipLen. The string is built only from the bytes actually read.
			byte[] skipData = readData(is, skipLen.getValue());
                        // charset is used as a charset name, and an unknown name throws
                        // UnsupportedEncodingException. owner must already be set by
                        // MidiEvent.readEvent.
                        String skipStr = new String(skipData, 0, skipData.length,
                          ((AndSong)(owner.getApplication())).charset);
                        switch (metaType) {
                                case 0x5:  t = new LyricsEvent(tick, duration, skipStr);   break;
                                default:   t = new TextEvent(tick, duration, skipStr);     break;
                        }
		} else {
			switch (metaType) {
				case 0x00: t = SequenceNumberEvent.readSequenceNumber(tick, duration, is);  break;
                                 case 0x20: t = ChannelPrefixEvent.readChannelPrefix(tick, duration, is);   break;
                                 case 0x54: t = SmpteOffsetEvent.readSmpteOffset(tick, duration, is);       break;
                                 case 0x58: t = TimeSignatureEvent.readTimeSignature(tick, duration, is);   break;
                                 case 0x59: t = KeySignatureEvent.readKeySignature(tick, duration, is);     break;
                                 case 0x51: t = TempoEvent.readTempo(tick, duration, is);                   break;
                                 // End of track carries a single zero length byte. It is consumed
                                 // here so the next event starts on its status or delta byte.
                                 case 0x2F: { is.read();  //0x00byte
                                         t = new EndOfTrackEvent(tick, duration);                    break;
				}
			}
		}

		return t;
	}

	/**
	 * Reads up to length bytes in chunks of at most 8192, so a large declared length does not
	 * allocate a huge array up front. For example, length 20000 reads 8192, 8192, then 3616. A
	 * negative length is rejected.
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
			// At the end of the stream the loop stops and returns the bytes read so far instead of
			// failing.
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
