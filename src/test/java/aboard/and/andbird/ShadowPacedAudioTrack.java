package aboard.and.andbird;

import android.media.AudioTrack;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output: records the PCM written to each AudioTrack (bytes and peak, and the
 * last samples for the Visualizer) and, like a device, blocks each write for as long as its data
 * plays.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;

    /** Per track: bytes written and the highest absolute sample, since the last take(). */
    static final Map<AudioTrack, long[]> written = new LinkedHashMap<>();
    /** The samples of the last write to any track, as the device's output mix. */
    static volatile short[] latest = new short[0];

    static synchronized Map<AudioTrack, long[]> take() {
        Map<AudioTrack, long[]> copy = new LinkedHashMap<>();
        for (Map.Entry<AudioTrack, long[]> e : written.entrySet()) {
            copy.put(e.getKey(), e.getValue().clone());
            e.getValue()[0] = e.getValue()[1] = 0;
        }
        return copy;
    }

    private static synchronized void record(AudioTrack track, long bytes, long peak) {
        long[] w = written.computeIfAbsent(track, t -> new long[2]);
        w[0] += bytes;
        w[1] = Math.max(w[1], peak);
    }

    private void pace(int bytes) {
        long frameBytes = 2L * track.getChannelCount();
        long micros = bytes / frameBytes * 1_000_000L / track.getSampleRate();
        try {
            Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        long peak = 0;
        for (int i = offset; i < offset + size; i++) {
            peak = Math.max(peak, Math.abs(data[i]));
        }
        record(track, 2L * size, peak);
        latest = java.util.Arrays.copyOfRange(data, offset, offset + size);
        pace(2 * size);
        return size;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        long peak = 0;
        short[] samples = new short[size / 2];
        for (int i = offset; i + 1 < offset + size; i += 2) {
            samples[(i - offset) / 2] = (short) ((data[i] & 0xFF) | data[i + 1] << 8);
            peak = Math.max(peak, Math.abs(samples[(i - offset) / 2]));
        }
        record(track, size, peak);
        latest = samples;
        pace(size);
        return size;
    }
}
