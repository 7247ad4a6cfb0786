/*
 * Confirm listener that finishes the activity, whatever dialog or button id it receives.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    ExitDialogListener(AndBird bird) {
      this.bird = bird;
    } // ExitDialogListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      bird.finish();
    } // onClick
  }
