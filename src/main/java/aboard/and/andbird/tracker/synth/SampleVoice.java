/*
 * Plays one instrument's sample into stereo mix buffers, using a 16.16 read position and a
 * per-frame step derived from the current period. It also owns a ChannelState, whose per-tick
 * output can swap the sample data, shift the note and slide the period. Its owner sets notes and
 * effects per row, calls tick once per tick and calls render per block of frames. render stops at
 * the sample's end unless there is a loop. When the channel state has a wave table, the whole
 * current data loops.
 */
package aboard.and.andbird.tracker.synth;

import aboard.and.andbird.tracker.Instrument;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PitchTable;

public final class SampleVoice {
	// One full sine period in 64 steps, amplitude 255
	private static final int[] SINE_TABLE = new int[64];
	static {
		// Entries 0 and 32 keep the array default of 0, the zero crossings.
		SINE_TABLE[1] = 24;
		SINE_TABLE[2] = 49;
		SINE_TABLE[3] = 74;
		SINE_TABLE[4] = 97;
		SINE_TABLE[5] = 120;
		SINE_TABLE[6] = 141;
		SINE_TABLE[7] = 161;
		SINE_TABLE[8] = 180;
		SINE_TABLE[9] = 197;
		SINE_TABLE[10] = 212;
		SINE_TABLE[11] = 224;
		SINE_TABLE[12] = 235;
		SINE_TABLE[13] = 244;
		SINE_TABLE[14] = 250;
		SINE_TABLE[15] = 253;
		SINE_TABLE[16] = 255;
		SINE_TABLE[17] = 253;
		SINE_TABLE[18] = 250;
		SINE_TABLE[19] = 244;
		SINE_TABLE[20] = 235;
		SINE_TABLE[21] = 224;
		SINE_TABLE[22] = 212;
		SINE_TABLE[23] = 197;
		SINE_TABLE[24] = 180;
		SINE_TABLE[25] = 161;
		SINE_TABLE[26] = 141;
		SINE_TABLE[27] = 120;
		SINE_TABLE[28] = 97;
		SINE_TABLE[29] = 74;
		SINE_TABLE[30] = 49;
		SINE_TABLE[31] = 24;
		SINE_TABLE[33] = -24;
		SINE_TABLE[34] = -49;
		SINE_TABLE[35] = -74;
		SINE_TABLE[36] = -97;
		SINE_TABLE[37] = -120;
		SINE_TABLE[38] = -141;
		SINE_TABLE[39] = -161;
		SINE_TABLE[40] = -180;
		SINE_TABLE[41] = -197;
		SINE_TABLE[42] = -212;
		SINE_TABLE[43] = -224;
		SINE_TABLE[44] = -235;
		SINE_TABLE[45] = -244;
		SINE_TABLE[46] = -250;
		SINE_TABLE[47] = -253;
		SINE_TABLE[48] = -255;
		SINE_TABLE[49] = -253;
		SINE_TABLE[50] = -250;
		SINE_TABLE[51] = -244;
		SINE_TABLE[52] = -235;
		SINE_TABLE[53] = -224;
		SINE_TABLE[54] = -212;
		SINE_TABLE[55] = -197;
		SINE_TABLE[56] = -180;
		SINE_TABLE[57] = -161;
		SINE_TABLE[58] = -141;
		SINE_TABLE[59] = -120;
		SINE_TABLE[60] = -97;
		SINE_TABLE[61] = -74;
		SINE_TABLE[62] = -49;
		SINE_TABLE[63] = -24;
	}
	
	private final long clockRate;
	
	private final ChannelState state;
	
	private int basePeriod;
	private long step;
	private int finetune;
	private byte[] sampleData;
	private int sampleLength;
	private int volumeLeft;
	private int volumeRight;
	
	private int note;
	private int period;
	// 16.16 fixed-point read position in the sample data
	private long position;
	private Instrument sample;
	
	/**
	 * loadSample with a null sample clears the data and resets the channel state.
	 */
	public SampleVoice(final long clockRate, final int volumeLeft, final int volumeRight) {
		this.clockRate = clockRate;
		this.state = new ChannelState();
		
		this.volumeLeft = volumeLeft;
		this.volumeRight = volumeRight;
		sample = null;
		loadSample();
		step = 0;
		note = 0;
		period = 0;
		basePeriod = 0;
	}
	
	/**
	 * Index 1 is a ramp from 255 at position 0 down to -255 at 63. Index 2 is a square: positions
	 * 0..31 give -255 and 32..63 give 255. Any other index reads the sine table, so position must
	 * lie in 0..63.
	 */
	public static int waveform(final int waveformIndex, final int position) {
		if (waveformIndex == 1) {
			return 255 - (position * 510 / 63);
		}
		
		if (waveformIndex == 2) {
			return (position / 32 * 510) - 255;
		}
		
		return SINE_TABLE[position];
	}
	
