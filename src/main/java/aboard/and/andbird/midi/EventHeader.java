package aboard.and.andbird.midi;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A MIDI variable-length number: seven bits a byte, high bit set on every byte but the last, at
 * most four bytes. Used for delta times and event lengths.
 */
public class EventHeader {
	private final int value;

	public EventHeader(int value) {
		this.value = value;
	}

	/**
	 * Reads the number from the stream; the end of the data throws EOFException.
	 */
	public EventHeader(InputStream in) throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("End of data in a variable-length number");
			}
			v = (v << 7) | (b & 0x7F);
			if ((b & 0x80) == 0) {
				break;
			}
		}
		value = v;
	}

	public int getValue() {
		return value;
	}

	public int getDeltaTime() {
		return value;
	}
}
