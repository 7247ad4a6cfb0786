/*
 * Drives the player's main screen through scripted steps and checks its fields, saved preferences,
 * dialogs and files after each one. Each test calls start with media names, where a
 * "source>target" pair puts a bundled song into the folder under the target name, and then feeds
 * step commands such as click, touch, menu, button, wait and restart from the base class. Values
 * in PlayState and PlayType are read by number: the tests expect 0 before anything plays, 2 while
 * playing and 3 when paused. PlayType is 1 for MIDI and 2 for an MP3. A test that changes a system
 * property or a shadow's static field restores it in finally, so later tests start from the usual
 * setup. Files under SET_PATH outlive a single test, so the tests that create them delete them
 * again.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.SeekBar;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: transport, modes, equalizer, presets, skins, timer, recording. */
public class MainScreenTest extends AppTestBase {
    /**
     * Folder where presets, user skins and recordings are written and looked for; tests delete
     * what they create there, because it is shared across tests.
     */
    static final File SET_PATH = new File("/storage/emulated/0/Download/aboard/andbird");

    @Test
    public void theScreenOpensWithThePlaylistOfTheMediaFolder() throws Exception {
        // Three files go in but only the two songs are listed, so the .lrc file is not a playlist
        // entry; a.mod comes first although it was given second.
        start("song.mid>b.mid", "song.mod>a.mod", "lrcsong.lrc");
        assertEquals(2, bird.songsList.size());
        assertTrue(((String) ((java.util.Map) bird.songsList.get(0)).get("songPath")).endsWith("/a.mod"));
        assertEquals(0, bird.PlayState);
    }

    @Test
    public void playPausesAndResumes() throws Exception {
        start("song.mp3");
        // The wait gives playback time to begin before isPlaying is checked; the next two clicks
        // show that pause gives PlayState 3 and resume gives 2.
        step("click:btnPlay", "wait:300");
        assertTrue(bird.mp.isPlaying());
        step("click:btnPlay");
        assertFalse(bird.mp.isPlaying());
        assertEquals(3, bird.PlayState);
        step("click:btnPlay");
        assertTrue(bird.mp.isPlaying());
        assertEquals(2, bird.PlayState);
    }

    @Test
    public void withTheMicrophoneDeniedSongsPlayWithoutTheGraph() throws Exception {
        start("song.mid>a.mid", "song.mp3>b.mp3", "song.mod>c.mod");
        // Permission is denied after the screen opens but before play, so the first song must
        // start without creating the visualizer, which stays null.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        step("click:btnPlay", "wait:300");
        assertEquals(2, bird.PlayState);
        assertEquals(null, bird.mVisualizer);
        step("click:btnNext", "wait:400");
        assertTrue(bird.PlayType == 2 && bird.mp.isPlaying());
        step("click:btnNext", "wait:300");
        // The third song, a module, still has to produce output above the threshold as measured by
        // pcm, so the missing microphone affects only the graph.
        assertTrue(pcm(bird.audio_mod)[1] > 1000);
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        start("song.mod>a.mod", "song.s3m>b.s3m");
        // Previous from index 0 wraps to the last index, 1; next from 1 wraps back to 0, and the
        // title names the format of the song that is current.
        step("click:btnPlay", "click:btnPrevious");
        assertEquals(1, bird.currentSongIndex);
        assertTrue(bird.getTitle().toString().contains("S3M"));
        step("click:btnNext");
        assertEquals(0, bird.currentSongIndex);
        assertTrue(bird.getTitle().toString().contains("MOD"));
    }

    @Test
    public void repeatAndShuffleExcludeEachOtherAndAreKept() throws Exception {
        start("song.mod");
        step("click:btnRepeat");
        assertTrue(bird.isRepeat);
        // Turning on shuffle clears repeat, and the restart proves that both flags are restored
        // from storage rather than reset.
        step("click:btnShuffle");
        assertTrue(bird.isShuffle);
        assertFalse(bird.isRepeat);
        step("restart");
        assertTrue(bird.isShuffle);
        assertFalse(bird.isRepeat);
    }

