/*
 * Loads the song list for the path typed in TabManager's info bar, saves that path to the private
 * file "andbird.dat", and refills the playlist from the loaded list.
 */
package aboard.and.andbird;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

class SaveClickListener implements View.OnClickListener {
    final TabManager tabManager;

    SaveClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final View v) {
        this.tabManager.playlistSongs = ((AndSong) this.tabManager
                .getApplication())
                .loadDirectory(tabManager.infoBar.getText().toString());

        // Any failure while writing is ignored, and the playlist is still refreshed below.
        try {
            final File file = new File("andbird.dat");
            file.delete();

            // MODE_PRIVATE replaces any existing content, so the file holds only the latest path
            // followed by a newline.
            final FileOutputStream fos = tabManager.openFileOutput(
                    "andbird.dat", Context.MODE_PRIVATE);
            fos.write(tabManager.infoBar.getText().toString().getBytes());
            fos.write("\n".getBytes());
            fos.close();

        } catch (final Exception e) {

        }

        // playlistItems is refilled in place from the freshly loaded songs, then the adapter is
        // told to redraw.
        this.tabManager.playlistItems.clear();
        for (int i = 0; i < this.tabManager.playlistSongs.size(); i++) {
            final HashMap map = (HashMap) this.tabManager.playlistSongs
                    .get(i);
            this.tabManager.playlistItems.add(map);
        }
        this.tabManager.playlistAdapter.notifyDataSetChanged();
    }
}
