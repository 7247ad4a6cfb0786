/*
 * Each test starts AndBird on one or more media files, drives it with scripted steps, and checks
 * its state, some of it private fields read by reflection. Together they cover the "Loading ..."
 * progress dialog while an MP3 decodes, then playback and the waveform marker, dragging, flinging
 * and tapping the waveform, cover art as the graph background, and where lyrics come from.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** MP3: decode dialog, playback, waveform, cover art and lyrics. */
public class Mp3Test extends AppTestBase {

    private int offset() {
        return ReflectionHelpers.getField(bird, "mOffset");
    }

    @Test
    public void mp3LoadsBehindItsDialogPlaysAndItsWaveformFollows() throws Exception {
        start("song.mp3");
        step("click:btnPlay");
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The flag is ORed over every shown dialog, so one ProgressDialog titled "Loading ..."
            // passes even if other dialogs were shown as well.
            shown |= d instanceof ProgressDialog && "Loading ...".equals(org.robolectric.Shadows.shadowOf(d).getTitle());
        }
        assertTrue(shown);
        step("wait:400");
        assertEquals(2, bird.PlayType);
        assertTrue(bird.mp.isPlaying());
        assertTrue(bird.mWaveformView.getFrameCount() > 50);
        // The waveform's playback field is read twice, 600 ms apart; the later value must be
        // strictly larger, which proves the marker advances while the song plays.
        int before = ReflectionHelpers.getField(bird.mWaveformView, "playback");
        step("wait:600");
        int after = ReflectionHelpers.getField(bird.mWaveformView, "playback");
        assertTrue(after > before);
    }

    @Test
    public void aDragAFlingAndATapMoveOrSeekTheWaveform() throws Exception {
        start("song.mp3");
        // Play and then pause after 300 ms, so only the touches move the waveform from here on.
        step("click:btnPlay", "wait:300", "click:btnPlay");
        int start = offset();
        // The slow move from x 200 to 150 must grow the offset by exactly 50 pixels, so no fling
        // may add to it.
        step("touch:waveform=200,10,150,10,1500");
        assertEquals(start + 50, offset());
        int dragged = offset();
        // The fast move's fling distance depends on its speed, so only a change of offset is
        // asserted.
        step("touch:waveform=200,10,20,10,20");
        assertTrue(offset() != dragged);
        step("touch:waveform=100,10");
        // Tapping at x 100 should seek to the time under 100 + offset pixels; the label stays
        // "0:00" until playback resumes and then shows the whole seconds of that time.
        int tapped = bird.mWaveformView.pixelsToMillisecs(100 + offset());
        assertEquals(tapped, bird.mp.getCurrentPosition());
        assertEquals("0:00", label(R.id.songCurrentDurationLabel));
        step("click:btnPlay", "wait:100");
        assertEquals(tapped / 1000, seconds(R.id.songCurrentDurationLabel));
        // At least one second keeps the seconds check above from passing trivially at 0.
        assertTrue(tapped >= 1000);
    }

    @Test
    public void inGraphMode1TheCoverArtIsTheGraphBackground() throws Exception {
        // The preference is written before start so the activity sees graph mode 1 when it is
        // created; the test expects the graph's corner pixel to hold the colour of the file's
        // cover art.
        Prefs.putInt(RuntimeEnvironment.getApplication(), "graphmode", 1);
        start("song.mp3");
        step("click:btnPlay", "wait:200");
        assertEquals(Color.rgb(220, 30, 30), bird.Bmap.getPixel(0, 0));
    }

    @Test
    public void lyricsComeFromTheLrcBesideItElseFromItsTag() throws Exception {
        // "name>copy" entries copy a media file under a new name, so a.mp3 has a.lrc beside it and
        // b.mp3 has none; lyrics appear only after loading, hence the polling for up to 2 s.
        start("song.mp3>a.mp3", "lrcsong.lrc>a.lrc", "song.mp3>b.mp3");
        step("click:btnPlay");
        assertTrue(waitUntil(() -> "First line".equals(bird.LyricsLabel2.getText().toString()), 2000));
        step("click:btnNext");
        assertTrue(waitUntil(() -> "Tag line one".equals(bird.LyricsLabel2.getText().toString()), 2000));
        assertEquals("Tag line two", bird.LyricsLabel3.getText().toString());
    }
}