    @Test
    public void seekButtonsAndTheSeekBarMoveTheSong() throws Exception {
        start("song.mp3");
        step("click:btnPlay", "wait:300");
        int at = bird.mp.getCurrentPosition();
        step("click:btnForward");
        // Forward moves at least 5000 ms past the earlier position; backward must then land less
        // than 1000 ms past it.
        assertTrue(bird.mp.getCurrentPosition() >= at + 5000);
        step("click:btnBackward");
        assertTrue(bird.mp.getCurrentPosition() < at + 1000);
        bird.songProgressBar.setProgress(50);
        // Calling onStopTrackingTouch directly stands in for the end of a drag; a progress of 50
        // must seek to 15000 ms, within 100 ms.
        bird.onStopTrackingTouch(bird.songProgressBar);
        host.settle();
        assertEquals(15000, bird.mp.getCurrentPosition(), 100);
    }

    @Test
    public void theNextSongStartsWhenOneEnds() throws Exception {
        // The duration property is set to 1000 so the first song ends within the three-second
        // wait; finally clears it, so other tests keep their usual length.
        System.setProperty("duration", "1000");
        try {
            start("song.mp3>a.mp3", "song.mp3>b.mp3");
            step("click:btnPlay");
            assertTrue(waitUntil(() -> bird.currentSongIndex == 1, 3000));
            assertTrue(bird.getTitle().toString().endsWith(" b"));
            assertTrue(bird.mp.isPlaying());
        } finally {
            System.clearProperty("duration");
        }
    }

    @Test
    public void theDialsSetTheBandsAndAreKept() throws Exception {
        start("song.mod");
        CircleSeekBar dial = (CircleSeekBar) bird.findViewById(R.id.bar2);
        float w = dial.getWidth(), h = dial.getHeight();
        assertTrue(w > 0);
        // Touching the right edge at half height must give band 1 a level of -750. Touching the
        // bottom centre gives 0, and touching the left edge at half height gives +750.
        step("touch:bar2=" + w + "," + h / 2);
        assertEquals(-750, bird.mEqualizer.getBandLevel((short) 1));
        step("touch:bar2=" + w / 2 + "," + h);
        assertEquals(0, bird.mEqualizer.getBandLevel((short) 1));
        step("touch:bar2=0," + h / 2);
        // The report lists all five levels, and band 1 is saved under the key effect2, so the keys
        // count from one.
        assertTrue(host.report("").contains("equalizer: 0 750 0 0 0"));
        assertEquals(750, Prefs.getInt(bird, "effect2"));
        step("restart");
        assertEquals(750, bird.mEqualizer.getBandLevel((short) 1));
    }

    @Test
    public void theEqualizerWorksOnThePlayingSongAndADeviceWithMoreBandsShowsItsLastFive() throws Exception {
        // With a six-band device, the fifth dial (bars[4]) drives band 5, so the dials cover the
        // last five bands; finally puts the band count back to 5.
        ShadowDeviceEqualizer.bands = 6;
        try {
            start("song.mid>a.mid", "song.mp3>b.mp3");
            step("click:btnPlay", "wait:300");
            // The equalizer is attached to the player's audio session, and after switching to the
            // MP3 it must follow that player's session.
            assertEquals(bird.mp.getAudioSessionId(), ((ShadowDeviceEqualizer) Shadow.extract(bird.mEqualizer)).session);
            assertEquals(0, bird.Eq);
            step("touch:bar5=0," + bird.bars[4].getHeight() / 2);
            assertEquals(750, bird.mEqualizer.getBandLevel((short) 5));
            step("click:btnNext", "wait:400");
            assertEquals(2, bird.PlayType);
            assertEquals(bird.mp.getAudioSessionId(), ((ShadowDeviceEqualizer) Shadow.extract(bird.mEqualizer)).session);
        } finally {
            ShadowDeviceEqualizer.bands = 5;
        }
    }

    @Test
    public void basePresetListsTheDevicePresetsAndAppliesOne() throws Exception {
        start("song.mod");
        step("menu:Base Preset");
        AlertDialog d = (AlertDialog) host.dialog();
        // The list shows the device's preset names, with "Rock" at position 1; applying it sets
        // band 0 to 500 and stores band 2 (key effect3) as -100.
        assertEquals("Rock", d.getListView().getItemAtPosition(1));
        step("item:1", "button:OK");
        assertEquals(500, bird.mEqualizer.getBandLevel((short) 0));
        assertEquals(-100, Prefs.getInt(bird, "effect3"));
    }

