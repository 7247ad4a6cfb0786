/*
 * Loads the listing of a fixed app files path on primary external storage.
 */
package aboard.and.andbird;

import android.view.View;

class StorageRootClickListener implements View.OnClickListener {
    final TabManager tabManager;

    StorageRootClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final View v) {

        // The path ends in "/" so entry names can be appended to it directly.
        tabManager.currentDir = "/storage/emulated/0/Android/Data/aboard.and.andbird/files/";

        tabManager.loadDirectory(tabManager.currentDir);

    }
}
