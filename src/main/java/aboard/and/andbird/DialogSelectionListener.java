/*
 * Stores the index of the clicked dialog item in bird.radioSelection, where confirm listeners read
 * it; -1 there means no choice.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class DialogSelectionListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    DialogSelectionListener(AndBird bird) {
      this.bird = bird;
    } // DialogSelectionListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      bird.radioSelection = id;
    }
  }
