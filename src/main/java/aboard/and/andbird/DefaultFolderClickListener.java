/*
 * Moves TabManager to its next storage root and loads that directory's listing. If the root is not
 * a readable directory, it falls back to "/mnt/".
 */
package aboard.and.andbird;

import android.view.View;

import java.io.File;

class DefaultFolderClickListener implements View.OnClickListener {
    final TabManager tabManager;

    DefaultFolderClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final View v) {

        tabManager.currentDir = tabManager.nextStorageRoot();

        final File cd = new File(tabManager.currentDir);

        // A missing path, a path that is not a directory and an unreadable directory all take the
        // fallback.
        if ((!cd.isDirectory()) || (!cd.canRead())) {
            tabManager.currentDir = "/mnt/";
        }

        tabManager.loadDirectory(tabManager.currentDir);
    }
}
