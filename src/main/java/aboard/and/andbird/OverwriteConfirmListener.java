/*
 * Ok button of the overwrite prompt: it deletes the file the save-name listener chose, saves again
 * under that file's name, then closes the save-file dialog.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

    class OverwriteConfirmListener implements DialogInterface.OnClickListener {
      final SaveNameListener saveListener;
      OverwriteConfirmListener(SaveNameListener saveListener) {
        this.saveListener = saveListener;
      }
	    @Override
      public void onClick(DialogInterface d, int which) {
      // Called when chose Ok button -> delete and add file

      saveListener.owner.targetFile.delete();
        // getName() passes only the name with its extension, e.g. "mix.set", not the folder.
        saveListener.owner.SaveData(1, saveListener.owner.targetFile.getName());

      d.dismiss();
      saveListener.owner.removeDialog(AndBird.DIALOG_SAVE_FILE);
      }
    }
