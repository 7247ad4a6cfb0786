/*
 * Opens the playlist screen from AndBird and drives both tabs: the Music Data list with its
 * long-press menu (Clear, Clear All, To RingTone, To Recycle), and the Directory browser with its
 * folder buttons. Each test asserts on rows read through the list adapters, on the shared
 * songsList of the AndBird activity, and on the TabManager's currentDir. Helpers read the front
 * TabManager, the rows of a list, and which tab content is shown.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The playlist screen: Music Data with its long-press menu, and the folder browser. */
public class PlaylistTest extends AppTestBase {

    /**
     * host.front() is cast to TabManager, so any helper that uses it needs the playlist screen in
     * front first.
     */
    private TabManager tabs() {
        return (TabManager) host.front();
    }

    /**
     * Each row is built through adapter.getView, so texts are read without laying out the list;
     * the size is appended after a space only when it is non-empty, giving "z.mp3 (24KB)" but
     * "..".
     */
    private List<String> rows(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.textView1);
            TextView size = row.findViewById(R.id.textView2);
            out.add(name.getText() + (size.getText().length() > 0 ? " " + size.getText() : ""));
        }
        return out;
    }

    /** The tab bar's labels and which of the two tab contents show. */
    private String shown() {
        android.widget.TabWidget bar = tabs().getTabWidget();
        String out = "";
        for (int i = 0; i < bar.getTabCount(); i++) {
            out += ((TextView) bar.getChildTabViewAt(i).findViewById(android.R.id.title)).getText() + "|";
        }
        // For example "Music Data|Directory|true|false" means two tabs with the first content
        // shown and the second hidden.
        return out + tabs().findViewById(R.id.tab1).isShown() + "|" + tabs().findViewById(R.id.tab2).isShown();
    }

    @Test
    public void musicDataListsThePlaylistAndATappedSongPlays() throws Exception {
        start("song.mod>a.mod", "song.s3m>b.s3m");
        step("click:btnPlaylist");
        assertEquals("Music Data|Directory|true|false", shown());
        ListView list = tabs().findViewById(R.id.MidiData);
        assertEquals(2, list.getCount());
        step("tab:1");
        assertEquals("Music Data|Directory|false|true", shown());
        step("tab:0");
        assertEquals("Music Data|Directory|true|false", shown());
        // Row 1 is b.s3m, so tapping it plays the S3M song and makes index 1 current.
        step("item:1", "wait:200");
        assertTrue(bird.getTitle().toString().contains("S3M Test Song"));
        assertEquals(1, bird.currentSongIndex);
    }

    @Test
    public void theLongPressMenuClearsClearsAllAndSetsTheRingtone() throws Exception {
        start("song.mp3>a.mp3", "song.mod>b.mod", "song.s3m>c.s3m");
        // Long-press on a row of the Music Data list opens the "List Menu" dialog.
        step("menu:PlayList", "longitem:1");
        assertEquals("List Menu", shadowOf(host.dialog()).getTitle());
        // Clear removes only the pressed entry (b.mod), leaving 2 of the 3 songs.
        step("menu:Clear");
        assertEquals(2, bird.songsList.size());
        // After the Clear, row 0 is a.mp3 and row 1 is c.s3m: the MP3 becomes the default
        // ringtone, and the S3M is refused with a toast.
        step("longitem:0", "menu:To RingTone");
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(tabs(), RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        step("longitem:1", "menu:To RingTone");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("c.s3m file is not supported"));
        // Clear All empties songsList and the visible list together, whichever row was pressed.
        step("longitem:0", "menu:Clear All");
        assertEquals(0, bird.songsList.size());
        assertEquals(0, ((ListView) tabs().findViewById(R.id.MidiData)).getCount());
    }

    @Test
    public void toRecycleHandsTheFileToTheRecycleAppAndDropsIt() throws Exception {
        // A launcher activity is registered for the recycle package so that To Recycle finds an
        // app to start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("aboard.and.torecycle");
        ResolveInfo recycler = new ResolveInfo();
        recycler.activityInfo = new ActivityInfo();
        recycler.activityInfo.packageName = "aboard.and.torecycle";
        recycler.activityInfo.name = "aboard.and.torecycle.Main";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, recycler);
        start("song.mod>a.mod", "song.s3m>b.s3m");
        // The first song's path is read before the menu removes it, to compare with the "path"
        // extra of the intent.
        String path = (String) ((java.util.Map) bird.songsList.get(0)).get("songPath");
        step("click:btnPlaylist", "longitem:0", "menu:To Recycle");
        Intent sent = shadowOf(tabs()).getNextStartedActivity();
        assertEquals("add", sent.getStringExtra("option"));
        assertEquals(path, sent.getStringExtra("path"));
        // The handed-over file is dropped from the playlist: 2 songs become 1.
        assertEquals(1, bird.songsList.size());
    }

    @Test
    public void theFolderBrowserListsFoldersAndFilesOpensGoesUpAndAddsSongs() throws Exception {
        // lrcsong.lrc is copied into the folder but must not be listed; the expected rows put ".."
        // and folders first, and z.mp3 before a.mod, so files are not in name order.
        String media = Launch.media("song.mod>a.mod", "song.mp3>z.mp3", "lrcsong.lrc");
        new File(media, "sub").mkdir();
        Files.copy(getClass().getResourceAsStream("/media/song.s3m"), new File(media, "sub/c.s3m").toPath());
        bird = (AndBird) host.open(AndBird.class, media, null);
        step("click:btnPlaylist", "tab:1");
        ListView dir = tabs().findViewById(R.id.listView1);
        assertEquals(java.util.Arrays.asList("..", "sub", "z.mp3 (24KB)", "a.mod (2KB)"), rows(dir));
        // Row 1 is "sub"; opening it shows its path with a trailing slash in the info bar.
        step("item:1");
        assertEquals(media + "sub/", ((TextView) tabs().findViewById(R.id.InfoBar)).getText().toString());
        // Inside sub, row 0 is ".." and row 1 is c.s3m; tapping it adds it to the two songs
        // already in the playlist.
        step("item:1");
        assertEquals(3, bird.songsList.size());
        // ".." returns to the media folder; DirPrev then goes to its parent, again ending in "/".
        step("item:0");
        assertEquals(media, tabs().currentDir);
        step("click:DirPrev");
        assertEquals(new File(media).getParent() + "/", tabs().currentDir);
    }

    @Test
    public void theStorageButtonsChangeFolderAndDirPrevReportsAMissingParent() throws Exception {
        start("song.mod");
        // DirSd goes to the shared storage root, a long click on it goes to "Download/../" below
        // it, DirHome goes to the activity's MediaPath, and DirRoot goes to the app's files
        // folder.
        step("click:btnPlaylist", "tab:1", "click:DirSd");
        assertEquals("/storage/emulated/0/", tabs().currentDir);
        step("longclick:DirSd");
        assertTrue(tabs().currentDir.endsWith("/Download/../"));
        step("click:DirHome");
        assertEquals(bird.MediaPath, tabs().currentDir);
        step("click:DirRoot");
        assertEquals("/storage/emulated/0/Android/Data/aboard.and.andbird/files/", tabs().currentDir);
        // The error dialog is checked only when that folder's parent is missing on the machine
        // running the test.
        if (!new File(tabs().currentDir).getParentFile().exists()) {
            step("click:DirPrev");
            assertEquals("folder error.", shadowOf((AlertDialog) host.dialog()).getMessage());
        }
    }

    @Test
    public void dirSelectMakesTheFolderThePlaylistAndTheNextStartUsesIt() throws Exception {
        String media = Launch.media("song.mod>a.mod");
        new File(media, "other").mkdir();
        Files.copy(getClass().getResourceAsStream("/media/song.s3m"), new File(media, "other/x.s3m").toPath());
        Files.copy(getClass().getResourceAsStream("/media/song.xm"), new File(media, "other/y.xm").toPath());
        bird = (AndBird) host.open(AndBird.class, media, null);
        // Row 1 is "other" (row 0 is ".."); DirSelect makes its two songs the playlist and saves
        // the folder in andbird.dat.
        step("click:btnPlaylist", "tab:1", "item:1", "click:DirSelect");
        assertEquals(2, bird.songsList.size());
        // The file holds just the folder path and a newline, and restart reads it back as
        // MediaPath and reloads the same two songs.
        assertEquals(media + "other/\n", new String(Files.readAllBytes(new File(tabs().getFilesDir(), "andbird.dat").toPath())));
        step("restart");
        assertEquals(media + "other/", bird.MediaPath);
        assertEquals(2, bird.songsList.size());
    }
}
