/*
 * Sequences a tracker song and mixes its channels into 16-bit stereo blocks for a Voice sink.
 * start loads a song and resets the state. Each writeBuffer call then renders one block of
 * sampleRate/20 frames. renderTicks begins a tick every sampleRate/tickRate frames and runs a row
 * on tick 0 unless a pattern delay is pending. Row effects only schedule jumps, and advanceRow
 * applies them once the row is done. Playback ends when the song runs past its order list or jumps
 * back outside a loop.
 */
package aboard.and.andbird.tracker.synth;

import aboard.and.andbird.tracker.Grid;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PackedCell;
import aboard.and.andbird.tracker.PitchTable;
import aboard.and.andbird.tracker.Song;

public final class ModulePlayer {
	private Song module;
	private TrackPlayer[] channels;
	private boolean interpolate;
	private int speed;
	private int beatTicks;
	private int bpm;
	/**
	 * Ticks per second: with beatTicks 24 and bpm 125, 24*125/60 = 50, so at 44100 Hz each tick
	 * lasts 882 frames.
	 */
	private int tickRate;
	private int tick;
	private int row;
	private int order;
	private int jumpRow;
	private int jumpOrder;
	/**
	 * scheduleJump keeps only the first jump set before advanceRow consumes it.
	 */
	private boolean jumpPending;
	private int loopRow;
	private int loopCount;
	private int patternDelay;
	/**
	 * Frames left in the current tick; zero makes renderTicks begin a new tick.
	 */
	private int samplesLeft;
	private boolean playing = false;
	private boolean paused = false;
	private final boolean muted;
	private final Voice sink;
	private final long clockRate;
	private final int [] leftBuffer;
	private final int [] rightBuffer;
	private final short [] pcmBuffer;
	
	
	public ModulePlayer(Voice sink, boolean pal) {
		this.muted = false;
		this.sink = sink;
		this.clockRate = PitchTable.computeClockRate(sink.getSampleRate(), pal);
		// A block is one twentieth of a second. A sample rate of 44100 gives 2205 frames, so
		// pcmBuffer holds 4410 interleaved shorts.
		final int bufferSize = sink.getSampleRate() / 20;
		this.leftBuffer = new int[bufferSize];
		this.rightBuffer = new int[bufferSize];
		this.pcmBuffer = new short[bufferSize * 2];
	}
	
	/**
	 * Count 0 marks the loop start. A nonzero count first arms loopCount and jumps back, and later
	 * passes count down. Example: count 2 arms 2 and jumps, the next pass makes 1 and jumps, and
	 * the next makes 0 and moves the start past this row, so the section plays three times.
	 */
	private void handleLoop(final int count) {
		if (this.loopCount == 0 && count == 0) {
			this.loopRow = this.row;
		} else if (this.loopCount == 0) {
			this.loopCount = count;
			this.scheduleJump(this.order, this.loopRow);
		} else if (count > 0) {
			--this.loopCount;
			if (this.loopCount > 0) {
				this.scheduleJump(this.order, this.loopRow);
			} else {
				this.loopRow = this.row + 1;
			}
		}
		
	}
	
	private void scheduleJump(final int targetOrder, final int targetRow) {
		if (!this.jumpPending) {
			this.jumpRow = targetRow;
			this.jumpOrder = targetOrder;
			this.jumpPending = true;
		}
		
	}
	
	private void processEffect(final long effect) {
		int arg = PackedCell.getArg(effect);
		switch (PackedCell.getEffect(effect)) {
		case 11: // position jump
			// Argument 0 means the next order; every position jump lands on row 0.
			scheduleJump(arg == 0 ? this.order + 1 : arg, 0);
			break;
		case 13: // pattern break
			scheduleJump(this.order + 1, arg);
			break;
		case 15: // set speed (small values) or tempo
			// Arguments up to 32 set ticks per row (0 counts as 1) and recompute beatTicks; larger
			// ones set bpm. Both paths recompute tickRate.
			if (arg <= 32) {
				this.speed = Math.max(1, arg);
				this.beatTicks = this.module.position > 0 ? this.speed * this.module.position : this.module.rowsPerPattern;
			} else {
				this.bpm = arg;
			}
			this.tickRate = this.beatTicks * this.bpm / 60;
			break;
		case 230: // pattern loop
			this.handleLoop(arg);
			break;
		case 224: // interpolation toggle
			this.interpolate = arg != 0;
			break;
		case 238: // pattern delay
			// Stores arg+1: argument 2 gives 3, so the next three row starts skip processRow.
			this.patternDelay = ++arg;
			break;
		}
		
	}
	
	private void renderTicks(final int[] left, final int[] right, int count) {
		int offset = 0;
		
		while (count > 0) {
			// A new tick sets its length, runs the row on tick 0 unless delayed, then ticks every
			// channel.
			if (this.samplesLeft == 0) {
				this.samplesLeft = this.sink.getSampleRate() / this.tickRate;
				if (this.tick == 0 && this.patternDelay > 0) {
					--this.patternDelay;
				} else if (this.tick == 0) {
					this.processRow();
				}
				
				for (int channel = 0; channel < this.module.channelCount; ++channel) {
					this.channels[channel].tick(!this.module.flagged && this.tick == 0);
				}
				
				this.tick = (this.tick + 1) % this.speed;
			}
			
			// A tick may end mid-block or carry over into the next writeBuffer call.
			int chunk = Math.min(this.samplesLeft, count);
			
			for (int channel = 0; channel < this.module.channelCount; ++channel) {
				this.channels[channel].render(left, right, offset, offset + chunk, this.interpolate);
			}
			
			this.samplesLeft -= chunk;
			offset += chunk;
			count -= chunk;
		}
		
	}
	
