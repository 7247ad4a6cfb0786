/*
 * Reacts to a tap in the directory list. Folder entries (type 0) move into that folder, or up to
 * the parent for "..". File entries (positive type) are added to the application's song list, and
 * the playlist is rebuilt from it. Navigation keeps TabManager.currentDir an absolute path ending
 * in "/", because child paths are built by appending a name to it. An unreadable target shows
 * "folder error." and leaves currentDir unchanged.
 */
package aboard.and.andbird;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

class FileListClickListener implements AdapterView.OnItemClickListener {
    final TabManager tabManager;
    private final AlertDialog.Builder dialogBuilder;

    FileListClickListener(final TabManager tabManager,
            final AlertDialog.Builder dialogBuilder) {
        this.tabManager = tabManager;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // The tapped position indexes directoryEntries, so that list must be in the same order as
        // the rows shown.
        final DirEntry dirEntry = (DirEntry) this.tabManager.directoryEntries.get(position);
        // Entries with a negative type match neither branch, so the tap is ignored.
        if (dirEntry.getType() == 0) {
            if (dirEntry.getName().equals("..")) {
                // At the root "/", the ".." entry does nothing.
                if (!this.tabManager.currentDir.equals("/")) {
                    final File cd = new File(this.tabManager.currentDir);
                    // File ignores the trailing slash, so "/mnt/sdcard/" has the parent "/mnt",
                    // which is stored below as "/mnt/".
                    final File pd = new File(cd.getParent());
                    if ((pd.isDirectory()) && (pd.canRead()) ) {
                        this.tabManager.currentDir = pd.getAbsolutePath().toString();
                        // getAbsolutePath returns no trailing slash except for "/", so one is
                        // added back to keep the invariant.
                        if(!this.tabManager.currentDir.endsWith("/")){
                         this.tabManager.currentDir += "/";
                        }

                        this.tabManager.loadDirectory( this.tabManager.currentDir );
                    } else {
                        dialogBuilder.setMessage("folder error.").show();
                    }
                }
            } else {
                // Relies on currentDir ending in "/": "/mnt/" plus "sdcard" gives "/mnt/sdcard/".
                final File cd = new File(this.tabManager.currentDir
                        + dirEntry.getName() + "/");
                cd.isDirectory();
                cd.canRead();
                if ((cd.isDirectory()) && (cd.canRead())) {
                    this.tabManager.currentDir = cd.getAbsolutePath().toString();
                    if(!this.tabManager.currentDir.endsWith("/")){
                     this.tabManager.currentDir += "/";
                    }

                    this.tabManager.loadDirectory( this.tabManager.currentDir );

                } else {
                    dialogBuilder.setMessage("folder error.").show();
                }
            }
        } else if (dirEntry.getType() > 0) {
            ((AndSong) this.tabManager.getApplication()).addSong(dirEntry.getName(),
                    this.tabManager.currentDir);
            // The whole song list is fetched again from the application instead of appending only
            // the new song, so the playlist matches the application's list.
            this.tabManager.playlistSongs = ((AndSong) this.tabManager
                    .getApplication()).getSongList();

            // playlistItems is refilled in place rather than replaced, then the adapter is told to
            // redraw.
            this.tabManager.playlistItems.clear();
            for (int i = 0; i < this.tabManager.playlistSongs.size(); i++) {
                final HashMap map = (HashMap) this.tabManager.playlistSongs
                        .get(i);
                this.tabManager.playlistItems.add(map);
            }
            this.tabManager.playlistAdapter.notifyDataSetChanged();
        }
    }
}
