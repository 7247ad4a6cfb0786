/*
 * Reads big-endian numbers and display strings from a byte array through one cursor that every
 * read moves forward. Nothing checks bounds: reading past the end throws from the array access,
 * and skip or setPosition can place the cursor anywhere, including past the end or below zero.
 */
package aboard.and.andbird.tracker.reader;

public final class ByteReader {
	public static char UNPRINTABLE_CHAR = '·';
	public static char ZERO_CHAR = '×';
	
	private final byte[] data;
	private int position = 0;
	
	public ByteReader(final byte[] data) {
		this.data = data;
	}
	
	public final int getPosition() {
		return position;
	}
	
	public void setPosition(final int position) {
		this.position = position;
	}
	
	public int remaining() {
		return Math.max(0, data.length - position);
	}
	
	public void skip(final int amount) {
		this.position += amount;
	}
	
	public final int readByte() {
		return data[position++];
	}
	
	public String readString(final int length) {
		final StringBuilder output = new StringBuilder(length); 
		for (int i = 0; i < length; i++) {
			final int value = readUnsignedByte();
			// Zero shows as the zero marker, 32 to 127 show as themselves, and any other byte
			// shows as the unprintable marker.
			output.append(
					value == 0 ? '×' :
						value >= 32 && value <= 127 ? (char) value :
							'·');
		}
		
		return output.toString();
	}
	
	public int readUnsignedByte() {
		return readByte() & 0xFF;
	}
	
	public int readShort() {
		// The cast keeps 16 bits and extends the sign, so 0xFFFF gives -1.
		return (short) readUnsignedShort();
	}
	
	public int readUnsignedShort() {
		final int b0 = readUnsignedByte();
		final int b1 = readUnsignedByte();
		return (b0 << 8) | b1;
	}
	
	public int readInt() {
		return (readUnsignedShort() << 16) | readUnsignedShort();
	}
	
	public int readShiftedShort() {
		// Doubles the unsigned value, so 0x0010 gives 32.
		return readUnsignedShort() << 1;
	}
}
