/*
 * On a long press, loads the parent of the app's Downloads external-files directory on the
 * selected storage volume, then consumes the event.
 */
package aboard.and.andbird;

import android.os.Environment;
import android.view.View;

class ExternalDirLongClickListener implements View.OnLongClickListener {
    final TabManager tabManager;

    ExternalDirLongClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public boolean onLongClick(final View v) {

        // storageIndex is read as one-based: index 1 picks the first volume, and index 0 also
        // falls back to the first volume. Appending "/../" names the parent without resolving the
        // path.
        if (tabManager.storageIndex > 0) {
            tabManager.currentDir = tabManager
                    .getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[tabManager
                            .storageIndex - 1]
                            + "/../";
        } else {
            tabManager.currentDir = tabManager.getExternalFilesDirs(
                    Environment.DIRECTORY_DOWNLOADS)[0] + "/../";
        }

        tabManager.loadDirectory(tabManager.currentDir);
        // Returning true consumes the long press so no click follows it.
        return true;
    }
}