	public static int scaledWaveform(final int waveformIndex, final int position, final int scale) {
		return waveform(waveformIndex, position) * scale / 255;
	}
	
	/**
	 * Past sampleLength the index folds back into the loop. With sampleLength 100, loopStart 20,
	 * loopLength 30 and index 135, it becomes 105 and reads byte 25. A negative index, no loop or
	 * out-of-range data gives 0.
	 */
	private static int sampleAt(final int index, final byte[] data, final int sampleLength, final int loopStart, final int loopLength) {
		int offset = index;
		if (offset < 0) {
			return 0;
		}
		
		if (offset < sampleLength) {
			return offset < data.length ? data[offset] : 0;
		}
		
		if (loopLength <= 0 || loopStart < 0 || loopStart >= sampleLength) {
			return 0;
		}
		
		while (offset - sampleLength >= loopLength) {
			offset -= loopLength;
		}
		
		final int loopOffset = loopStart + (offset - sampleLength);
		return loopOffset >= 0 && loopOffset < data.length ? data[loopOffset] : 0;
	}
	
	private int interpolate(final boolean filterEnabled, final int loopStart, final int loopLength) {
		if (filterEnabled) {
			return interpolateCubic(loopStart, loopLength);
		}
		
		return interpolateLinear(loopStart, loopLength);
	}
	
	/**
	 * A volume of 256 passes the sample at full level.
	 */
	private void mixSample(final int[] leftMix, final int[] rightMix, final int offset, final int sample) {
		leftMix[offset] += this.volumeLeft * sample / 256;
		rightMix[offset] += this.volumeRight * sample / 256;
	} 
	
