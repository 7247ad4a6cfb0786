package aboard.and.andbird;

import android.media.AudioTrack;
import java.util.Map;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app through the host that the start command uses, and closes it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final Launch host = new Launch();
    AndBird bird;

    AndBird start(String... media) throws Exception {
        bird = (AndBird) host.open(AndBird.class, Launch.media(media), null);
        return bird;
    }

    void step(String... steps) throws Exception {
        for (String s : steps) {
            host.step(s);
        }
        if (!host.screens.isEmpty() && host.front() instanceof AndBird) {
            bird = (AndBird) host.front(); // a restart brings a new main screen
        }
    }

    /** Runs the app until the condition holds, at most this long; tells whether it held. */
    boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
            host.waitFor(20);
        }
        return condition.getAsBoolean();
    }

    /** Bytes and peak written to this track since the last call. */
    static long[] pcm(Map<AudioTrack, long[]> written, AudioTrack track) {
        long[] w = written.get(track);
        return w == null ? new long[2] : w;
    }

    static long[] pcm(AudioTrack track) {
        return pcm(ShadowPacedAudioTrack.take(), track);
    }

    /** The seconds a "MM:SS" time label shows. */
    int seconds(int id) {
        String[] mmss = label(id).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    String label(int id) {
        return ((android.widget.TextView) host.front().findViewById(id)).getText().toString();
    }

    @After
    public void close() {
        host.close();
    }
}