    @Test
    public void presetsAreSavedWithAnOverwritePromptLoadedAndDeleted() throws Exception {
        File preset = new File(SET_PATH, "mine.set");
        // Deleted first, because an earlier run could have left it in the shared folder.
        preset.delete();
        start("song.mod");
        bird.Effect[0] = 400;
        // A name longer than 14 characters is cut to its first 14, "mine-and-more-", so mine.set
        // is not created.
        step("menu:Save Preset", "text:=mine-and-more-than-14", "button:Ok");
        assertFalse(preset.exists());
        assertTrue(new File(SET_PATH, "mine-and-more-.set").delete());
        step("menu:Save Preset", "text:=mine", "button:Ok");
        // A preset file holds the five band levels, one per line, in band order.
        assertEquals("400\n0\n0\n0\n0\n", new String(java.nio.file.Files.readAllBytes(preset.toPath())));
        bird.Effect[0] = 200;
        step("menu:Save Preset", "text:=mine", "button:Ok");
        // Saving again under an existing name asks "Overwrite?", and Ok replaces the first line
        // with the new level, 200.
        assertEquals("Overwrite?", shadowOf((AlertDialog) host.dialog()).getMessage());
        step("button:Ok");
        assertTrue(new String(java.nio.file.Files.readAllBytes(preset.toPath())).startsWith("200\n"));
        bird.Effect[0] = 0;
        // Loading applies the file both to Effect and to the device equalizer; the Delete button
        // in the same dialog removes the file.
        step("menu:Load Preset", "menu:mine.set", "button:OK");
        assertEquals(200, bird.Effect[0]);
        assertEquals(200, bird.mEqualizer.getBandLevel((short) 0));
        step("menu:Load Preset", "menu:mine.set", "button:Delete");
        assertFalse(preset.exists());
    }

    @Test
    public void settingLockStopsTheDialsAndTheGraphTaps() throws Exception {
        start("song.mod");
        // The lock is toggled by the same menu item and stored under lockmode. While it is on,
        // neither a dial touch nor a graph tap changes anything.
        step("menu:Setting Lock");
        assertEquals(1, bird.LockMode);
        assertEquals(1, Prefs.getInt(bird, "lockmode"));
        step("touch:bar1=0,20", "touch:GraphBoard=100,10");
        assertEquals(0, bird.mEqualizer.getBandLevel((short) 0));
        assertEquals(0, bird.GraphMode2);
        step("menu:Setting Lock", "touch:GraphBoard=100,10");
        assertEquals(1, bird.GraphMode2);
    }

    @Test
    public void theGraphAreaCyclesModesChangesVolumeAndShowsTheVolumePanel() throws Exception {
        start("song.mod");
        AudioManager audio = (AudioManager) bird.getSystemService(Context.AUDIO_SERVICE);
        // Two taps move the graph from mode 0 to mode 2, which is stored under graphmode2.
        step("click:btnPlay", "touch:GraphBoard=100,10", "touch:GraphBoard=100,10");
        assertEquals(2, bird.GraphMode2);
        assertEquals(2, Prefs.getInt(bird, "graphmode2"));
        assertTrue(waitUntil(() -> { // mode 2 draws the live waveform
            // The waveform field is read by reflection; a sample that differs from the first one
            // shows that live data arrived rather than a flat buffer.
            byte[] w = org.robolectric.util.ReflectionHelpers.getField(bird.mVisualizerView, "waveform");
            return w != null && java.util.stream.IntStream.range(0, w.length).anyMatch(i -> w[i] != w[0]);
        }, 1000));
        // A third tap goes back to mode 0, so the modes run 0, 1, 2.
        step("touch:GraphBoard=100,10");
        assertEquals(0, bird.GraphMode2);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A rightward move from x 100 to 200 raises the music volume by one step and shows the
        // volume panel; the leftward move lowers it back.
        step("touch:GraphBoard=100,10,200,10");
        assertTrue(host.report("").contains("volume: " + (volume + 1) + " (volume panel shown)"));
        step("touch:GraphBoard=200,10,100,10");
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.report("");
        // A touch that does not move, given the extra 1000 argument, shows the panel without
        // changing the volume.
        step("touch:GraphBoard=100,10,100,10,1000");
        assertTrue(host.report("").contains("volume: " + volume + " (volume panel shown)"));
    }

