/*
 * Drives the main screen with bundled tracker files through helpers from AppTestBase. Each test
 * loads files with start, runs button and wait steps, then asserts on the activity's PlayType and
 * PlayState, the latest toast, the title, the first lyric line, the duration labels and the two
 * figures pcm returns for audio_mod. The MOD and S3M tests expect PlayType 6, and the XM that
 * follows the S3M expects 7. Two tests check that a file that fails to load leaves PlayState at 0,
 * while moving on with btnNext brings it to 2 with output.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MOD, S3M, XM and OctaMED modules through MusicDecoder on the main screen. */
public class TrackerModulesTest extends AppTestBase {

    @Test
    public void modPlaysWithItsFormatTitleSubsongAndSeek() throws Exception {
        start("song.mod");
        step("click:btnPlay", "wait:400");
        assertEquals(6, bird.PlayType);
        assertEquals("formatpt", ShadowToast.getTextOfLatestToast());
        assertTrue(bird.getTitle().toString().contains("MOD Test Song"));
        assertEquals("[00] -          MOD Test Song", bird.LyricsArray.get(0));
        assertEquals("00:11", label(R.id.songTotalDurationLabel));
        // Most tests require only the second of the two figures to pass 1000; this one also
        // requires the first to be positive.
        long[] stereo = pcm(bird.audio_mod);
        assertTrue(stereo[0] > 0 && stereo[1] > 1000);
        // The total label reads "00:11", so after btnForward the current position must be at least
        // 10 of those 11 seconds.
        step("click:btnForward", "wait:200");
        assertTrue(seconds(R.id.songCurrentDurationLabel) >= 10);
    }

    @Test
    public void s3mPlaysToItsEndAndTheXmAfterIt() throws Exception {
        start("song.s3m>a.s3m", "song.xm>b.xm");
        step("click:btnPlay", "wait:300");
        assertEquals(6, bird.PlayType);
        assertTrue(bird.getTitle().toString().contains("S3M Test Song"));
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
        step("click:btnForward");
        // The switch to the XM is awaited by polling PlayType with a limit of 4000, rather than by
        // a fixed wait.
        assertTrue(waitUntil(() -> bird.PlayType == 7, 4000));
        assertTrue(bird.getTitle().toString().contains("XM Test Song"));
        step("wait:300");
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
    }

    @Test
    public void octaMedModulePlays() throws Exception {
        start("octamed.mod");
        step("click:btnPlay", "wait:300");
        assertEquals("formatMED/OctaMed (MMD0)", ShadowToast.getTextOfLatestToast());
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
    }

    @Test
    public void aModThatIsNoModulePlaysNothing() throws Exception {
        start("broken.mod", "song.mod");
        step("click:btnPlay");
        assertEquals(0, bird.PlayState);
        step("click:btnNext", "wait:300");
        assertEquals(2, bird.PlayState);
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
    }

    @Test
    public void aModGoneFromStoragePlaysNothingAndTheNextStillPlays() throws Exception {
        start("song.mod>a.mod", "song.mod>b.mod");
        // The first entry's file is deleted after start has listed it, so the list still names a
        // path that no longer exists when Play is pressed.
        assertTrue(new java.io.File((String) ((java.util.Map) bird.songsList.get(0)).get("songPath")).delete());
        step("click:btnPlay");
        assertEquals(0, bird.PlayState);
        step("click:btnNext", "wait:300");
        assertEquals(2, bird.PlayState);
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
    }
}
