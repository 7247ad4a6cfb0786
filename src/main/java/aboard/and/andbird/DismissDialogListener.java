/*
 * Click handler for the user-skin dialog: it dismisses the dialog and removes it from the owner's
 * managed dialogs, changing nothing else.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

  class DismissDialogListener implements DialogInterface.OnClickListener {
    final AndBird owner;
    DismissDialogListener(AndBird owner) {
      this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface d, int which) {
			d.dismiss();
  		owner.removeDialog(AndBird.DIALOG_USER_SKIN);
    }
  }
