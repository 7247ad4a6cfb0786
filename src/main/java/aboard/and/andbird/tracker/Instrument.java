package aboard.and.andbird.tracker;

public abstract class Instrument {

	/**
	 * Fixed at construction.
	 */
	public final int size;
	public String name = "";
	/** -8 to 7. */
	public int finetune = 0;
	/** Added to indices in wrapIndex. */
	public int offset = 0;
	public int volume = 64;
	
	public int repeatStart = 0;
	public int repeatLength = 0;
	
	/**
	 * wrapIndex keeps results within 1..127 unless these are changed.
	 */
	private int maxIndex = 127;
	private int minIndex = 1;

	/** Designates waveform. */
	public int waveform = 0;
	
	/** Pan position. */
	public int pan = 0;
	
	public boolean muted = false;

	public Instrument(int size) {
		this.size = size;
	}

	public final void setName(String name) {
	  this.name = name;
	}
	
	public abstract byte[] getData();
	public abstract void resize(int count);

	/**
	 * Adds offset, then shifts by steps of 12 until inside the bounds. With the defaults and
	 * offset 0, 130 becomes 118 and -5 becomes 7. The lower bound is applied last, so it wins when
	 * the range spans fewer than 12 values.
	 */
	public final int wrapIndex(int index) {
		index += offset;
		while (index > maxIndex) {
			index -= 12;
		}
		while (index < minIndex) {
			index += 12;
		}
		return index;
	}

	/** Sets upper bound for wrapIndex method. 
		Offset is applied before wrapping with this limit. */
	public final void setMaxIndex(int index) {
		maxIndex = index;
	}
	/** Sets lower bound for wrapIndex method. 
		Offset is applied before wrapping with this limit. 1 is the default lower limit. */
	public final void setMinIndex(int index) {
		minIndex = index;
	}

	/** Sets volume, clamped to 0..64. */
	public final void setVolume(int value) {
	  this.volume = MathUtil.clamp(value, 0, 64);
	}
	
	public final void setFinetune(int semitones) {
	  // Values of 8 and above are read as a signed 4-bit nibble: 15 becomes -1 and 8 becomes -8.
	  // Anything still outside -8..7 is then clamped.
	  int cents = semitones >= 8 ? semitones - 16 : semitones;
	  this.finetune = MathUtil.clamp(cents, -8, 7);
	}
	
	public final void setOffset(int cellOffset) {
	  this.offset = cellOffset;
	}
	
	public final void setWaveform(int index) {
	  this.waveform = index;
	}
	
	public final void setPan(int pan) {
	  this.pan = pan;
	}

  public abstract void setRepeat(int repeatStart, int repeatLength);

}
