/*
 * Wave instrument holding several byte tables, of which only slot 0 backs getData, resize and
 * setRepeat; slots are allocated one by one through allocTable. With stereo false, resize does
 * nothing and setRepeat works on length 0, so the repeat range always collapses to 0, 0.
 */
package aboard.and.andbird.tracker;

public final class WavetableInstrument extends Instrument {

	public byte[] lowBuffer;
	public byte[] highBuffer;
	public int tableIndex = 0;
	private final byte[][] tables;
	public int tableLength = 0;
	private final boolean stereo;

	public WavetableInstrument(int size, int tables, boolean stereo) {
		super(size);
		this.stereo = stereo;
		this.tables = new byte[tables][];
	}

	@Override
	public void resize(int length) {
		if(!stereo) return;
		if (length < tables[0].length) {
			byte[] newdata = new byte[length];
			for (int i = 0; i < length; i++) {
				newdata[i] = tables[0][i];
			}
			tables[0] = newdata;
			setRepeat(repeatStart, repeatLength); //reset the repeat range
		}
	}
	
	@Override
	public void setRepeat(int newRepeatStart, int newRepeatLength) {
		// In stereo mode tables[0] must be allocated first, since its length bounds the repeat
		// range.
		int length = stereo ? tables[0].length : 0;
		
		repeatStart = MathUtil.clamp(newRepeatStart, 0, length);
		repeatLength = MathUtil.clamp(newRepeatLength, 0, length - repeatStart);
		if (repeatLength <= 2) {
			repeatStart = length;
			repeatLength = 0;
		}
	}

	@Override
	public byte[] getData() {
		return tables[0];
	}


	public void allocTable(int tableIndex, int length) {
		tables[tableIndex] = new byte[length];
	}

	public boolean isStereo() {
		return stereo;
	}

	public byte[] getTable(int i) {
		return tables[i];
	}

	public boolean hasTable(int i) {
		// True for every index when not stereo, otherwise for all but slot 0.
		return !stereo || i != 0;
	}

	public void setTableIndex(int i) {
		tableIndex = i;
	}

	public void setTableLength(int i) {
		tableLength = i;
	}

	public void allocLowBuffer(int length) {
		lowBuffer = new byte[length];
	}

	public void allocHighBuffer(int length) {
		highBuffer = new byte[length];
	}

}
