/*
 * Saves the clicked entry's index in bird.radioSelection so a later confirm listener can act on
 * it.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class ItemSelectionListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    ItemSelectionListener(AndBird bird) {
      this.bird = bird;  
    } // ItemSelectionListener constructor
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
      bird.radioSelection = id;
    }
  }
