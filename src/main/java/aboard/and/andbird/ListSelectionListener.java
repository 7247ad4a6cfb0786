/*
 * Puts the index of the tapped list entry into bird.radioSelection, replacing any earlier choice.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class ListSelectionListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    ListSelectionListener(AndBird bird) {
      this.bird = bird;
    } // ListSelectionListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      bird.radioSelection = id;
    } // onClick
  }
