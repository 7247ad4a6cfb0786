/*
 * Drives one SampleVoice from pattern rows and ticks. processRow decodes a packed cell, loads the
 * instrument's defaults, triggers or defers the note, and sets effectMode and its parameters. tick
 * then runs the per-tick effect that effectMode selects and finally ticks the voice. render passes
 * basePitch, scaled by 16, as the channel's level. basePitch is the working level in 0..64;
 * resetPitch restores it from defaultPitch at the start of every row and tick, so only setPitch
 * changes last. countdown, fadeStart and releaseValue form a delayed release that either starts a
 * voice envelope or lowers the level.
 */
package aboard.and.andbird.tracker.synth;

import aboard.and.andbird.tracker.Instrument;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PackedCell;

public final class TrackPlayer {
	private final SampleVoice voice;
	/**
	 * Holds the arpeggio's base note and its two offset notes, which stepCounter cycles through.
	 */
	private final int[] recentNotes = new int[3];
	
	private Instrument pendingSample;
	private int sampleIndex;
	private boolean noteOff;
	private int basePitch;
	private int defaultPitch;
	private int delayTicks;
	private int loopStart;
	private int loopEnd;
	private int countdown;
	private int fadeStart;
	private int releaseValue;
	private int pendingNote;
	private int lastPendingNote;
	private int lastSampleIndex;
	private int effectMode;
	private int effectHigh;
	private int effectLow;
	private int stepCounter;
	private int portaSpeed;
	private int portaTarget;
	private boolean invertFlag;
	private int waveform;
	private int vibratoSpeed;
	private int vibratoDepth;
	private int vibratoPos;
	private int tremoloWave;
	private int tremoloSpeed;
	private int tremoloDepth;
	private int tremoloPos;
	private int noteDelayTicks;
	
	public TrackPlayer(final long clockRate, final int leftVolume, final int rightVolume) {
		this.voice = new SampleVoice(clockRate, leftVolume, rightVolume);
		pendingSample = null;
		sampleIndex = -1;
		noteOff = false;
		basePitch = 0;
		defaultPitch = 0;
		delayTicks = 0;
		loopStart = -1;
		loopEnd = 0;
		countdown = -1;
		fadeStart = 0;
		releaseValue = 0;
		pendingNote = 0;
		lastPendingNote = 0;
		lastSampleIndex = -1;
		effectMode = -1;
		effectHigh = 0;
		effectLow = 0;
		stepCounter = 0;
		recentNotes[0] = -1;
		portaSpeed = 0;
		portaTarget = 0;
		invertFlag = false;
		waveform = 0;
		vibratoSpeed = 0;
		vibratoDepth = 0;
		vibratoPos = 0;
		tremoloWave = 0;
		tremoloSpeed = 0;
		tremoloDepth = 0;
		tremoloPos = 0;
		noteDelayTicks = 0;
	}
	
	/**
	 * The mode tests overlap: mode 5 passes both the tremolo and pan tests, and mode 6 passes both
	 * the vibrato and tremolo tests, so tick runs more than one branch for them.
	 */
	private static boolean isSlideMode(final int mode) {
		return mode == 1 || mode == 2;
	}

	private static int slideDirection(final int mode) {
		if (mode == 1) {
			return -1;
		} else if (mode == 2) {
			return 1;
		}
		
		return 0;
	}

	private static boolean isVibratoMode(final int mode) {
		return mode == 4 || mode == 6;
	}

	private static boolean isTremoloMode(final int mode) {
		return mode == 8 || mode == 5 || mode == 6;
	}

	private static boolean isPanMode(final int mode) {
		return mode == 3 || mode == 5;
	}

	/**
	 * With base 40 and value 0x37, successive ticks play 40, 43, 47, 40 and so on.
	 */
	private void applyArpeggio() {
		voice.setNote(recentNotes[stepCounter]);
		stepCounter = (stepCounter + 1) % 3;
	}

