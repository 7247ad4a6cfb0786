package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** MP3: decode dialog, playback, waveform, cover art and lyrics. */
public class Mp3Test extends AppTestBase {

    private int offset() {
        return ReflectionHelpers.getField(bird, "mOffset");
    }

    private void touch(int action, float x, long downTime, long time) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 10, 0);
        bird.mWaveformView.dispatchTouchEvent(e);
        host.settle();
        e.recycle();
    }

    @Test
    public void mp3LoadsBehindItsDialogPlaysAndItsWaveformFollows() throws Exception {
        start("song.mp3");
        step("click:btnPlay");
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d instanceof ProgressDialog && "Loading ...".equals(org.robolectric.Shadows.shadowOf(d).getTitle());
        }
        assertTrue(shown);
        step("wait:400");
        assertEquals(2, bird.PlayType);
        assertTrue(bird.mp.isPlaying());
        assertTrue(bird.mWaveformView.getFrameCount() > 50);
        int before = ReflectionHelpers.getField(bird.mWaveformView, "playback");
        step("wait:600");
        int after = ReflectionHelpers.getField(bird.mWaveformView, "playback");
        assertTrue(after > before);
    }

    @Test
    public void aDragAFlingAndATapMoveOrSeekTheWaveform() throws Exception {
        start("song.mp3");
        step("click:btnPlay", "wait:300", "click:btnPlay");
        long t = SystemClock.uptimeMillis();
        int start = offset();
        touch(MotionEvent.ACTION_DOWN, 200, t, t);
        touch(MotionEvent.ACTION_MOVE, 150, t, t + 400);
        assertEquals(start + 50, offset());
        touch(MotionEvent.ACTION_UP, 150, t, t + 800);
        int dragged = offset();
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 200, t, t);
        touch(MotionEvent.ACTION_MOVE, 190, t, t + 10);
        touch(MotionEvent.ACTION_UP, 20, t, t + 20);
        assertTrue(offset() != dragged);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, t, t);
        int tapped = bird.mWaveformView.pixelsToMillisecs(100 + offset());
        touch(MotionEvent.ACTION_UP, 100, t, t + 10);
        assertEquals(tapped, bird.mp.getCurrentPosition());
    }

    @Test
    public void inGraphMode1TheCoverArtIsTheGraphBackground() throws Exception {
        Prefs.putInt(RuntimeEnvironment.getApplication(), "graphmode", 1);
        start("song.mp3");
        step("click:btnPlay", "wait:200");
        assertEquals(Color.rgb(220, 30, 30), bird.Bmap.getPixel(0, 0));
    }

    @Test
    public void lyricsComeFromTheLrcBesideItElseFromItsTag() throws Exception {
        start("song.mp3>a.mp3", "lrcsong.lrc>a.lrc", "song.mp3>b.mp3");
        step("click:btnPlay");
        assertTrue(waitUntil(() -> "First line".equals(bird.LyricsLabel2.getText().toString()), 2000));
        step("click:btnNext");
        assertTrue(waitUntil(() -> "Tag line one".equals(bird.LyricsLabel2.getText().toString()), 2000));
        assertEquals("Tag line two", bird.LyricsLabel3.getText().toString());
    }
}
