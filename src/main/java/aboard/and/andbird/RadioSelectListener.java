package aboard.and.andbird;

import android.content.DialogInterface;

  /**
   * Stores the checked item. The apply and reset listeners treat -1 as no choice.
   */
  class RadioSelectListener implements DialogInterface.OnClickListener {
    final AndBird owner;
    RadioSelectListener(AndBird owner) {
      this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
			// Clicked on a radio button: remember the selection.
  		owner.radioSelection = whichButton;
  	}
  }
