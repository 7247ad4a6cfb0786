/*
 * Static helpers for MIDI byte data: big-endian integers, tick-to-time conversion, hex dumps and
 * byte-range comparison.
 */
package aboard.and.andbird.midi;

public class MidiUtil {
	/**
	 * For example, the bytes 07 A1 20 give 0x07A120, which is 500000. More than 4 bytes overflow
	 * the int.
	 */
	public static int readBigEndian(byte[] b, int start, int length) {
		int result = 0;
		int power = 0;
		for (int i = start + length - 1; i >= start; i--) {
			result += (b[i] & 0xFF) << power;
			power += 8;
		}
		return result;
	}

	/**
	 * For example, 960 ticks at tempo 500000 with ppqn 480 gives 500000 * 960 / 480 / 1000 = 1000
	 * ms.
	 */
	public static long ticksToMillis(long ticks, int tempo, int ppqn) {
		return (tempo * ticks) / ppqn / 1000;
	}

	public static String toHex(byte b) {
		return "" + "0123456789ABCDEF".charAt((b & 0xF0) >> 4) + "0123456789ABCDEF".charAt(b & 0x0F);
	}

	public static String toHexString(byte[] block) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < block.length; i++) {
			sb.append(toHex(block[i])).append(" ");
		}
		return sb.toString();
	}

	/**
	 * Returns false as soon as the range runs past either array or a byte differs.
	 */
	public static boolean regionEquals(byte[] a1, byte[] a2, int start, int length) {
		boolean result = false;
		for (int i = start; i < start + length; i++) {
			if (i >= a1.length || i >= a2.length || a1[i] != a2[i]) {
				return result;
			}
		}
		result = true;
		return result;
	}
}