	/**
	 * countdown falls by one each tick. When it drops below 0, the voice envelope starts at
	 * fadeStart. If the voice has no wavetable instrument, fadeStart is instead subtracted from
	 * the level on every tick, and a fadeStart of 0 silences the channel.
	 */
	private void applySlide() {
		if (countdown >= 0) {
			countdown--;
			if (countdown < 0) {
				if (!voice.triggerEffect(fadeStart)) {
					releaseValue = fadeStart;
					if (releaseValue == 0) {
						setPitch(0);
					}
				}
			}
		}
		setPitch(basePitch - releaseValue);
	}

	private void applyVibrato() {
		voice.slideNote(waveform & 3, vibratoPos, vibratoDepth);
		// Wrapping at 63 keeps the position inside the 64-entry sine table.
		vibratoPos = (vibratoPos + vibratoSpeed) % 63;
	}

	private void applyNoteDelay() {
		if (delayTicks > 0) {
			delayTicks--;
		} else {
			// After the delay, a delay-only mode ends, and delay-then-retrigger switches to
			// retrigger mode.
			effectMode = effectMode == 11 ? -1 : 9;
			triggerNote();
		}
	}

	private void applyNoteCut() {
		if (stepCounter > 0) {
			stepCounter--;
		} else {
			setPitch(0);
		}
	}

	/**
	 * Replays the last note and sample every noteDelayTicks+1 ticks. With an interval of 3, it
	 * triggers on every fourth tick.
	 */
	private void applyRetrigger() {
		if (stepCounter > 0) {
			stepCounter--;
		} else {
			pendingNote = lastPendingNote;
			sampleIndex = lastSampleIndex;
			triggerNote();
			stepCounter = noteDelayTicks;
		}
	}

	private void applyTremolo() {
		// The level changes without touching defaultPitch, so the next resetPitch undoes it.
		setPitchClamped(basePitch + (SampleVoice.waveform(tremoloWave & 3, tremoloPos) * tremoloDepth / 255));
		tremoloPos = (tremoloPos + tremoloSpeed) % 63;
	}

	private void applyPan(final int value) {
		// Value 0 sends everything left (256, 0), and 256 sends everything right.
		voice.setVolumes(256 - value, value);
	}

	/**
	 * Also updates the default, so the change survives resetPitch.
	 */
	private void setPitch(final int value) {
		basePitch = MathUtil.clamp(value, 0, 64);
		defaultPitch = basePitch;
	}

	private void setPitchClamped(final int value) {
		basePitch = MathUtil.clamp(value, 0, 64);
	}

	/**
	 * Copies the instrument's defaults. A waveform of 0 means no release countdown.
	 */
	private void setInstrument(final Instrument sample) {
		if (sample != null) {
			pendingSample = sample;
			sampleIndex = pendingSample.volume;
			loopStart = (pendingSample.waveform == 0) ? -1 : pendingSample.waveform;
			loopEnd = pendingSample.pan;
		}
	}

	/**
	 * Saves the note and level so retrigger can replay them. A valid note starts the voice and
	 * restarts the release countdown. Without a note, the level applies only when no countdown is
	 * set. sampleIndex is cleared, so each value applies once.
	 */
	private void triggerNote() {
		lastPendingNote = pendingNote;
		lastSampleIndex = sampleIndex;
		
		if (pendingNote > 0 && pendingNote < 128) {
			voice.trigger(pendingNote, pendingSample);
			pendingSample = null;
			pendingNote = 0;
			countdown = loopStart;
			fadeStart = loopEnd;
			releaseValue = 0;
			if (sampleIndex >= 0) {
				setPitch(sampleIndex);
			}
		} else if (sampleIndex >= 0 && loopStart < 0) {
			setPitch(sampleIndex);
		}
		
		sampleIndex = -1;
	}
	
	/**
	 * Keeps the note that is playing. The voice swaps samples only when the pending one differs.
	 */
	private void releaseNote() {
		if (sampleIndex >= 0 && loopStart < 0) {
			setPitch(sampleIndex);
		}
		
		sampleIndex = -1;
		voice.setSample(pendingSample);
		pendingSample = null;
	}
	
	private void resetPitch() {
		basePitch = defaultPitch;
		voice.resetPeriod();
	}