    @Test
    public void lyricSettingsAreSavedKeptAndTheirLabelsResetTheColours() throws Exception {
        start("song.mod");
        // The menu title carries the current charset, euc-kr. The dialog sets UTF-8, colour 1 to
        // rgb(10,20,30) and font size 5, and tapping the Color3_T label resets colour 3 to cyan.
        step("menu:Setting Lyrics: euc-kr", "text:dlgName=UTF-8", "text:Color1_R=10", "text:Color1_G=20",
                "text:Color1_B=30", "text:FontSize=5", "click:Color3_T", "button:Save");
        assertEquals("UTF-8", ((AndSong) bird.getApplication()).charset);
        assertEquals(Color.rgb(10, 20, 30), bird.LyricsColor1);
        assertEquals(Color.CYAN, bird.LyricsColor3);
        step("restart");
        assertEquals("UTF-8", ((AndSong) bird.getApplication()).charset);
        assertEquals(Color.rgb(10, 20, 30), Prefs.getInt(bird, "color1"));
        assertEquals(5, bird.mFontSize);
        // After the restart the menu shows UTF-8. Tapping the Color1_T label resets colour 1 to
        // white.
        step("menu:Setting Lyrics: UTF-8", "click:Color1_T", "button:Save");
        assertEquals(Color.WHITE, bird.LyricsColor1);
    }

