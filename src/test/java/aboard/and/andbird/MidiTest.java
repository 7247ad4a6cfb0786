/*
 * Plays MIDI songs on the main screen and checks what the player builds from them: the progress
 * dialog shown while the event list loads, the piano and bar views, karaoke highlighting and LRC
 * lyric lines. It also checks event-index lookup after seeks, the skipping of unplayable files,
 * repeat, and switching to and from an MP3. The label fields are read as current line
 * (LyricsLabel2), previous line (LyricsLabel1) and next line (LyricsLabel3). Tests that change the
 * duration property clear it in finally.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** MIDI: the event list behind its progress dialog, piano, bars, karaoke and seeking. */
public class MidiTest extends AppTestBase {

    /** The text of the lyric line that LyricsColor3 marks, or "" when none is marked. */
    private String highlighted() {
        CharSequence text = bird.LyricsLabel2.getText();
        if (!(text instanceof Spanned)) {
            return "";
        }
        Spanned s = (Spanned) text;
        // The loop returns the text under the first span it finds, so only one marked stretch is
        // reported.
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
        }
        return "";
    }

    @Test
    public void midiLoadsBehindItsDialogAndPlaysWithPianoBarsAndKaraoke() throws Exception {
        start("song.mid");
        step("click:btnPlay");
        boolean shown = false;
        // Any ProgressDialog among the dialogs shown so far shows that the event list was loaded
        // behind one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d instanceof ProgressDialog;
        }
        assertTrue(shown);
        assertTrue(waitUntil(() -> "Hello".equals(highlighted()), 2000));
        assertEquals(1, bird.PlayType);
        assertTrue(bird.mp.isPlaying());
        // The test song yields 20 event items; its first piano note is 60, a later one is 67, and
        // the first two bars have a height.
        assertEquals(20, bird.items.size());
        assertEquals(60, bird.pw.notes[0]);
        assertTrue(bird.vw.heights[0] > 0 && bird.vw.heights[1] > 0);
        assertTrue(waitUntil(() -> "World".equals(highlighted()), 2000));
        // The label keeps the whole lyric, HelloWorld, while the highlight moves from Hello to
        // World.
        assertEquals("HelloWorld", bird.LyricsLabel2.getText().toString());
        assertTrue(waitUntil(() -> bird.pw.notes[0] == 67, 1000));
    }

    @Test
    public void lrcLinesShowAtTheirTimes() throws Exception {
        start("lrcsong.mid", "lrcsong.lrc");
        step("click:btnPlay");
        assertTrue(waitUntil(() -> "First line".equals(bird.LyricsLabel2.getText().toString()), 2000));
        assertEquals("Second line", bird.LyricsLabel3.getText().toString());
        // "First line" is current and "Second line" is next before 1200 ms; from 1200 ms "Second
        // line" is current and "First line" becomes the previous line.
        assertTrue(bird.mp.getCurrentPosition() < 1200);
        assertTrue(waitUntil(() -> "Second line".equals(bird.LyricsLabel2.getText().toString()), 2000));
        assertEquals("First line", bird.LyricsLabel1.getText().toString());
        assertTrue(bird.mp.getCurrentPosition() >= 1200);
    }

    @Test
    public void lrcLinesWithSeveralTagsInAnyOrderShowAtEachTime() throws Exception {
        String dir = Launch.media("lrcsong.mid>a.mid");
        // One line carries two tags, given out of order, and the parser must list the times
        // sorted: 300, 800, 1200.
        Files.write(new File(dir, "a.lrc").toPath(), "[00:01.20][00:00.30]Chorus\n[00:00.80]Verse\n".getBytes());
        bird = (AndBird) host.open(AndBird.class, dir, null);
        step("click:btnPlay");
        assertEquals(java.util.Arrays.asList(300L, 800L, 1200L), bird.mLyricsParser.times);
        assertTrue(waitUntil(() -> "Verse".equals(bird.LyricsLabel2.getText().toString()), 2000));
        // At 800 ms Verse is current, and Chorus is both the previous line (300) and the next line
        // (1200).
        assertEquals("Chorus", bird.LyricsLabel1.getText().toString());
        assertEquals("Chorus", bird.LyricsLabel3.getText().toString());
    }

    @Test
    public void aSeekResyncsTheEventList() throws Exception {
        start("song.mid");
        step("click:btnPlay", "wait:300");
        step("click:btnForward");
        // After a forward seek, count must equal the index that getEventIndex gives for the new
        // position.
        assertEquals(bird.getEventIndex(bird.mp.getCurrentPosition()), bird.count);
        assertTrue(bird.count >= 18);
        step("click:btnBackward");
        assertTrue(bird.count < 4);
        // For each item's clock t, getEventIndex must return the last item whose clock is not
        // after t: its own clock is <= t, and the next item's clock, if there is one, is > t.
        for (int i = 0; i < bird.items.size(); i++) {
            int t = AndBird.atoi(((EventItem) bird.items.get(i)).clock);
            int found = bird.getEventIndex(t);
            assertTrue(AndBird.atoi(((EventItem) bird.items.get(found)).clock) <= t);
            assertTrue(found == bird.items.size() - 1 || t < AndBird.atoi(((EventItem) bird.items.get(found + 1)).clock));
        }
    }

    @Test
    public void aTooLargeOrNonMidiFilePlaysNothingAndTheNextStillPlays() throws Exception {
        String dir = Launch.media("song.mid>c.mid");
        try (RandomAccessFile big = new RandomAccessFile(new File(dir, "a.mid"), "rw")) {
            big.write(Files.readAllBytes(new File(dir, "c.mid").toPath()));
            // Padding a.mid to 600001 bytes and writing text into b.mid leaves two files that each
            // leave PlayState at 0; only c.mid, the third, plays.
            big.setLength(600001);
        }
        Files.write(new File(dir, "b.mid").toPath(), "not a MIDI file".getBytes());
        bird = (AndBird) host.open(AndBird.class, dir, null);
        step("click:btnPlay");
        assertEquals(0, bird.PlayState);
        step("click:btnNext");
        assertEquals(0, bird.PlayState);
        step("click:btnNext", "wait:300");
        assertEquals(2, bird.PlayState);
        assertTrue(bird.mp.isPlaying());
    }

    @Test
    public void nextFromOneMidiToAnotherPlaysTheSecondWithItsOwnLines() throws Exception {
        start("song.mid>a.mid", "lrcsong.mid>b.mid", "lrcsong.lrc>b.lrc");
        // Moving from one MIDI to another must load the second song's own LRC lines.
        step("click:btnPlay", "wait:300", "click:btnNext");
        assertTrue(waitUntil(() -> "First line".equals(bird.LyricsLabel2.getText().toString()), 2000));
        assertEquals(2, bird.PlayState);
        assertTrue(bird.mp.isPlaying());
    }

    @Test
    public void aMidiThatEndsWithRepeatOnStartsAgain() throws Exception {
        System.setProperty("duration", "1000");
        try {
            start("song.mid");
            step("click:btnRepeat", "click:btnPlay");
            // With repeat on and a 1000 ms song, the position must first pass 700 ms and then
            // return below 300 ms while playing.
            assertTrue(waitUntil(() -> bird.mp.getCurrentPosition() > 700, 2000));
            assertTrue(waitUntil(() -> bird.PlayState == 2 && bird.mp.isPlaying() && bird.mp.getCurrentPosition() < 300, 2000));
        } finally {
            System.clearProperty("duration");
        }
    }

    @Test
    public void aMidiAfterAnMp3Plays() throws Exception {
        start("song.mid>a.mid", "song.mp3>b.mp3");
        step("click:btnPlay", "wait:300", "click:btnNext");
        assertTrue(waitUntil(() -> bird.PlayType == 2 && bird.mp.isPlaying(), 2000));
        // With two songs, next from the MP3 wraps back to the MIDI, which must play again with its
        // karaoke text rebuilt as HelloWorld.
        step("click:btnNext");
        assertTrue(waitUntil(() -> bird.PlayType == 1 && bird.PlayState == 2 && "HelloWorld".equals(bird.LyricsLabel2.getText().toString()), 2000));
    }
}