	/**
	 * While the release countdown runs, a valid cell extends it by the given ticks. A note-off
	 * sets it to 0, so the release fires on the next applySlide.
	 */
	public void advanceDelay(final long packed, final int ticks) {
		if (countdown >= 0 && PackedCell.isValid(packed)) {
			countdown += ticks;
		}
		
		if (noteOff) {
			countdown = 0;
		}
		
		noteOff = false;
	}

	public void processRow(final long packed, final Instrument[] instruments) {
		effectMode = -1;
		resetPitch();

		final int instrument = PackedCell.getInstrument(packed);
		final int pitch = PackedCell.getPitch(packed);
		final int effect = PackedCell.getEffect(packed);
		final int effectValue = PackedCell.getArg(packed);
		effectHigh = effectValue >> 4;
		effectLow = effectValue & 0xF;
		sampleIndex = -1;

		// A cell value outside the instruments array leaves the pending sample null.
		if (pitch >= 0 && pitch < instruments.length) {
			setInstrument(instruments[pitch]);
		} else {
			setInstrument(null);
		}

		pendingNote = 0;
		
		// A note value of 128 marks a note-off.
		if (instrument == 128) {
			noteOff = true;
		}
		
		if (effect == 3 || effect == 5) {
			releaseNote();
		} else {
			pendingNote = instrument;
			// Effect 237 with a nonzero value, effect 0x1F with a delay in its high nibble and
			// effect 253 skip the immediate trigger. They delay it, or set the note without
			// rewinding.
			if ((effect != 237 || effectValue == 0) && (effect != 0x1F || effectHigh == 0) && effect != 253) {
				triggerNote();
			}
		}

		switch (effect) {
		case 0x00:
			if (effectValue != 0) {
				if (instrument > 0) {
					recentNotes[0] = instrument;
				}
				
				if (recentNotes[0] >= 0) {
					effectMode = 0;
					stepCounter = 0;
					// Value 0x37 adds 3 and 7 to the base note.
					recentNotes[1] = recentNotes[0] + effectHigh;
					recentNotes[2] = recentNotes[0] + effectLow;
				}
			}
			break;

		case 0x01:
			effectMode = 1;
			break;

		case 0x02:
			effectMode = 2;
			break;

		case 0x05:
			effectMode = 5;
			if (instrument > 0 && instrument < 128) {
				portaTarget = instrument;
			}
			break;

		case 0x03:
			effectMode = 3;
			if (effectValue != 0) {
				portaSpeed = effectValue;
			}
			
			if (instrument > 0 && instrument < 128) {
				portaTarget = instrument;
			}
			break;

		case 0x14:
		case 0x04:
			effectMode = 4;
			if (effectHigh != 0) {
				vibratoSpeed = effectHigh;
			}
			if (effectLow != 0) {
				// Effect 0x14 gives twice the depth per step: low nibble 3 gives 12 instead of 6.
				vibratoDepth = (effect == 0x04 ? 2 : 4) * effectLow;
			}
			break;

		case 0x06:
			effectMode = 6;
			break;

		case 0x07:
			effectMode = 7;
			if (effectHigh != 0) {
				tremoloSpeed = effectHigh;
			}
			
			if (effectLow != 0) {
				tremoloDepth = effectLow * 4;
			}
			break;

		case 0x08:
			// 0xA4 is a special case that inverts the left side.
			if (effectValue == 0xA4) {
				voice.setVolumes(-128, 128);
			} else {
				// The value is clamped to 128 and doubled, so 64 gives 128 on each side.
				applyPan(MathUtil.clamp(effectValue, 0, 128) * 2);
			}
			break;

		case 0x09:
			// Skips effectValue*256 frames, which advancePosition shifts into 16.16 form.
			voice.advancePosition(effectValue * 256);
			break;

		case 0x0A:
			effectMode = 8;
			break;

		case 0x0C:
			// Values of 128 or more also pass value-128 to the sample. setPitch clamps anything
			// above 64 to 64.
			if (effectValue >= 128) {
				voice.setSampleOffset(effectValue - 128);
			}
			setPitch(effectValue);
			break;

		case 0x1E:
			voice.setVibrato(effectValue);
			break;

		case 0x1F:
			// The high nibble is a trigger delay and the low nibble a retrigger interval. Only a
			// low nibble gives retrigger, only a high nibble gives delay, and both give delay then
			// retrigger.
			if (effectValue != 0) {
				if (effectHigh == 0) {
					effectMode = 9;
				} else if (effectLow == 0) {
					effectMode = 11;
				} else {
					effectMode = 12;
				}
				
				delayTicks = effectHigh;
				noteDelayTicks = effectLow;
				stepCounter = effectLow;
			}
			break;

		case 0x18:
			// The high nibble sets the release start and the low nibble sets the countdown length,
			// which restarts now.
			loopEnd = effectHigh;
			fadeStart = loopEnd;
			loopStart = effectLow;
			countdown = effectLow;
			releaseValue = 0;
			break;

		case 0xE1:
			voice.slideVolume(-effectValue);
			break;

		case 0xE2:
			voice.slideVolume(effectValue);
			break;

		case 0xE3:
			invertFlag = effectValue != 0;
			break;

		case 0xE4:
			waveform = effectLow;
			if (effectValue < 4) {
				vibratoPos = 0;
			}
			break;

		case 0xE5:
			voice.setFinetune(effectValue);
			break;

		case 0xED:
			if (effectValue != 0) {
				effectMode = 11;
				delayTicks = effectValue;
			}
			break;

		case 0xFD:
			if (instrument > 0 && instrument < 128) {
				voice.setNote(instrument);
			}
			break;

		case 0xE7:
			tremoloWave = effectValue;
			if (effectValue < 4) {
				tremoloPos = 0;
			}
			break;

		case 0xE8:
			// Pans, then falls through to set the retrigger in the same way as 0xE9.
			applyPan(effectValue * 256 / 15);
			//$FALL-THROUGH$
		case 0xE9:
			if (effectValue != 0) {
				effectMode = 9;
				noteDelayTicks = effectValue;
				stepCounter = effectValue;
				countdown = loopStart;
				releaseValue = 0;
			}
			break;

		case 0xEA:
			setPitch(basePitch + effectValue);
			break;

		case 0xEB:
			setPitch(basePitch - effectValue);
			break;

		case 0xEC:
			effectMode = 10;
			stepCounter = effectValue;
			break;
		}
	}

