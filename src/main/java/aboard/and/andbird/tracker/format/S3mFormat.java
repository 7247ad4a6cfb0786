package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.ByteInstrument;
import aboard.and.andbird.tracker.Grid;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PackedCell;
import aboard.and.andbird.tracker.Song;

/**
 * Scream Tracker 3 modules into the Song model: 8-bit sample data (16-bit samples keep their high
 * byte, stereo ones their left channel), the effects that have a MOD counterpart.
 */
public final class S3mFormat implements FormatDetector {

	@Override
	public String getName() {
		return "S3M";
	}

	@Override
	public boolean matches(byte[] data) {
		return data.length > 0x60 && data[0x2C] == 'S' && data[0x2D] == 'C' && data[0x2E] == 'R' && data[0x2F] == 'M';
	}

	static int u16(byte[] d, int pos) {
		return (d[pos] & 0xFF) | (d[pos + 1] & 0xFF) << 8;
	}

	static int u32(byte[] d, int pos) {
		return u16(d, pos) | u16(d, pos + 2) << 16;
	}

	static String text(byte[] d, int pos, int length) {
		int end = pos;
		while (end < pos + length && d[end] != 0) {
			end++;
		}
		return new String(d, pos, end - pos, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
	}

	/** Semitones and eighths of a semitone from the middle-C rate 8363 Hz to the given one. */
	static int[] tuning(double rate) {
		int eighths = (int) Math.round(96 * Math.log(rate / 8363.0) / Math.log(2.0));
		int semitones = Math.floorDiv(eighths + 4, 8);
		return new int[] { semitones, eighths - semitones * 8 };
	}

	private static long cell(int note, int sample, int volume, int command, int info) {
		int effect = -1;
		int arg = info;
		int hi = info >> 4;
		int lo = info & 0xF;
		switch (command) {
		case 1: effect = 0xF; arg = Math.min(info, 32); break;          // A speed
		case 2: effect = 0xB; break;                                    // B order jump
		case 3: effect = 0xD; arg = hi * 10 + lo; break;                // C pattern break
		case 4: if (hi == 0 || lo == 0) effect = 0xA; break;            // D volume slide
		case 5: if (hi < 0xE) effect = 0x2; break;                      // E portamento down
		case 6: if (hi < 0xE) effect = 0x1; break;                      // F portamento up
		case 7: effect = 0x3; break;                                    // G tone portamento
		case 8: effect = 0x4; break;                                    // H vibrato
		case 10: effect = 0x0; break;                                   // J arpeggio
		case 11: if (hi == 0 || lo == 0) effect = 0x6; break;           // K vibrato + volume slide
		case 12: if (hi == 0 || lo == 0) effect = 0x5; break;           // L portamento + volume slide
		case 15: effect = 0x9; break;                                   // O sample offset
		case 17: effect = 0xE9; arg = lo; break;                        // Q retrigger
		case 18: effect = 0x7; break;                                   // R tremolo
		case 19:                                                        // S special
			if (hi == 0xB || hi == 0xC || hi == 0xD || hi == 0xE) {
				effect = 0xE0 | (hi == 0xB ? 6 : hi);
				arg = lo;
			}
			break;
		case 20: if (info > 32) { effect = 0xF; } break;                // T tempo
		case 24: effect = 0x8; arg = Math.min(info, 0x80); break;       // X panning
		}
		if (effect < 0 && volume >= 0) {
			effect = 0xC;
			arg = volume;
		}
		if (effect < 0) {
			effect = 0;
			arg = 0;
		}
		return PackedCell.pack(note, sample, effect, arg, sample >= 0 && note == 0);
	}

	@Override
	public Song load(byte[] d) {
		if (!matches(d)) {
			return null;
		}
		int orderCount = u16(d, 0x20);
		int sampleCount = u16(d, 0x22);
		int patternCount = u16(d, 0x24);
		boolean signed = u16(d, 0x2A) == 1;
		int[] channelMap = new int[32];
		int channelCount = 0;
		for (int i = 0; i < 32; i++) {
			channelMap[i] = (d[0x40 + i] & 0xFF) < 16 ? channelCount++ : -1;
		}
		if (channelCount == 0) {
			return null;
		}
		Song song = new Song(channelCount);
		song.title = text(d, 0, 28);
		song.author = "Scream Tracker 3";
		song.speed = Math.max(1, d[0x31] & 0xFF);
		song.tempo = Math.max(33, d[0x32] & 0xFF);

		int length = 0;
		for (int i = 0; i < orderCount; i++) {
			int order = d[0x60 + i] & 0xFF;
			if (order < patternCount && length < song.orderTable.length) {
				song.orderTable[length++] = order;
			}
		}
		if (length == 0) {
			return null;
		}
		song.length = length;

		int pointers = 0x60 + orderCount;
		song.instruments = new ByteInstrument[sampleCount];
		for (int i = 0; i < sampleCount; i++) {
			int at = u16(d, pointers + i * 2) * 16;
			if (d[at] != 1) {
				continue;
			}
			int dataAt = ((d[at + 0x0D] & 0xFF) << 16 | u16(d, at + 0x0E)) * 16;
			int flags = d[at + 0x1F];
			int bytes = (flags & 4) != 0 ? 2 : 1;
			int sampleLength = Math.min(u32(d, at + 0x10), (d.length - dataAt) / bytes);
			ByteInstrument sample = new ByteInstrument(i + 1, sampleLength);
			for (int j = 0; j < sampleLength; j++) {
				int value = d[dataAt + j * bytes + bytes - 1];
				sample.getData()[j] = (byte) (signed ? value : value - 128);
			}
			sample.setName(text(d, at + 0x30, 28));
			sample.setVolume(d[at + 0x1C]);
			if ((flags & 1) != 0) {
				sample.setRepeat(u32(d, at + 0x14), u32(d, at + 0x18) - u32(d, at + 0x14));
			} else {
				sample.setRepeat(0, 0);
			}
			int[] tune = tuning(Math.max(1, u32(d, at + 0x20)));
			sample.setOffset(tune[0]);
			sample.setFinetune(tune[1] & 0xF);
			song.instruments[i] = sample;
		}

		song.patterns = new Grid[patternCount];
		pointers += sampleCount * 2;
		for (int p = 0; p < patternCount; p++) {
			Grid grid = new Grid(channelCount, 64);
			long empty = PackedCell.pack(0, -1, 0, 0);
			for (int ch = 0; ch < channelCount; ch++) {
				for (int row = 0; row < 64; row++) {
					grid.setCell(ch, row, empty);
				}
			}
			int at = u16(d, pointers + p * 2) * 16;
			if (at > 0) {
				at += 2;
				for (int row = 0; row < 64; row++) {
					int what;
					while ((what = d[at++] & 0xFF) != 0) {
						int note = 0, sample = -1, volume = -1, command = 0, info = 0;
						if ((what & 32) != 0) {
							int n = d[at++] & 0xFF;
							note = n == 254 ? 128 : n == 255 ? 0 : (n >> 4) * 12 + (n & 0xF) - 11;
							sample = (d[at++] & 0xFF) - 1;
						}
						if ((what & 64) != 0) {
							volume = d[at++] & 0xFF;
						}
						if ((what & 128) != 0) {
							command = d[at++] & 0xFF;
							info = d[at++] & 0xFF;
						}
						int ch = channelMap[what & 31];
						if (ch >= 0) {
							grid.setCell(ch, row, cell(MathUtil.clamp(note, 0, 128), sample, volume, command, info));
						}
					}
				}
			}
			song.patterns[p] = grid;
		}
		return song;
	}
}
