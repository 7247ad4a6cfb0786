/*
 * Steps two byte programs from a wavetable instrument on each tick. lowBuffer drives volume and
 * table playback, and highBuffer drives the wave choice, pitch drift, vibrato and a repeating
 * note-offset run. setInstrument resets everything and takes both tick dividers from the
 * instrument. tick then runs the volume program, then the modulation program, then derives the
 * pitch offset and note offset. Each program can restart the other through its 0xFA command. The
 * owner reads the results through the getters after each tick. sampleBytes is cleared at the start
 * of every tick, so it is non-null only on a tick that selected a wave.
 */
package aboard.and.andbird.tracker.synth;

import aboard.and.andbird.tracker.Instrument;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.WavetableInstrument;

public final class ChannelState {
	private int volume;
	private int speed;
	private int envelopeIndex;
	private int envelopeTick;
	private int envelopeDelay;
	private int envelopeStep;
	private int instrumentIndex;
	private boolean loopEnabled;
	private int instrumentPos;
	private int waveIndex;
	private int modPeriod;
	private int modPos;
	private int modTick;
	private int modDelay;
	private int modValue;
	private int modStep;
	private int sampleValue;
	private boolean retriggerFlag;
	private int loopStart;
	private int loopCursor;
	private int pitchOffset;
	private int vibratoWave;
	private int vibratoStep;
	private int vibratoDepth;
	private int vibratoPhase;
	private WavetableInstrument instrument;
	private byte[] sampleBytes;
	
	/**
	 * Reads an argument as unsigned and gives 0 for any index outside the buffer, so a command at
	 * the end of a program takes 0 instead of throwing.
	 */
	private static int argumentAt(final byte[] buffer, final int index) {
		return index >= 0 && index < buffer.length ? buffer[index] & 0xFF : 0;
	}
	
	/**
	 * The body runs only while envelopeTick is 0, once every speed ticks. speed must be at least 1
	 * because of the modulo at the end. setInstrument ensures this.
	 */
	private void updateEnvelope() {
		if (envelopeTick == 0) {
			volume = MathUtil.clamp(volume + envelopeStep, 0, 64);
			// If the instrument has no table at that index, table playback is switched off.
			if (instrumentIndex >= 0 && !instrument.hasTable(instrumentIndex)) {
				instrumentIndex = -1;
			}
			
			if (instrumentIndex >= 0) {
				// Table playback wraps at the table's end or after 128 entries. Without looping it
				// stops there.
				if (instrumentPos >= instrument.getTable(instrumentIndex).length || instrumentPos >= 128) {
					instrumentPos = 0;
					if (!loopEnabled) {
						instrumentIndex = -1;
					}
				}
				
				if (instrumentIndex >= 0) {
					// Maps a signed byte to 0..64. For example, -128 gives 0 and 127 gives 64. The
					// table moves on one entry each update.
					volume = (instrument.getTable(instrumentIndex)[instrumentPos++] + 128) * 64 / 255;
				}
			}
			
			if (envelopeDelay > 0) {
				envelopeDelay--;
			} else {
				// Values below 128 set the volume, higher values are commands
				boolean canContinue = true;
				// counter allows at most lowBuffer.length commands per update, so a cycle of 0xFE
				// jumps ends when it runs out.
				for (int counter = 0; canContinue && envelopeIndex >= 0 && envelopeIndex < instrument.lowBuffer.length && counter < instrument.lowBuffer.length; counter++) {
					final int command = instrument.lowBuffer[envelopeIndex++] & 0xFF;
					if (command < 128) {
						volume = MathUtil.clamp(command, 0, 64);
						break;
					}
					
					switch (command) {
					case 0xF0:
						speed = Math.max(1, argumentAt(instrument.lowBuffer, envelopeIndex++));
						break;
					case 0xF1:
						envelopeDelay = argumentAt(instrument.lowBuffer, envelopeIndex++);
						canContinue = false;
						break;
					case 0xF2:
						envelopeStep = -argumentAt(instrument.lowBuffer, envelopeIndex++);
						break;
					case 0xF3:
						envelopeStep = argumentAt(instrument.lowBuffer, envelopeIndex++);
						break;
					case 0xF4:
						instrumentIndex = argumentAt(instrument.lowBuffer, envelopeIndex++);
						instrumentPos = 0;
						loopEnabled = false;
						break;
					case 0xF5:
						instrumentIndex = argumentAt(instrument.lowBuffer, envelopeIndex++);
						instrumentPos = 0;
						loopEnabled = true;
						break;
					case 0xF6:
						instrumentIndex = -1;
						break;
					case 0xFA:
						modPos =  argumentAt(instrument.lowBuffer, envelopeIndex++);
						modDelay = 0;
						break;
					case 0xFE:
						// The argument is read in place and becomes the new index, so this command
						// jumps rather than advances.
						envelopeIndex = argumentAt(instrument.lowBuffer, envelopeIndex);
						break;
					case 0xFF:
					case 0xFB:
						// Stepping back leaves the index on the end marker, so each later update
						// stops on it again.
						envelopeIndex--;
						//$FALL-THROUGH$
					default:
						canContinue = false;
						break;
					}
				}
			}
		}
		
		// With speed 3 the tick runs 0, 1, 2, 0, so the program steps every third tick.
		envelopeTick = (envelopeTick + 1) % speed;
	}
	
