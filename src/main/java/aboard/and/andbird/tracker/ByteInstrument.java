/*
 * Holds sample bytes; resize only ever shrinks them, then re-clamps the repeat range to fit.
 */
package aboard.and.andbird.tracker;

public final class ByteInstrument extends Instrument {

	private byte[] data = null;

	public ByteInstrument(int size, int length) {
		super(size);
		data = new byte[length];
	}

	@Override
	public void resize(int length) {
		if (length < data.length) {
			byte[] newdata = new byte[length];
			System.arraycopy(data, 0, newdata, 0, length);
			data = newdata;
			setRepeat(repeatStart, repeatLength); //reset the repeat range
		}
	}

	@Override
	public void setRepeat(int newRepeatStart, int newRepeatLength) {
		repeatStart = MathUtil.clamp(newRepeatStart, 0, data.length);
		repeatLength = MathUtil.clamp(newRepeatLength, 0, data.length - repeatStart);
		// Loops of two bytes or fewer are dropped by parking them at the end: with 100 bytes,
		// setRepeat(99, 5) clamps the length to 1, leaving start 100, length 0.
		if (repeatLength <= 2) {
			repeatStart = data.length;
			repeatLength = 0;
		}
	}

	@Override
	public byte[] getData() {
		return data;
	}

}
