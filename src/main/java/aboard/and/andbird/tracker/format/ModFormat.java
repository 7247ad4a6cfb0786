package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.ByteInstrument;
import aboard.and.andbird.tracker.Grid;
import aboard.and.andbird.tracker.MathUtil;
import aboard.and.andbird.tracker.PackedCell;
import aboard.and.andbird.tracker.PitchTable;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.reader.ByteReader;

/**
 * 31-sample MOD files (ProTracker and its relatives, 4 to 32 channels) into the Song model. The
 * author field names the tracker the signature points to.
 */
public final class ModFormat implements FormatDetector {

	@Override
	public String getName() {
		return "MOD";
	}

	@Override
	public boolean matches(byte[] data) {
		return channels(data) > 0;
	}

	/** Channel count from the signature at 1080, 0 when it is not a known one. */
	private static int channels(byte[] data) {
		if (data.length < 1084) {
			return 0;
		}
		String sig = new String(data, 1080, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (sig.equals("M.K.") || sig.equals("M!K!") || sig.equals("FLT4") || sig.equals("4CHN")) {
			return 4;
		}
		if (sig.equals("FLT8") || sig.equals("OCTA") || sig.equals("CD81")) {
			return 8;
		}
		if (sig.substring(1).equals("CHN") && Character.isDigit(sig.charAt(0))) {
			return sig.charAt(0) - '0';
		}
		if (sig.substring(2).equals("CH") && Character.isDigit(sig.charAt(0)) && Character.isDigit(sig.charAt(1))) {
			return MathUtil.clamp(Integer.parseInt(sig.substring(0, 2)), 0, 32);
		}
		return 0;
	}

	private static FormatType tracker(String sig) {
		if (sig.startsWith("M")) {
			return FormatType.pt;
		}
		if (sig.startsWith("FLT")) {
			return FormatType.trekker;
		}
		return sig.endsWith("CHN") || sig.endsWith("CH") ? FormatType.ft_orpheus : FormatType.generic;
	}

	/** The MOD note nearest to an Amiga period, 0 for none. */
	static int noteForPeriod(int period) {
		if (period == 0) {
			return 0;
		}
		int best = 1;
		for (int note = 1; note < 128; note++) {
			if (Math.abs(PitchTable.periodForNote(note, 0) - period * 100) < Math.abs(PitchTable.periodForNote(best, 0) - period * 100)) {
				best = note;
			}
		}
		return best;
	}

	/** MOD effect and argument in the engine's numbering. */
	static long cell(int note, int sample, int effect, int arg) {
		switch (effect) {
		case 0x8:
			arg = arg / 2;
			break;
		case 0xD:
			arg = (arg >> 4) * 10 + (arg & 0xF);
			break;
		case 0xE:
			effect = 0xE0 | (arg >> 4);
			arg &= 0xF;
			if (effect == 0xE0) {
				arg = arg == 0 ? 1 : 0;
			}
			break;
		}
		return PackedCell.pack(note, sample, effect, arg, sample >= 0 && note == 0);
	}

	@Override
	public Song load(byte[] data) {
		int channelCount = channels(data);
		if (channelCount == 0) {
			return null;
		}
		ByteReader in = new ByteReader(data);
		Song song = new Song(channelCount);
		song.title = MathUtil.stripTrailing(in.readString(20), '×').trim();
		song.author = tracker(new String(data, 1080, 4, java.nio.charset.StandardCharsets.ISO_8859_1)).name();

		ByteInstrument[] samples = new ByteInstrument[31];
		int[] lengths = new int[31];
		for (int i = 0; i < 31; i++) {
			String name = MathUtil.stripTrailing(in.readString(22), '×');
			lengths[i] = in.readUnsignedShort() * 2;
			int finetune = in.readUnsignedByte() & 0xF;
			int volume = in.readUnsignedByte();
			int repeatStart = in.readUnsignedShort() * 2;
			int repeatLength = in.readUnsignedShort() * 2;
			samples[i] = new ByteInstrument(i + 1, lengths[i]);
			samples[i].setName(name);
			samples[i].setFinetune(finetune);
			samples[i].setVolume(volume);
			samples[i].setRepeat(repeatStart, repeatLength);
		}
		song.length = MathUtil.clamp(in.readUnsignedByte(), 1, 128);
		in.skip(1);
		int patternCount = 0;
		for (int i = 0; i < 128; i++) {
			song.orderTable[i] = in.readUnsignedByte();
			patternCount = Math.max(patternCount, song.orderTable[i] + 1);
		}
		in.skip(4);
		if (in.remaining() < patternCount * 64 * channelCount * 4) {
			return null;
		}

		song.patterns = new Grid[patternCount];
		for (int p = 0; p < patternCount; p++) {
			Grid grid = new Grid(channelCount, 64);
			for (int row = 0; row < 64; row++) {
				for (int ch = 0; ch < channelCount; ch++) {
					int b0 = in.readUnsignedByte();
					int b1 = in.readUnsignedByte();
					int b2 = in.readUnsignedByte();
					int b3 = in.readUnsignedByte();
					int sample = ((b0 & 0xF0) | (b2 >> 4)) - 1;
					int note = noteForPeriod(((b0 & 0x0F) << 8) | b1);
					grid.setCell(ch, row, cell(note, sample, b2 & 0x0F, b3));
				}
			}
			song.patterns[p] = grid;
		}

		for (int i = 0; i < 31; i++) {
			int n = Math.min(lengths[i], in.remaining());
			System.arraycopy(data, in.getPosition(), samples[i].getData(), 0, n);
			in.skip(n);
		}
		song.instruments = samples;
		return song;
	}
}
