package aboard.and.andbird.tracker.client;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import aboard.and.andbird.tracker.synth.Voice;

/**
 * Streams interleaved 16-bit stereo to an AudioTrack. getLength reports the sample rate, so the
 * player's per-second arithmetic uses it directly.
 */
public final class AudioTrackSink implements Voice {
	
	private final AudioTrack track;
	private final int sampleRate;
	
	public AudioTrackSink(final int sampleRate) {
		this.sampleRate = sampleRate;
		final int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public int getLength() {
		return this.sampleRate;
	}

	@Override
	public void fill(short[] samples) {
		// In stream mode this write blocks until the data is queued, which paces the playback
		// loop.
		this.track.write(samples, 0, samples.length);

	}

	@Override
	public void advance() {
		this.track.play();
	}

	@Override
	public void reset() {
		this.track.pause();
	}

	@Override
	public void release() {
		this.track.stop();
	}

}
