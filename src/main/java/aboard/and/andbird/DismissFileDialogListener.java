/*
 * Closes the file dialog and calls removeDialog with DIALOG_LOAD_FILE, so the activity drops the
 * managed dialog and creates it again when it is next shown.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DismissFileDialogListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    DismissFileDialogListener(AndBird bird) {
      this.bird = bird;
    } // DismissFileDialogListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_LOAD_FILE);
    } // onClick
  }
