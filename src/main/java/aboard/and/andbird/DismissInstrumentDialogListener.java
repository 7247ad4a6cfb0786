/*
 * Closes the instrument dialog and calls removeDialog with DIALOG_INS, so the activity drops the
 * managed dialog and creates it again when it is next shown.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DismissInstrumentDialogListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    DismissInstrumentDialogListener(AndBird bird) {
      this.bird = bird;
    } // DismissInstrumentDialogListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_INS);
    } // onClick
  }
