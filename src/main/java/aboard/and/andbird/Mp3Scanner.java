/*
 * Indexes an MP3 file's frames in one pass inside setFile. It slides a 12-byte window through the
 * file to find frame headers, records each frame's offset, size and an 8-bit tag taken from the
 * bytes after the header, then skips to the next frame. The getters then report the frame count,
 * the tag array, the last frame's sample rate and the average bitrate. setFile must run before the
 * getters, and each call resets the arrays. The base class's progress listener can stop the scan
 * early.
 */
package aboard.and.andbird;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Mp3Scanner extends AudioDecoder {
	/**
	 * Number of bytes examined at each candidate position. It covers the header bytes and the
	 * later bytes the tag is read from.
	 */
	private static final int MPEG_1_FRAME_HEADER_SIZE = 12;

	private int fileLength;
	private int[] framePositions;
	private int[] frameSizes;
	private int[] frameTags;
	private int frameCount;
	private int averageBitrate;
	private int bitrateSum;
	private int channels;
	private int sampleRate;
	/**
	 * Current length of the three parallel arrays. Only the first frameCount entries are filled.
	 */
	private int frameCapacity;
	/**
	 * minFrameTag starts at 255 and maxFrameTag at 0, the ends of the 8-bit tag range, so the
	 * first frame sets both.
	 */
	private int minFrameTag;
	private int maxFrameTag;

	private static int[] bitrateTableV1;
	private static int[] bitrateTableV2;
	private static int[] sampleRateTableV1;
	private static int[] sampleRateTableV2;
	
	static {
		// Indexed by the 4-bit bitrate field and read as kbit/s, since frameSize multiplies by
		// 1000. Indexes 0 and 15 hold 0, and such headers are rejected.
		bitrateTableV1 = new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
		bitrateTableV2 = new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
		// Indexed by the 2-bit sample-rate field. Index 3 holds 0 and is rejected.
		sampleRateTableV1 = new int[] {44100, 48000, 32000, 0};
		sampleRateTableV2 = new int[] {22050, 24000, 16000, 0};
	}
	
	public static DecoderFactory createFactory() {
		return new Mp3ScannerFactory();
	}
	
	@Override
	public int getFrameCount() {
		return frameCount;
	}

	@Override
	public void setFile(File file) throws IOException {
		super.setFile(file);
		// Resets all per-file state so one scanner can be reused for another file.
		this.frameCount = 0;
		this.frameCapacity = 64;
		this.framePositions = new int[this.frameCapacity];
		this.frameSizes = new int[this.frameCapacity];
		this.frameTags = new int[this.frameCapacity];
		this.bitrateSum = 0;
		this.minFrameTag = 255;
		this.maxFrameTag = 0;
		this.fileLength = (int)this.file.length();
		FileInputStream in = new FileInputStream(this.file);
		int offset = 0; // current file position in bytes
		int bytesInHeader = 0;
		byte[] header = new byte[MPEG_1_FRAME_HEADER_SIZE];
		// Scanning stops once 12 or fewer bytes remain past offset, so no frame starting there is
		// recorded.
		while (offset < fileLength - MPEG_1_FRAME_HEADER_SIZE) {
			int bytesRead = 0;
			// bytesInHeader counts bytes already shifted into the window, so only the missing tail
			// is read.
			while (bytesInHeader < MPEG_1_FRAME_HEADER_SIZE) {
			    bytesRead = in.read(header, bytesInHeader, MPEG_1_FRAME_HEADER_SIZE - bytesInHeader);
			    bytesInHeader += bytesRead;
			}
			// search for a byte with all bits set
			int bytePos = 0;
			// bytePos ends at the first 0xFF byte, or at 12 if the window has none.
			while (bytePos < MPEG_1_FRAME_HEADER_SIZE && header[bytePos] != (byte)0xFF) {
				bytePos++;
			}
			// Progress is the fraction of the file scanned so far. A listener returning false ends
			// the scan and keeps the frames found up to then.
			if (progressListener != null && !progressListener.accept(offset * 1.0 / fileLength)) {
				break;
			}
			// Example: with 0xFF at position 5, bytes 5 to 11 move to 0 to 6, offset advances by
			// 5, and the next pass reads 5 new bytes. With no 0xFF, the whole window is discarded.
			if (bytePos > 0) { // shift header or skip forward
				for (int i = 0; i < MPEG_1_FRAME_HEADER_SIZE - bytePos; i++) {
					header[i] = header[bytePos + i];
				}
				offset += bytePos;
				bytesInHeader = MPEG_1_FRAME_HEADER_SIZE - bytePos;
				continue;
			}
			// leading byte is 0xFF
			int mpegVersion;
			// The second byte selects the version. Any other value drops only the leading 0xFF and
			// rescans from the next byte.
			if (header[1] == (byte)0xFA || header[1] == (byte)0xFB) { // MPEG_V1
				mpegVersion = 1;
			} else if (header[1] == (byte)0xF2 || header[1] == (byte)0xF3) { // MPEG_v2
				mpegVersion = 2;
			} else {
				// shift header before continuing forward
				for (int i = 0; i < MPEG_1_FRAME_HEADER_SIZE - 1; i++) {
					header[i] = header[1 + i];
				}
				offset++;
				bytesInHeader = MPEG_1_FRAME_HEADER_SIZE - 1;
				continue;
			}
			int bitrate;
			int sampleRate;
			if (mpegVersion == 1) {
				// The high nibble of the third byte selects the bitrate, and its bits 2 and 3
				// select the sample rate.
				bitrate = bitrateTableV1[(header[2] & 0xF0) >> 4];
				sampleRate = sampleRateTableV1[(header[2] & 0x0C) >> 2];
			} else {
				bitrate = bitrateTableV2[(header[2] & 0xF0) >> 4];
				sampleRate = sampleRateTableV2[(header[2] & 0x0C) >> 2];
			}
			// A zero from either table marks an invalid header, and two bytes are dropped before
			// searching again.
			if (bitrate == 0 || sampleRate == 0) {
				// shift header before continuing forward
				for (int i = 0; i < MPEG_1_FRAME_HEADER_SIZE - 2; i++) {
					header[i] = header[2 + i];
				}
				offset += 2;
				bytesInHeader = MPEG_1_FRAME_HEADER_SIZE - 2;
				continue;
			}
			// Holds the sample rate of the last accepted frame, which getSampleRate reports.
			this.sampleRate = sampleRate;
			int padding = (header[2] & 0x02) >> 1;
			// Example: 128 kbit/s at 44100 Hz gives 18432000 / 44100 = 417 after truncation, or
			// 418 with the padding bit set. The factor 144 is used for both versions.
			int frameSize = 144 * bitrate * 1000 / sampleRate + padding;
			int frameTag;
			// Both top bits of the fourth byte set means one channel. The tag's bit positions
			// depend on version and channel mode, and version 2 stereo frames get tag 0.
			if ((header[3] & 0xC0) == 0xC0) {
				this.channels = 1;
				if (mpegVersion == 1) {
					frameTag = ((header[10] & 0x01) << 7) + ((header[11] & 0xFE) >> 1);
				} else {
					frameTag = ((header[9] & 0x03) << 6) + ((header[10] & 0xFC) >> 2);
				}
			} else {
				this.channels = 2;
				if (mpegVersion == 1) {
					frameTag = ((header[9] & 0x7F) << 1) + ((header[10] & 0x80) >> 7);
				} else {
					frameTag = 0;
				}
			}
			// Fills slot frameCount in all three arrays before the count is incremented.
			bitrateSum += bitrate;
			this.framePositions[this.frameCount] = offset;
			this.frameSizes[this.frameCount] = frameSize;
			this.frameTags[this.frameCount] = frameTag;
			if (frameTag < this.minFrameTag) {
				this.minFrameTag = frameTag;
			}
			if (frameTag > this.maxFrameTag) {
				this.maxFrameTag = frameTag;
			}
			this.frameCount++;
			// When the arrays are full, they grow to an estimate of the total frame count.
			// Example: a 4,000,000-byte file averaging 128 at 44100 Hz gives 31250, then 9570,
			// then 10527 after adding 10%. The new size is never below double the old capacity.
			if (this.frameCount == this.frameCapacity) {
				this.averageBitrate = this.bitrateSum / this.frameCount;
				int newCapacity = this.fileLength / this.averageBitrate;
				newCapacity = newCapacity * sampleRate / 144000; // estimated total frames in file
				newCapacity = newCapacity * 11 / 10; // add 10% for good measure
				if (newCapacity < this.frameCapacity * 2) {
					newCapacity = this.frameCapacity * 2;
				}
				int[] newPositions = new int[newCapacity];
				int[] newSizes = new int[newCapacity];
				int[] newTags = new int[newCapacity];
				for (int i = 0; i < this.frameCount; i++) {
					newPositions[i] = this.framePositions[i];
					newSizes[i] = this.frameSizes[i];
					newTags[i] = this.frameTags[i];
				}
				this.framePositions = newPositions;
				this.frameSizes = newSizes;
				this.frameTags = newTags;
				this.frameCapacity = newCapacity;
			}
			// Skips the frame body so the next window starts at offset plus frameSize. Emptying
			// the window makes the next pass read a fresh header.
			in.skip(frameSize - MPEG_1_FRAME_HEADER_SIZE);
			offset += frameSize;
			bytesInHeader = 0; // read a new header
		}
		in.close();
		// A file with no frames gets averageBitrate 0 instead of dividing by zero.
		if (this.frameCount > 0) {
			this.averageBitrate = this.bitrateSum / this.frameCount;
		} else {
			this.averageBitrate = 0;
		}
	}
	
	@Override
	public int getSamplesPerFrame() {
		// Returns the same sample count for every file and version.
		return 1152;
	}

	@Override
	public int[] getMarkers() {
		// Returns the backing array, which can be longer than frameCount. Slots past frameCount
		// hold 0.
		return frameTags;
	}
	
	@Override
	public int getAverageBitrate() {
		return averageBitrate;
	}
	
	@Override
	public int getSampleRate() {
		return sampleRate;
	}
}