	private void updateModulation() {
		if (modTick == 0) {
			modValue += modStep;
			
			if (modDelay > 0) {
				modDelay--;
			} else {
				// Values below 128 select a wave table, higher values are commands
				boolean canContinue = true;
				// Bounded by the buffer length in the same way as the volume program.
				for (int counter = 0; canContinue && modPos >= 0 && modPos < instrument.highBuffer.length && counter < instrument.highBuffer.length; counter++) {
					final int command = instrument.highBuffer[modPos++] & 0xFF;
					if (command < 128) {
						waveIndex = command;
						// A wave index with no table leaves sampleBytes null, and SampleVoice then
						// keeps its current data.
						sampleBytes = instrument.hasTable(waveIndex) ? instrument.getTable(waveIndex) : null;
						break;
					}
					
					switch (command) {
					case 0xF0:
						modPeriod = Math.max(1, argumentAt(instrument.highBuffer, modPos++));
						break;
					
					case 0xF1:
						modDelay = argumentAt(instrument.highBuffer, modPos++);
						canContinue = false;
						break;
						
					case 0xF2:
						modStep = argumentAt(instrument.highBuffer, modPos++);
						break;
						
					case 0xF3:
						modStep = -argumentAt(instrument.highBuffer, modPos++);
						break;
						
					case 0xF4:
						vibratoDepth = argumentAt(instrument.highBuffer, modPos++);
						break;
						
					case 0xF5:
						vibratoStep = argumentAt(instrument.highBuffer, modPos++);
						break;
						
					case 0xF6:
						modValue = 0;
						break;
					
					case 0xF7:
						vibratoWave = argumentAt(instrument.highBuffer, modPos++);
						break;
						
					case 0xFA:
						envelopeIndex = argumentAt(instrument.highBuffer, modPos++);
						envelopeDelay = 0;
						break;
						
					case 0xFB:
					case 0xFF:
						modPos--;
						//$FALL-THROUGH$
					default:
						canContinue = false;
						break;
						
					case 0xFE:
						modPos = argumentAt(instrument.highBuffer, modPos);
						break;
					
					case 0xFC:
						// 0xFC starts a run of bytes below 128 that follow it. loopStart marks the
						// run's first byte, and modPos skips past the run so the program continues
						// after it.
						retriggerFlag = modPos < instrument.highBuffer.length && (instrument.highBuffer[modPos] & 0xFF) < 128;
						if (retriggerFlag) {
							loopStart = modPos;
							loopCursor = loopStart;
							while (modPos < instrument.highBuffer.length && (instrument.highBuffer[modPos] & 0xFF) < 128) {
								modPos++;
							}
						}
						break;
					
					case 0xFD:
						break;
					}
				}
			}
		}
		
		modTick = (modTick + 1) % modPeriod;
	}
 	
