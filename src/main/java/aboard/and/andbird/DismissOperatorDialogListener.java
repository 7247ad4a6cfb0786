/*
 * Closes the operator dialog and calls removeDialog with DIALOG_MOD, so the activity drops the
 * managed dialog and creates it again when it is next shown.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DismissOperatorDialogListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    DismissOperatorDialogListener(AndBird bird) {
      this.bird = bird;
    } // DismissOperatorDialogListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_MOD);
    } // onClick
  }
