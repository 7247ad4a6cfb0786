package aboard.and.andbird;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Gives Visualizer.getCaptureSizeRange() the device range that Robolectric's shadow lacks, and
 * captures the waveform of the PCM last written to an AudioTrack, as a device captures its output
 * (Robolectric's shadow captures nothing).
 */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Override
    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        short[] pcm = ShadowPacedAudioTrack.latest;
        for (int i = 0; i < waveform.length; i++) {
            waveform[i] = (byte) ((pcm.length == 0 ? 0 : pcm[i * pcm.length / waveform.length] >> 8) + 128);
        }
        return Visualizer.SUCCESS;
    }
}
