/*
 * Cancel handler for the loading dialog that clears the owner's keep-going flag, so the load
 * progress callback starts returning false.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

  class LoadCancelListener implements DialogInterface.OnCancelListener {
    final AndBird owner;
    LoadCancelListener(AndBird owner) {
      this.owner = owner;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
      owner.mLoadingKeepGoing = false;
    }
  }
