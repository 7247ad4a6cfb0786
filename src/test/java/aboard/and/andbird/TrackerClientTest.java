/*
 * Opens the tracker client's Start activity on a module file and drives PlayerService with
 * Messenger messages. It checks the sound through the peaks that ShadowPacedAudioTrack records,
 * the PLAY, PAUSE and STOP broadcasts in the order sent, and the receivers registered for them.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aboard.and.andbird.tracker.client.PlayerService;
import aboard.and.andbird.tracker.client.Start;
import android.content.Intent;
import android.media.AudioTrack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The standalone tracker player: Start asks PlayerService, through its Messenger, to play. */
public class TrackerClientTest extends AppTestBase {

    /**
     * take() resets the counters, so each call covers only the PCM written since the previous
     * call; the result is the largest peak over all tracks.
     */
    private long peak() {
        long peak = 0;
        for (Map.Entry<AudioTrack, long[]> e : ShadowPacedAudioTrack.take().entrySet()) {
            peak = Math.max(peak, e.getValue()[1]);
        }
        return peak;
    }

    /**
     * The last dot-separated part of each broadcast action, in the order they were sent.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    /**
     * The running PlayerService's private player field, so isPlaying can be called on it by
     * reflection.
     */
    private Object player() {
        return ReflectionHelpers.getField(host.service(PlayerService.class), "player");
    }

    @Test
    public void aModPlaysPausesResumesAndStopsThroughTheServiceMessages() throws Exception {
        // Start is opened with the full file path as its argument.
        host.open(Start.class, null, Launch.media("song.mod") + "song.mod");
        step("wait:300");
        assertTrue(peak() > 1000);
        // The test expects message 2 to pause; the take() that follows drops audio written before
        // the pause took effect, so the next 200 ms must be silent.
        step("msg:2", "wait:200");
        ShadowPacedAudioTrack.take();
        step("wait:200");
        assertEquals(0, peak());
        // Message 3 must bring the sound back and message 4 must stop the player.
        step("msg:3", "wait:300");
        assertTrue(peak() > 1000);
        step("msg:4", "wait:100");
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(player(), "isPlaying"));
        assertEquals(java.util.Arrays.asList("PLAY", "PAUSE", "STOP"), broadcasts());
        // Each of the three actions must resolve first to the receiver class named after it, such
        // as PlayReceiver.
        for (String kind : new String[] {"Play", "Pause", "Stop"}) {
            Intent sent = new Intent("aboard.and.andbird.tracker." + kind.toUpperCase());
            assertEquals(kind + "Receiver", shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent)
                    .get(0).getClass().getSimpleName());
        }
    }

    @Test
    public void aFileNoLoaderTakesPlaysNothing() throws Exception {
        // For a module no loader accepts, nothing is heard and STOP is the only broadcast.
        host.open(Start.class, null, Launch.media("broken.mod") + "broken.mod");
        step("wait:300");
        assertEquals(0, peak());
        assertEquals(java.util.Arrays.asList("STOP"), broadcasts());
    }
}