	/**
	 * Samples are scaled by 4 and weighted by the 16-bit fraction. Bytes 10 and 20 at fraction
	 * 0x8000 give (80*32768+40*32767)/65535 = 60.
	 */
	private int interpolateLinear(final int loopStart, final int loopLength) {
		final int index = (int) (position >>> 16);
		final int sample0 = sampleAt(index, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int sample1 = sampleAt(index + 1, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int fraction = (int) (position & 0xFFFFL);
		return ((sample1 * fraction) + (sample0 * (0xFFFF - fraction))) / 0xFFFF;
	}
	
	/**
	 * Also resets the channel state, so every sample load restarts both of its programs.
	 */
	private void loadSample() {
		position = 0;
		sampleLength = 0;
		finetune = 0;
		sampleData = null;
		state.setInstrument(sample);
		if (sample != null) {
			sampleData = sample.getData();
			sampleLength = sampleData.length;
			finetune = sample.finetune;
		}
	}
	
	/**
	 * Each end value is a three-tap sum whose weights total 4, and the final division by 4 keeps
	 * the same scale as the linear path.
	 */
	private int interpolateCubic(final int loopStart, final int loopLength) {
		final int index = (int) (position >>> 16);
		final int sample0 = sampleAt(index, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int sample1 = sampleAt(index + 1, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int previous = (sample0 * 2) + sample1 + sampleAt(index - 1, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int next = (sample0 + (sample1 * 2)) + sampleAt(index + 2, sampleData, sampleLength, loopStart, loopLength) * 4;
		final int fraction = (int) (position & 0xFFFFL);
		return ((next * fraction) + (previous * (0xFFFF - fraction))) / 0xFFFF / 4;
	}
	
	/**
	 * Past the end, the position jumps to loopStart and keeps its fraction, and sampleLength
	 * shrinks to the loop's end. Index 100 with loop 20+30 becomes index 20 with length 50.
	 * Returns false when there is no loop.
	 */
	private boolean ensureSampleAvailable(final int loopStart, final int loopLength) {
		while ((position >>> 16) >= sampleLength) {
			if (loopLength <= 0 || loopStart < 0) {
				return false;
			}
			
			position = ((long) loopStart << 16) | (position & 0xFFFFL);
			sampleLength = loopStart + loopLength;
		}
		
		return true;
	}
	
	/**
	 * The step is inversely proportional to the period, so halving the period doubles the playback
	 * rate.
	 */
	private void setBasePeriod(final int newPeriod) {
		basePeriod = period = PitchTable.clampPeriod(newPeriod);
		step = (100L * clockRate) / period;
	}
	
	/**
	 * The argument is in note units scaled by 100. basePeriod stays unchanged, so resetPeriod
	 * undoes the slide.
	 */
	private void slidePeriod(final int newPeriod) {
		period = PitchTable.clampPeriod(period + (newPeriod * 100));
		step = (100L * clockRate) / period;
	}
	
	public void resetPeriod() {
		period = basePeriod;
	}
	
	/**
	 * Shifts the current period by slideAmount*100 and keeps the result as the new base, so the
	 * change persists across resetPeriod.
	 */
	public void slideVolume(final int slideAmount) {
		setBasePeriod(period + (slideAmount * 100));
	}
	
	public void slideNote(final int waveformIndex, final int position, final int depth) {
		slidePeriod(scaledWaveform(waveformIndex, position, depth));
	}
	
	/**
	 * Makes one step toward the target period. The fine flag snaps to the nearest note period. If
	 * the step passes the target, the sign flips and the period lands exactly on the target.
	 */
	public void slideToNote(final int targetNote, final int speed, final boolean finePortamento) {
		if (targetNote <= 0 || targetNote >= 128) {
			return;
		}
		
		final int targetPeriod = PitchTable.periodForNote(sample != null ? sample.wrapIndex(targetNote) : targetNote, finetune);
		final int direction = MathUtil.sign(targetPeriod - period);
		slideVolume(direction * speed);
		
		if (finePortamento) {
			setBasePeriod(PitchTable.nearestNotePeriod(period));
		}
		
		// Stop once the target has been passed
		if (MathUtil.sign(targetPeriod - period) == -direction) {
			setBasePeriod(targetPeriod);
		}
	}
	
	/**
	 * A null instrument keeps the previous sample. loadSample always runs, so playback restarts
	 * from position 0.
	 */
	public void trigger(final int newNote, final Instrument instrument) {
		if (instrument != null) {
			this.sample = instrument;
		}
		
		loadSample();
		note = (sample != null) ? sample.wrapIndex(newNote) : newNote;
		setNote(note);
	}
	
	/**
	 * Reloads only for a different instrument, so a repeated sample keeps its play position.
	 */
	public void setSample(final Instrument instrument) {
		if (instrument != null && sample != instrument) {
			this.sample = instrument;
			loadSample();
		}
	}
	
	public void advancePosition(final long numberOfFrames) {
		position += numberOfFrames << 16;
	}
	
	/**
	 * pitchOffset acts as a level multiplier here. Channel volume 64 times 1024, divided by 4096,
	 * gives 16, so a full byte sample (times 4 from interpolation) reaches about ±8192 before the
	 * left and right volumes.
	 */
	public void render(final int[] leftMix, final int[] rightMix, int offset, final int end, final boolean filterEnabled, final int pitchOffset) {
		if (sample == null) {
			return;
		}
		
		// When the channel state has a wave table, the whole data loops from 0. Otherwise the
		// instrument's repeat points apply.
		final int loopStart = state.isEnabled() ? 0 : sample.repeatStart;
		final int loopLength = state.isEnabled() ? sampleData.length : sample.repeatLength;
		
		while (ensureSampleAvailable(loopStart, loopLength) && offset < end && (position >>> 16) < sampleLength) {
			final int sample = interpolate(filterEnabled, loopStart, loopLength) * (state.getVolume() * pitchOffset) / 4096;
			mixSample(leftMix, rightMix, offset, sample);
			
			position += step;
			offset++;
		}
	}
	
	public boolean triggerEffect(final int envelopeIndex) {
		return state.startEnvelope(envelopeIndex);
	}
	
	/**
	 * The channel state ticks first so its results apply this tick. The note offset is added to
	 * the stored base note and clamped to 0..127. New wave data replaces the current data without
	 * resetting the position.
	 */
	public void tick() {
		state.tick();
		if (state.hasRetrigger()) {
			setNote(MathUtil.clamp(note + state.getSampleValue(), 0, 127));
		}
		
		slidePeriod(state.getPitchOffset());
		if (state.getSampleBytes() != null) {
			sampleData = state.getSampleBytes();
			sampleLength = sampleData.length;
		}
	}
	
	public void setVibrato(final int vibrato) {
		state.setModStart(vibrato);
	}
	
	public void setVolumes(final int leftVolume, final int rightVolume) {
		volumeLeft = leftVolume;
		volumeRight = rightVolume;
	}
	
	/**
	 * Reads the value as 4-bit two's complement: 8..15 become -8..-1, so 15 gives -1.
	 */
	public void setFinetune(final int amount) {
		finetune = MathUtil.clamp(
				amount > 7 ? amount - 16 : amount,
				-8, 7);
	}
	
	public void setSampleOffset(final int amount) {
		if (sample != null) {
			sample.setVolume(amount);
		}
	}
	
	/**
	 * Notes of 128 or more drop the sample, so render outputs nothing. Note 0 leaves the period
	 * unchanged.
	 */
	public void setNote(final int newNote) {
		if (newNote >= 128) {
			this.sample = null;
		} else if (newNote != 0) {
			setBasePeriod(PitchTable.periodForNote(newNote, finetune));
		}
	}
}
