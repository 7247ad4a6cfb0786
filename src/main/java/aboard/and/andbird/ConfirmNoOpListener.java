/*
 * Dialog click listener that does nothing when clicked; neither the dialog nor the button id is
 * looked at.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class ConfirmNoOpListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    ConfirmNoOpListener(AndBird bird) {
      this.bird = bird;
    } // ConfirmNoOpListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // noop
    } // onClick
  }
