/*
 * Deletes the file picked in the load-file dialog. The selected index picks a name from
 * bird.mFileList, which is placed under a fixed download folder and stored in bird.targetFile
 * before deletion. Any exception is swallowed, and the dialog closes either way.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

import java.io.File;

class DeleteSelectedFileListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    DeleteSelectedFileListener(AndBird bird) {
      this.bird = bird;
    } // DeleteSelectedFileListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      int selection = bird.radioSelection;
      // -1 means nothing was chosen, so no file is touched.
      if (bird.radioSelection != -1) {
        try {
          bird.targetFile = new File(
              "/storage/emulated/0/Download/aboard/andbird/"
              + bird.mFileList[bird.radioSelection]);
          bird.targetFile.delete();
        } catch (Exception e) {
        }
      }
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_LOAD_FILE);
    } // onClick
  }
