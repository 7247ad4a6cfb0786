/*
 * Records which radio option was clicked in bird.radioSelection, for the dialog's confirm action
 * to use.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class RadioSelectionListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    RadioSelectionListener(AndBird bird) {
      this.bird = bird;
    } // RadioSelectionListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      bird.radioSelection = id;
    } // onClick
  }
