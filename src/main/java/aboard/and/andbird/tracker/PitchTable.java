package aboard.and.andbird.tracker;

/**
 * Amiga periods, scaled by 100. Note 25 is C-1 (period 856), note 37 C-2 (428), 12 notes an
 * octave; finetune steps are eighths of a semitone.
 */
public final class PitchTable {
	private static final double PAL_CLOCK = 3546895.0;
	private static final double NTSC_CLOCK = 3579545.0;
	private static final int MIN_PERIOD = periodForNote(127, 0);
	private static final int MAX_PERIOD = periodForNote(1, 0);

	private PitchTable() {
	}

	public static int periodForNote(int note, int finetune) {
		return (int) Math.round(85600.0 * Math.pow(2.0, -(note - 25) / 12.0 - finetune / 96.0));
	}

	public static int clampPeriod(int period) {
		return MathUtil.clamp(period, MIN_PERIOD, MAX_PERIOD);
	}

	/**
	 * The period of the note nearest to the given one, for glissando.
	 */
	public static int nearestNotePeriod(int period) {
		double note = 25 - 12.0 * Math.log(clampPeriod(period) / 85600.0) / Math.log(2.0);
		return periodForNote((int) Math.round(note), 0);
	}

	/**
	 * The 16.16 cursor step for period 100 at this output rate: the Amiga clock (PAL, or NTSC when
	 * pal is false) over the sample rate.
	 */
	public static long computeClockRate(int sampleRate, boolean pal) {
		return (long) ((pal ? PAL_CLOCK : NTSC_CLOCK) * 65536.0 / sampleRate);
	}
}