    @Test
    public void aUserSkinGoesOnTheChosenAreaAndNoneBringsTheBuiltInOneBack() throws Exception {
        File skin = new File(SET_PATH, "zz-skin.png");
        SET_PATH.mkdirs();
        // The skin image is copied into the shared folder and deleted in finally, even if an
        // assertion fails.
        java.nio.file.Files.copy(getClass().getResourceAsStream("/media/skin.png"), skin.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try {
            start("song.mod");
            // Spinner entry 1 chooses the Trackbar area. The 6-pixel-wide user bitmap replaces the
            // 32-pixel built-in one, and its name is stored under skin1.
            step("menu:User Skin", "pick:spinner_skin=1", "menu:zz-skin.png", "button:OK");
            android.view.View area = bird.findViewById(R.id.Trackbar);
            assertEquals(6, ((android.graphics.drawable.BitmapDrawable) area.getBackground()).getBitmap().getWidth());
            assertEquals("zz-skin.png", Prefs.getString(bird, "skin1"));
            // None restores the built-in bitmap and removes the skin1 value.
            step("menu:User Skin", "pick:spinner_skin=1", "menu:zz-skin.png", "button:None");
            assertEquals(32, ((android.graphics.drawable.BitmapDrawable) area.getBackground()).getBitmap().getWidth());
            assertEquals(null, Prefs.getString(bird, "skin1"));
        } finally {
            skin.delete();
        }
    }

    @Test
    public void theSleepTimerShowsItsTimeAndCancelClearsIt() throws Exception {
        start("song.mod");
        // A set timer puts its time into the title and sets Timer to 1; Cancel sets it back to 0
        // and restores the plain title.
        step("menu:Sleep Timer", "time:23:59", "button:Ok");
        assertEquals("AndBird 23:59 - Music Player", bird.getTitle().toString());
        assertEquals(1, bird.Timer);
        step("menu:Sleep Timer", "button:Cancel");
        assertEquals(0, bird.Timer);
        assertEquals("AndBird - Music Player", bird.getTitle().toString());
    }

    @Test
    public void theSleepTimerEndsTheAppAtItsTime() throws Exception {
        start("song.mod");
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.MINUTE, 1);
        // The time is formatted as HH:mm, one minute ahead of now.
        step("menu:Sleep Timer", String.format("time:%02d:%02d", at.get(java.util.Calendar.HOUR_OF_DAY),
                at.get(java.util.Calendar.MINUTE)), "button:Ok");
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 100);
        // The real sleep lasts until 100 ms past the start of the chosen minute, because the wall
        // clock has to reach it. Idling the main looper for 61 seconds then lets any pending
        // scheduled work run.
        Thread.sleep(Math.max(0, at.getTimeInMillis() - System.currentTimeMillis()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        host.settle();
        assertTrue(host.screens.isEmpty());
        assertTrue(host.report("").contains("process ended"));
    }

    @Test
    public void aLongPressOnTheTotalTimeRecordsAndATapPlaysTheRecording() throws Exception {
        start("song.mod");
        // A long press toggles recording; the label turns red while recording and cyan when
        // stopped, and the file name starts with Andbird-Record-.
        step("longclick:songTotalDurationLabel");
        assertTrue(bird.IsRecoring);
        assertEquals(Color.RED, bird.songTotalDurationLabel.getCurrentTextColor());
        File recording = new File(bird.RECORDED_FILE);
        assertTrue(recording.getName().startsWith("Andbird-Record-"));
        step("longclick:songTotalDurationLabel");
        assertFalse(bird.IsRecoring);
        assertEquals(Color.CYAN, bird.songTotalDurationLabel.getCurrentTextColor());
        assertTrue(recording.exists());
        // A tap on the same label plays the recording as a song, with its file name in the title.
        step("click:songTotalDurationLabel", "wait:300");
        assertEquals(2, bird.PlayState);
        assertTrue(bird.mp.isPlaying());
        assertTrue(bird.getTitle().toString().contains(recording.getName()));
        recording.delete();
        recordsAgainAfterAFailedStart("longclick:songTotalDurationLabel");
    }

    /** A start that fails (the folder is gone) shows no recording, and the next one records. */
    private void recordsAgainAfterAFailedStart(String toggle) throws Exception {
        // Moving the folder away makes starting a recording fail. The finally moves it back even
        // when the step throws, so the later steps and other tests still have the folder.
        File away = new File(SET_PATH.getPath() + ".away");
        assertTrue(SET_PATH.renameTo(away));
        try {
            step(toggle);
        } finally {
            assertTrue(away.renameTo(SET_PATH));
        }
        assertFalse(bird.IsRecoring);
        assertEquals(Color.CYAN, bird.songTotalDurationLabel.getCurrentTextColor());
        step(toggle);
        assertTrue(bird.IsRecoring);
        step(toggle);
        assertFalse(bird.IsRecoring);
        // The toggle after the failure must work normally, and the file it left behind is deleted.
        assertTrue(new File(bird.RECORDED_FILE).delete());
    }

    @Test
    public void aTapOnTheCurrentTimeRecordsToTheFixedFile() throws Exception {
        File fixed = new File(SET_PATH, "Andbird-Record.mp3");
        // Deleting the fixed file first means the later successful delete proves that this run
        // created it.
        fixed.delete();
        start("song.mod");
        step("click:songCurrentDurationLabel");
        assertTrue(bird.IsRecoring);
        step("click:songCurrentDurationLabel");
        assertFalse(bird.IsRecoring);
        assertTrue(fixed.delete());
        recordsAgainAfterAFailedStart("click:songCurrentDurationLabel");
    }

    @Test
    public void aLongPressOnThePlaylistButtonListensAndPlaysTheSpokenSong() throws Exception {
        start("song.mod>apple.mod", "song.s3m>banana.s3m");
        // A long press starts listening: Recog_stat becomes 1 and the button stays disabled until
        // a result comes back. "banana" selects banana.s3m and plays it.
        step("longclick:btnPlaylist");
        assertEquals(1, bird.Recog_stat);
        assertFalse(bird.btnPlaylist.isEnabled());
        step("say:banana", "wait:200");
        assertTrue(bird.btnPlaylist.isEnabled());
        assertTrue(bird.getTitle().toString().contains("S3M Test Song"));
        assertEquals(2, bird.PlayState);
    }

    @Test
    public void backAsksExitAndOkCloses() throws Exception {
        start("song.mod");
        step("back");
        // Back asks "Exit?". Ok closes every screen and kills the process.
        assertEquals("Exit?", shadowOf((AlertDialog) host.dialog()).getMessage());
        step("button:Ok");
        assertTrue(host.screens.isEmpty());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
