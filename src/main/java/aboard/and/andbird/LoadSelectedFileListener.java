/*
 * Loads the file chosen in the file dialog by passing its name from bird.mFileList to LoadData
 * with 1 as the first argument. The dialog is then closed and removed.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class LoadSelectedFileListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    LoadSelectedFileListener(AndBird bird) {
      this.bird = bird;
    } // LoadSelectedFileListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // -1 means no entry was chosen, and nothing is loaded.
      if (bird.radioSelection != -1) {
        bird.LoadData(1, bird.mFileList[bird.radioSelection]);   
      }
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_LOAD_FILE);
    } // onClick
  }
