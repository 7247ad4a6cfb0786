/*
 * Cancel button of the overwrite prompt: it dismisses the prompt and removes the save-file dialog,
 * reaching the activity through the save-name listener, so nothing is written.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

    class OverwriteCancelListener implements DialogInterface.OnClickListener {
      final SaveNameListener saveListener;
      OverwriteCancelListener(SaveNameListener saveListener) {
        this.saveListener = saveListener;
      }
	    @Override
      public void onClick(DialogInterface d, int which) {
      //Called when chose Cancel button -> dismiss the dialog.
      
			d.dismiss();
      saveListener.owner.removeDialog(AndBird.DIALOG_SAVE_FILE);
      }
    }
