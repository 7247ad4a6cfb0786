/*
 * Closes the equalizer preset dialog and calls removeDialog with DIALOG_ALOAD_FILE, so the
 * activity drops the managed dialog and creates it again when it is next shown.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DismissEqualizerDialogListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    DismissEqualizerDialogListener(AndBird bird) {
      this.bird = bird;
    } // DismissEqualizerDialogListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_ALOAD_FILE);
    } // onClick
  }
