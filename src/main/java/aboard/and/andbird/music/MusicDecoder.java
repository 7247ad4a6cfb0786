package aboard.and.andbird.music;

import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.format.FormatDetector;
import aboard.and.andbird.tracker.format.ModFormat;
import aboard.and.andbird.tracker.format.OctaMedLoader;
import aboard.and.andbird.tracker.format.S3mFormat;
import aboard.and.andbird.tracker.format.XmFormat;
import aboard.and.andbird.tracker.synth.ModulePlayer;
import aboard.and.andbird.tracker.synth.Voice;

import java.io.IOException;

/**
 * Decodes MMD, MOD, S3M and XM modules to stereo frames through ModulePlayer. The song is played
 * through once at construction to count its frames, so getTotalSamples is the sum of what
 * fillBuffer returns; the last buffer returns its count negated.
 */
public class MusicDecoder {
	static final FormatDetector[] LOADERS = { new OctaMedLoader(), new ModFormat(), new S3mFormat(), new XmFormat() };

	private final Song song;
	private final BlockVoice voice;
	private final ModulePlayer player;
	private final int totalSamples;

	/** Collects each block ModulePlayer renders. */
	private static final class BlockVoice implements Voice {
		final int rate;
		short[] block = new short[0];
		int pos;

		BlockVoice(int rate) {
			this.rate = rate;
		}

		public int getSampleRate() {
			return rate;
		}

		public void write(short[] buffer) {
			block = buffer;
			pos = 0;
		}

		public void play() {
		}

		public void pause() {
		}

		public void stop() {
		}
	}

	public MusicDecoder(StreamSource source, int sampleRate) throws IOException {
		song = load(source.data);
		if (song == null) {
			throw new IOException("Unknown module format");
		}
		voice = new BlockVoice(sampleRate);
		player = new ModulePlayer(voice, true);
		player.start(song);
		int frames = 0;
		// At most an hour of music is counted.
		while (player.isPlaying() && frames < sampleRate * 3600) {
			player.writeBuffer();
			frames += voice.block.length / 2;
		}
		totalSamples = frames;
		selectSubsong(0);
	}

	/** The first loader that takes the data, or null. */
	public static Song load(byte[] data) {
		for (FormatDetector loader : LOADERS) {
			if (loader.matches(data)) {
				Song song = loader.load(data);
				if (song != null && song.patterns != null) {
					return song;
				}
			}
		}
		return null;
	}

	public synchronized void selectSubsong(int index) {
		player.stop();
		player.start(song);
		voice.block = new short[0];
		voice.pos = 0;
	}

	public int getTotalSamples() {
		return totalSamples;
	}

	public String getTitle() {
		return song.title;
	}

	public TrackEntry[] getSubsongs() {
		return new TrackEntry[] { new TrackEntry(song.title) };
	}

	/** Plays forward from the start to the block holding framePos; returns the frame reached. */
	public synchronized int seek(int framePos) {
		selectSubsong(0);
		int frames = 0;
		while (player.isPlaying()) {
			player.writeBuffer();
			if (frames + voice.block.length / 2 > framePos) {
				break;
			}
			frames += voice.block.length / 2;
			voice.pos = voice.block.length;
		}
		return frames;
	}

	/** Fills buf with interleaved left and right samples; returns the frames written. */
	public synchronized int fillBuffer(int[] buf) {
		int frames = 0;
		while (frames < buf.length / 2) {
			if (voice.pos == voice.block.length) {
				if (!player.isPlaying()) {
					break;
				}
				player.writeBuffer();
			}
			buf[frames * 2] = voice.block[voice.pos++];
			buf[frames * 2 + 1] = voice.block[voice.pos++];
			frames++;
		}
		return voice.pos == voice.block.length && !player.isPlaying() ? -frames : frames;
	}
}
