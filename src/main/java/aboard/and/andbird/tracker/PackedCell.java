/*
 * Packs a pattern cell into one long and reads it back: bit 63 is a flag, bits 40 to 51 pitch, 32
 * to 39 instrument, 16 to 31 effect and 0 to 15 argument. pack builds the value with masks and
 * shifts, and the getters undo the same shifts, so the static fields must stay in step.
 */
package aboard.and.andbird.tracker;

public final class PackedCell {

	private static long flagBit;
	private static int argMask; //16
	private static int effectShift; // 16
	private static int effectMask; //16
	private static int instrumentShift; // 32
	private static int instrumentMask; //8
	private static int pitchShift; //40
	private static int pitchMask; //12
	private static int pitchBits; //12

	static {
		flagBit = Long.MIN_VALUE;
		argMask = 0xFFFF;
		effectShift = 16;
		effectMask = 0xFFFF;
		instrumentShift = 32;
		instrumentMask = 0xFF;
		pitchShift = 40;
		pitchMask = 0xFFF;
		pitchBits = 12;
	}

	public static long pack(int instrument, int note, int command, int argument) {
		return pack(instrument, note, command, argument, false);
	}

	public static long pack(int instrument, int note, int command, int argument, boolean dma) {
		long cell = 0;
		// Clamping to 128 rather than 127 lets 128 fit the 8-bit field while keeping the flag off
		// and failing isValid.
		instrument = MathUtil.clamp(instrument, 0, 128);

		cell |= dma && instrument < 128 ? flagBit : 0;
		cell |= ((long) (note & pitchMask)) << pitchShift;
		cell |= ((long) (instrument & instrumentMask)) << instrumentShift;
		cell |= ((long) (command & effectMask)) << effectShift;
		cell |= (argument & argMask);

		return cell;
	}

	/** Flagged cells are always valid; others need an instrument from 1 to 127 and effect 3 or 5. */
	public static boolean isValid(long cell) {
		if (hasFlag(cell)) {
			return true;
		}
		int inst = getInstrument(cell);
		int eff = getEffect(cell);
		
		return 0 < inst && inst < 128 && (eff == 0x5 || eff == 0x3);
	}
	
	public static int getInstrument(long cell) {
		return (int) (cell >> instrumentShift) & instrumentMask;
	}

	/** Returns the pitch, sign-extended from its 12 bits. */
	public static int getPitch(long cell) {
		int shift = Integer.SIZE - pitchBits;
		// Shifting the 12 bits to the top of the int and back spreads bit 11 as the sign: 0xFFF
		// reads back as -1.
		return ((int) (cell >> pitchShift) & pitchMask) << shift >> shift;
	}

	public static int getEffect(long cell) {
		return (int) (cell >> effectShift) & effectMask;
	}

	public static int getArg(long cell) {
		return (int) cell & argMask;
	}

	private static boolean hasFlag(long cell) {
		return (cell & flagBit) != 0;
	}
}
