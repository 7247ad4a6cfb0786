/*
 * Click handler for the save-file dialog: it dismisses the dialog, then removes it from the owning
 * activity's managed dialogs.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

  class CloseDialogListener implements DialogInterface.OnClickListener {
    final AndBird owner;
    CloseDialogListener(AndBird owner) {
      this.owner = owner;
    }
	  @Override
	  public void onClick(DialogInterface d, int which) {
      d.dismiss();
      owner.removeDialog(AndBird.DIALOG_SAVE_FILE);
    }
  }
