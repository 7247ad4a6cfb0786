/*
 * Switches TabManager's current directory to the application's directory path and loads that
 * directory's listing.
 */
package aboard.and.andbird;

import android.view.View;

class AppFolderClickListener implements View.OnClickListener {
    final TabManager tabManager;

    AppFolderClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final View v) {

        // currentDir is set before loading because other handlers build child paths from it.
        tabManager.currentDir = ((AndSong) tabManager.getApplication())
                .getDirectoryPath();

        tabManager.loadDirectory(tabManager.currentDir);
    }
}
