/*
 * Closes the clicked dialog. The stored TabManager is kept but the click handler does not use it.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final TabManager tabManager;

    DialogDismissListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Dismissing is all a button press does here, for any button id.
        dialog.dismiss();
    }
}