	private void reset() {
		interpolate = module.looping;
		speed = module.speed;
		beatTicks = module.position > 0 ? speed * module.position : module.rowsPerPattern;
		bpm = module.tempo;
		tickRate = beatTicks * bpm / 60;
		tick = 0;
		order = 0;
		row = 0;
		jumpRow = 0;
		jumpOrder = 0;
		jumpPending = false;
		loopRow = 0;
		loopCount = 0;
		patternDelay = 0;
		samplesLeft = 0;
		// The array is reused only if its size matches, but every slot still gets a new
		// TrackPlayer.
		if (this.channels == null || this.channels.length != this.module.channelCount) {
			channels = new TrackPlayer[this.module.channelCount];
		}

		// the first and last channel of every group of four get the opposite panning
		for (int channel = 0; channel < module.channelCount; ++channel) {
			// Channels 0 and 3 of each group of four get arguments 192, 64; channels 1 and 2 get
			// 64, 192.
			boolean leftChannel = channel % 4 == 0 || channel % 4 == 3;
			channels[channel] = new TrackPlayer(this.clockRate, leftChannel ? 192 : 64, leftChannel ? 64 : 192);
		}
		
	}
	
	private void processRow() {
		Grid pattern = module.patterns[module.orderTable[order]];
		
		for (int channel = 0; channel < pattern.getRowCount(); ++channel) {
			channels[channel].processRow(pattern.getCell(channel, row), this.module.instruments);
			processEffect(pattern.getCell(channel, row));
		}
		this.advanceRow();
		for (int channel = 0; channel < pattern.getRowCount(); ++channel){
			channels[channel].advanceDelay(pattern.getCell(channel, row), speed);	
		}
	}
	
	private void advanceRow() {
		if (this.jumpPending) {
			// A jump is taken when a loop is active or it moves forward. Any other jump counts as
			// the song looping back, so playback resets and stops.
			if (loopCount != 0 || jumpOrder >= order && (jumpOrder != order || jumpRow > row)) {
				if (jumpOrder != order) {
					this.loopRow = 0;
					this.loopCount = 0;
				}
				
				order = jumpOrder;
				row = jumpRow;
				jumpPending = false;
			} else {
				reset();
				playing = false;
				return;
			}
		} else {
			++this.row;
		}
		
		// Rows past a pattern's width carry into later orders: a break to row 70 with a 64-row
		// pattern lands on row 6 of the order after the target.
		while (order < module.length && row >= module.patterns[module.orderTable[order]].getMaxWidth()) {
			row -= module.patterns[module.orderTable[order]].getMaxWidth();
			++order;
			this.loopRow = 0;
			this.loopCount = 0;
		}
		
		if (order >= module.length) {
			reset();
			playing = false;
		}
		
	}
	
	/**
	 * PlaybackTask's loop exits on its next isPlaying check.
	 */
	public synchronized void stop() {
		this.sink.stop();
		playing = false;
	}
	
	public synchronized void start(final Song module) {
		// Ignored while playing, so changing songs needs stop first.
		if (!playing) {
			this.module = module;
			reset();
			sink.play();
			playing = true;
			paused = false;
		}
		
	}
	
	public void pause() {
		this.sink.pause();
		paused = true;
	}
	
	public void resume() {
		this.sink.play();
		paused = false;
	}
	
	public boolean isPlaying() {
		return this.playing;
	}
	
	public boolean isPaused() {
		return this.paused;
	}
	
	/**
	 * Clears both mix buffers, mixes one block, then clamps each sum to the 16-bit range and
	 * interleaves left then right before writing it; does nothing when stopped or paused.
	 */
	public void writeBuffer() {
		if (playing && !paused) {
			for (int i = 0; i < leftBuffer.length; i++) {
				leftBuffer[i] = rightBuffer[i] = 0;
			}
		
		
			this.renderTicks(this.leftBuffer, rightBuffer, this.leftBuffer.length);
			
			for (int i = 0; i < leftBuffer.length; i++) {
				this.pcmBuffer[i * 2] = (short) MathUtil.clamp(this.leftBuffer[i], -32768, 32767);
				this.pcmBuffer[i * 2 + 1] = (short) MathUtil.clamp(this.rightBuffer[i], -32768, 32767);
			}
			
			this.sink.write(this.pcmBuffer);
		}
	}
	
	@Override
	public String toString() {
		String result = "";
		if (module != null) {
			// Lines end in CRLF, and the packer line appears only for a non-empty comment.
			result = result + "tracker: " + this.module.author + "\r\n";
			if (!this.module.comment.equals("")) {
				result = result + "packer: " + this.module.comment + "\r\n";
			}
			
			result = result + "title: " + this.module.title + "\r\n";
			result = result + "channels: " + this.module.channelCount;
		}
		
		return result;
	}
}