	/**
	 * The order matters. Reset the level, run the release, then the single exclusive mode, then
	 * the overlapping extras, and tick the voice last so it sees this tick's period changes.
	 * skipHeavyEffects suppresses the slide, the tremolo-mode level change and the portamento.
	 */
	public void tick(final boolean skipHeavyEffects) {
		resetPitch();
		applySlide();

		if (effectMode == 11 || effectMode == 12) {
			applyNoteDelay();
		} else if (effectMode == 9) {
			applyRetrigger();
		} else if (effectMode == 10) {
			applyNoteCut();
		} else if (effectMode == 0) {
			applyArpeggio();
		} else if (effectMode == 7) {
			applyTremolo();
		} else if (isSlideMode(effectMode) && !skipHeavyEffects) {
			// Value 0x12 slides by 18 in the mode's direction.
			voice.slideVolume(slideDirection(effectMode) * (effectHigh * 16 + effectLow));
		}

		if (isVibratoMode(effectMode)) {
			applyVibrato();
		}

		if (isTremoloMode(effectMode) && !skipHeavyEffects) {
			setPitch(basePitch + effectHigh - effectLow);
		}

		if (isPanMode(effectMode) && !skipHeavyEffects) {
			voice.slideToNote(portaTarget, portaSpeed, invertFlag);
		}

		voice.tick();
	}

	public void render(final int[] leftMix, final int[] rightMix, final int offset, final int end, final boolean filterEnabled) {
		// A level of 0..64 times 16 gives 0..1024 for the voice's level multiplier.
		voice.render(leftMix, rightMix, offset, end, filterEnabled, basePitch * 16);
	}
}
