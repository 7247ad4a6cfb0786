/*
 * Loader for the AHX format: matches always refuses, and load checks a THX magic with version 0 or
 * 1, then reads and clamps header fields before returning a four-channel Song.
 */
package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.reader.ByteReader;

public final class AhxFormat implements FormatDetector {

	@Override
	public String getName() {
		return "AHX";
	}
	
	@Override
	public boolean matches(byte[] data) {
		return false;
	}

	@Override
	public Song load(byte[] data) {
		ByteReader reader = new ByteReader(data);
		
		String magic = reader.readString(3);
		int version = reader.readUnsignedByte();
		
		if(!magic.equals("THX") || version > 1) return null;
		Song song = new Song(4);
    
		int flags = reader.readUnsignedShort();
		// Only the low 12 bits count, and the positions read below are clamped to 0 through
		// trackLength - 1.
		int trackLength = reader.readUnsignedShort() & 0xFFF;
	  int songLength = MathUtil.clamp(reader.readUnsignedShort(), 0, trackLength - 1);
	  int restPosition = MathUtil.clamp(reader.readUnsignedByte(), 1, 64);
	  int stepCount = reader.readUnsignedByte();
	  int loopPosition = MathUtil.clamp(reader.readUnsignedByte(), 0, 64 - 1);
	  
	  int posLength = reader.readUnsignedByte();
	  int[] positions = new int[posLength];
	  for(int i = 0; i < posLength; i++) {
	  	positions[i] = MathUtil.clamp(reader.readUnsignedShort(), 0, trackLength - 1);
	  }
		
		return song;
	}

}
