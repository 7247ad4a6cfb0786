/*
 * Makes the selected dialog entry the current operator. For instruments whose name is longer than
 * five characters, dials 3 and 4 are loaded with that operator's two param slots and redrawn. The
 * dialog is closed and removed either way.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class SelectOperatorListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    SelectOperatorListener(AndBird bird) {
      this.bird = bird;
    } // SelectOperatorListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      if (bird.radioSelection != -1) {
        bird.operator = bird.radioSelection;
        if (bird.InstName[bird.insnum].length() > 5) {
          bird.bars[3].setProgressQuietly(bird.param[bird.insnum][bird.operator * 2]);
          bird.bars[4].setProgressQuietly(bird.param[bird.insnum][bird.operator * 2 + 1]);
          bird.bars[3].invalidate();
          bird.bars[4].invalidate();
        }
      }
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_MOD);
    } // onClick
  }
