/*
 * Moves TabManager.currentDir up one level on a click and reloads the listing, keeping the path
 * absolute with a trailing "/". At "/" nothing happens, and an unreadable parent shows "folder
 * error." without changing directory.
 */
package aboard.and.andbird;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

class ParentDirClickListener implements View.OnClickListener {
    final TabManager tabManager;
    private final AlertDialog.Builder dialogBuilder;

    ParentDirClickListener(final TabManager tabManager,
            final AlertDialog.Builder dialogBuilder) {
        this.tabManager = tabManager;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onClick(final View v) {
        if (!this.tabManager.currentDir.equals("/")) {
            final File cd = new File(this.tabManager.currentDir);
            // Example: "/mnt/sdcard/" has the parent "/mnt", which is stored as "/mnt/".
            final File pd = new File(cd.getParent());
            if ((pd.isDirectory()) && (pd.canRead()) ) {
                this.tabManager.currentDir = pd.getAbsolutePath().toString();
                // The trailing slash is restored because the list handler appends entry names
                // directly to currentDir.
                if(!this.tabManager.currentDir.endsWith("/")){
                 this.tabManager.currentDir += "/";
                }

                this.tabManager.loadDirectory( this.tabManager.currentDir );
            } else {
                dialogBuilder.setMessage("folder error.").show();
            }
        }
    }
}
