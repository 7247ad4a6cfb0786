package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.ByteInstrument;
import aboard.and.andbird.tracker.Grid;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.Song;

/**
 * FastTracker 2 modules into the Song model: each instrument's first sample only (delta-decoded,
 * 16-bit ones keep their high byte), no envelopes, the effects that have a MOD counterpart.
 */
public final class XmFormat implements FormatDetector {

	@Override
	public String getName() {
		return "XM";
	}

	@Override
	public boolean matches(byte[] data) {
		return data.length > 80 && new String(data, 0, 17, java.nio.charset.StandardCharsets.ISO_8859_1).equals("Extended Module: ");
	}

	private static long cell(int note, int sample, int volume, int effect, int arg) {
		boolean keep = effect <= 0xF && effect != 0xE || effect == 0xE && (arg >> 4) != 0xF;
		if (note == 97) {
			note = 128;
		} else if (note > 0) {
			note = MathUtil.clamp(note - 12, 1, 127);
		}
		if (effect == 0x1B) {
			return ModFormat.cell(note, sample, 0xE, 0x90 | (arg & 0xF));
		}
		if ((!keep || effect == 0 && arg == 0) && volume >= 0x10 && volume <= 0x50) {
			return ModFormat.cell(note, sample, 0xC, volume - 0x10);
		}
		return keep ? ModFormat.cell(note, sample, effect, arg) : ModFormat.cell(note, sample, 0, 0);
	}

	@Override
	public Song load(byte[] d) {
		if (!matches(d)) {
			return null;
		}
		int headerSize = S3mFormat.u32(d, 60);
		int channelCount = MathUtil.clamp(S3mFormat.u16(d, 68), 1, 32);
		int patternCount = S3mFormat.u16(d, 70);
		int instrumentCount = S3mFormat.u16(d, 72);
		Song song = new Song(channelCount);
		song.title = S3mFormat.text(d, 17, 20);
		song.author = S3mFormat.text(d, 38, 20);
		song.length = MathUtil.clamp(S3mFormat.u16(d, 64), 1, 256);
		song.speed = Math.max(1, S3mFormat.u16(d, 76));
		song.tempo = Math.max(33, S3mFormat.u16(d, 78));
		for (int i = 0; i < song.length; i++) {
			song.orderTable[i] = d[80 + i] & 0xFF;
		}

		int at = 60 + headerSize;
		song.patterns = new Grid[Math.max(patternCount, 1)];
		for (int p = 0; p < patternCount; p++) {
			int rows = S3mFormat.u16(d, at + 5);
			int packed = S3mFormat.u16(d, at + 7);
			at += S3mFormat.u32(d, at);
			int end = at + packed;
			Grid grid = new Grid(channelCount, Math.max(rows, 1));
			for (int row = 0; row < rows; row++) {
				for (int ch = 0; ch < channelCount; ch++) {
					int[] v = { 0, 0, 0, 0, 0 };
					int flags = at < end ? d[at] & 0xFF : 0x80;
					if ((flags & 0x80) != 0) {
						at = Math.min(at + 1, end);
					} else {
						flags = 0x1F;
					}
					for (int k = 0; k < 5; k++) {
						if ((flags & (1 << k)) != 0 && at < end) {
							v[k] = d[at++] & 0xFF;
						}
					}
					grid.setCell(ch, row, cell(v[0], v[1] - 1, v[2], v[3], v[4]));
				}
			}
			song.patterns[p] = grid;
			at = end;
		}
		for (int i = 0; i < song.length; i++) {
			if (song.orderTable[i] >= patternCount) {
				song.orderTable[i] = 0;
				song.patterns[0] = song.patterns[0] != null ? song.patterns[0] : new Grid(channelCount, 64);
			}
		}

		song.instruments = new ByteInstrument[instrumentCount];
		for (int i = 0; i < instrumentCount; i++) {
			int size = S3mFormat.u32(d, at);
			int samples = S3mFormat.u16(d, at + 27);
			String name = S3mFormat.text(d, at + 4, 22);
			if (samples == 0) {
				at += size;
				continue;
			}
			int headerLength = S3mFormat.u32(d, at + 29);
			at += size;
			int dataAt = at + samples * headerLength;
			for (int s = 0; s < samples; s++) {
				int h = at + s * headerLength;
				int bytes = S3mFormat.u32(d, h);
				if (s == 0) {
					int type = d[h + 14];
					int width = (type & 0x10) != 0 ? 2 : 1;
					ByteInstrument sample = new ByteInstrument(i + 1, Math.min(bytes, d.length - dataAt) / width);
					int value = 0;
					for (int j = 0; j < sample.getData().length; j++) {
						value += width == 2 ? (short) S3mFormat.u16(d, dataAt + j * 2) : d[dataAt + j];
						sample.getData()[j] = (byte) (width == 2 ? value >> 8 : value);
					}
					sample.setName(name);
					sample.setVolume(d[h + 12]);
					if ((type & 3) != 0) {
						sample.setRepeat(S3mFormat.u32(d, h + 4) / width, S3mFormat.u32(d, h + 8) / width);
					} else {
						sample.setRepeat(0, 0);
					}
					int[] tune = S3mFormat.tuning(8363.0 * Math.pow(2.0, (d[h + 16] + d[h + 13] / 128.0) / 12.0));
					sample.setOffset(tune[0]);
					sample.setFinetune(tune[1] & 0xF);
					song.instruments[i] = sample;
				}
				dataAt += bytes;
			}
			at = dataAt;
		}
		return song;
	}
}
