package aboard.and.andbird;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Gives Visualizer.getCaptureSizeRange() the device range that Robolectric's shadow lacks,
 * captures the waveform of the PCM last written to an AudioTrack, as a device captures its output
 * (Robolectric's shadow captures nothing), and, as a device, makes no Visualizer for an app
 * without the record permission.
 */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected int native_setup(Object visualizer, int session, int[] id, android.os.Parcel attribution) {
        return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? Visualizer.SUCCESS : Visualizer.ERROR_NO_INIT;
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
