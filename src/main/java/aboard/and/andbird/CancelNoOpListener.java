/*
 * Dialog click listener that takes no action: onClick ignores both the dialog and the button id
 * and changes nothing.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class CancelNoOpListener implements DialogInterface.OnClickListener {
    final AndBird bird;

    CancelNoOpListener(AndBird bird) {
      this.bird = bird;
    } // CancelNoOpListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // noop
    } // onClick
  }
