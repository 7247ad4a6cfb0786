/*
 * Makes the selected dialog entry the current instrument. For instruments whose name is longer
 * than five characters, dials 3 and 4 are loaded with the current operator's two param values and
 * redrawn. The dialog is closed and removed either way.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class SelectInstrumentListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    SelectInstrumentListener(AndBird bird) {
      this.bird = bird;  
    } // SelectInstrumentListener constructor
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
      if (bird.radioSelection != -1) {
        bird.insnum = bird.radioSelection;
        if (bird.InstName[bird.insnum].length() > 5) {
          bird.bars[3].setProgressQuietly(bird.param[bird.insnum][bird.operator * 2]);
          bird.bars[4].setProgressQuietly(bird.param[bird.insnum][bird.operator * 2 + 1]);
          bird.bars[3].invalidate();
          bird.bars[4].invalidate();
        }
      }
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_INS);
    } // onClick
  }
