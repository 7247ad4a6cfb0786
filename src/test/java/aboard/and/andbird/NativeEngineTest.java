/*
 * Plays IMS, ROL, IT and MSF files and checks, per format, the PlayType code, the window title,
 * the duration labels, the seek buttons and the PCM recorded by the shadow audio tracks. Two tests
 * check that the next song starts once one ends, and the last one gives the player files it cannot
 * read.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** IMS, ROL, MSF and IT through the native engine (AdPlug and libxmp behind the stand-in). */
public class NativeEngineTest extends AppTestBase {

    @Test
    public void imsPlaysWithTitleTimeAndSeek() throws Exception {
        start("song.ims");
        step("click:btnPlay", "wait:500");
        assertEquals(3, bird.PlayType);
        assertTrue(bird.getTitle().toString().contains("IMS Test Tune"));
        assertEquals("00:11", label(R.id.songTotalDurationLabel));
        // Index 0 is held above 0 and index 1 above 1000, matching the pair of bytes written and
        // peak sample that ShadowPacedAudioTrack keeps per track.
        long[] mono = pcm(bird.audio);
        assertTrue(mono[0] > 0 && mono[1] > 1000);
        step("click:btnForward", "wait:200");
        int at = seconds(R.id.songCurrentDurationLabel);
        // Forward from near the start must land 5 to 7 s in, and Backward must then go back by
        // more than 3 s.
        assertTrue(at >= 5 && at <= 7);
        step("click:btnBackward", "wait:200");
        assertTrue(seconds(R.id.songCurrentDurationLabel) < at - 3);
    }

    @Test
    public void rolPlaysAndTheNextSongStartsAtItsEnd() throws Exception {
        start("song.rol>a.rol", "song.xm>b.xm");
        step("click:btnPlay", "wait:300");
        assertEquals(4, bird.PlayType);
        assertTrue(bird.getTitle().toString().endsWith(": a"));
        assertTrue(pcm(bird.audio)[1] > 1000);
        // Forward twice, with a wait between them, takes the ROL song to its end, so the player
        // moves on by itself to index 1, the XM file.
        step("click:btnForward", "wait:700", "click:btnForward");
        assertTrue(waitUntil(() -> bird.currentSongIndex == 1, 4000));
        assertEquals(7, bird.PlayType);
    }

    @Test
    public void itPlaysWithTitleAndMovingBars() throws Exception {
        start("song.it");
        step("click:btnPlay", "wait:400");
        assertEquals(8, bird.PlayType);
        assertTrue(bird.getTitle().toString().contains("IT Test Song"));
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
        int sum = 0;
        // Summing every bar height tells whether the bars moved at all; all zero would mean flat
        // bars.
        for (int h : bird.vw.heights) {
            sum += h;
        }
        assertTrue(sum > 0);
        step("click:btnForward", "wait:200");
        assertTrue(seconds(R.id.songCurrentDurationLabel) >= 10);
    }

    @Test
    public void msfRunsSilentToItsEnd() throws Exception {
        start("song.msf>a.msf", "song.rol>b.rol");
        step("click:btnPlay", "wait:300");
        assertEquals(13, bird.PlayType);
        long[] mono = pcm(bird.audio);
        assertTrue(mono[0] > 0);
        // MSF writes PCM (byte count above 0) with a peak of 0, so its output is silent, yet it
        // still ends and hands over to the ROL file.
        assertEquals(0, mono[1]);
        step("click:btnForward");
        assertTrue(waitUntil(() -> bird.PlayType == 4, 3000));
    }

    @Test
    public void unreadableFilesPlayNothing() throws Exception {
        String dir = Launch.media();
        // The files carry real extensions but hold plain text, so PlayState must stay 0 after Play
        // and after Next.
        Files.write(new File(dir, "bad.ims").toPath(), "not an AdLib song".getBytes());
        Files.write(new File(dir, "bad.it").toPath(), "not a module".getBytes());
        bird = (AndBird) host.open(AndBird.class, dir, null);
        step("click:btnPlay");
        assertEquals(0, bird.PlayState);
        step("click:btnNext");
        assertEquals(0, bird.PlayState);
    }
}