	/**
	 * speed and modPeriod are 0 here. Only setInstrument with a WavetableInstrument raises them to
	 * at least 1, and tick does nothing while instrument is null.
	 */
	public void reset() {
		instrument = null;
		sampleBytes = null;
		volume = 64;
		speed = 0;
		envelopeIndex = 0;
		envelopeTick = 0;
		envelopeDelay = 0;
		envelopeStep = 0;
		instrumentIndex = -1;
		loopEnabled = false;
		instrumentPos = 0;
		waveIndex = 0;
		modPeriod = 0;
		modPos = 0;
		modTick = 0;
		modDelay = 0;
		modValue = 0;
		modStep = 0;
		sampleValue = 0;
		retriggerFlag = false;
		loopStart = 0;
		loopCursor = 0;
		pitchOffset = 0;
		vibratoWave = -1;
		vibratoStep = 0;
		vibratoDepth = 0;
		vibratoPhase = 0;
	}
	
	/**
	 * Any other Instrument type leaves instrument null, which makes tick a no-op and isEnabled
	 * false.
	 */
	public void setInstrument(final Instrument inst) {
		reset();
		
		if (inst instanceof WavetableInstrument) {
			instrument = (WavetableInstrument) inst;
			speed = Math.max(1, instrument.tableIndex);
			modPeriod = Math.max(1, instrument.tableLength);
		}
	}
	
	/**
	 * Returns false when no wavetable instrument is set, so the caller can fall back to its own
	 * release.
	 */
	public boolean startEnvelope(final int envelopeIndex) {
		if (instrument != null) {
			this.envelopeIndex = envelopeIndex;
			envelopeDelay = 0;
			return true;
		}
		
		return false;
	}
	
	public int getVolume() {
		return volume;
	}
	
	public void setModStart(final int modStart) {
		if (instrument != null) {
			modPos = modStart;
			modDelay = 0;
		}
	}
		
	public boolean hasRetrigger() {
		return retriggerFlag;
	}
	
	public int getSampleValue() {
		return sampleValue;
	}
	
	public int getPitchOffset() {
		return pitchOffset;
	}
	
	public byte[] getSampleBytes() {
		return sampleBytes;
	}
	
	public boolean isEnabled() {
		return instrument != null && instrument.hasTable(waveIndex);
	}
	
	public void tick() {
		sampleBytes = null;
		sampleValue = 0;
		pitchOffset = 0;

		if (instrument != null) {
			updateEnvelope();
			updateModulation();
			
			if (retriggerFlag) {
				// The cursor wraps to loopStart at the end of the run. A run of 0, 4, 7 yields 0,
				// 4, 7, 0, 4 and so on.
				if (loopCursor >= instrument.highBuffer.length || (instrument.highBuffer[loopCursor] & 0xFF) >= 128) {
					loopCursor = loopStart;
				}
				sampleValue = instrument.highBuffer[loopCursor++] & 0xFF;
			}
			
			if (vibratoDepth > 0) {
				if (vibratoWave >= 0 && instrument.hasTable(vibratoWave)) {
					// The phase counts sixteenths of a table entry, so a 32-entry table wraps at
					// 512.
					vibratoPhase %= instrument.getTable(vibratoWave).length * 16;
					// Maps the byte range -128..127 to -depth..+depth. With depth 10, byte 127
					// gives 255*2*10/255-10 = 10, and byte -128 gives -10.
					pitchOffset = ((instrument.getTable(vibratoWave)[vibratoPhase / 16] + 128) * 2 * vibratoDepth / 255) - vibratoDepth;
				} else {
					// With no vibrato table the built-in sine is used. The phase wraps at 512,
					// dividing by 8 gives positions 0..63, and the peak is 2*depth.
					vibratoPhase %= 512;
					pitchOffset = SampleVoice.scaledWaveform(0, vibratoPhase / 8, vibratoDepth * 2);
				}
				
				vibratoPhase += vibratoStep;
			}
			
			// The modulation drift adds to the vibrato every tick.
			pitchOffset += modValue;
		}
	}
}
