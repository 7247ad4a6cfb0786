/*
 * Streams interleaved 16-bit stereo PCM through an Android AudioTrack in streaming mode, so the
 * synth has a Voice that reports its sample rate and passes write, play, pause and stop straight
 * to the track.
 */
package aboard.and.andbird.tracker.client;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import aboard.and.andbird.tracker.synth.Voice;

/**
 * Streams interleaved 16-bit stereo to an AudioTrack.
 */
public final class AudioTrackSink implements Voice {
	
	private final AudioTrack track;
	private final int sampleRate;
	
	public AudioTrackSink(final int sampleRate) {
		this.sampleRate = sampleRate;
		// The track uses the platform's minimum buffer size for this rate and format.
		final int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public int getSampleRate() {
		return this.sampleRate;
	}

	@Override
	public void write(short[] samples) {
		// Callers pass interleaved left/right shorts, so the length is twice the frame count.
		this.track.write(samples, 0, samples.length);

	}

	@Override
	public void play() {
		this.track.play();
	}

	@Override
	public void pause() {
		this.track.pause();
	}

	@Override
	public void stop() {
		this.track.stop();
	}

}
