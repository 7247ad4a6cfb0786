/*
 * Ok handler of the save-file dialog. It builds a .set path in a fixed download folder from the
 * typed name, and saves at once if no such file exists; otherwise it asks whether to overwrite.
 * The chosen file is stored in owner.targetFile, which both overwrite listeners read back through
 * this listener's owner field.
 */
package aboard.and.andbird;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

  class SaveNameListener implements DialogInterface.OnClickListener {
    final AndBird owner;

    private final EditText nameInput;

    SaveNameListener(AndBird owner, EditText nameInput) {
      this.owner = owner;

      this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
      // Surrounding spaces are trimmed, so " mix " and "mix" name the same file.
      String sName = nameInput.getText().toString().trim();

    // Example: "mix" becomes ".../aboard/andbird/mix.set", and SaveData receives "mix.set".
    owner.targetFile = new File(
        "/storage/emulated/0/Download/aboard/andbird/" + sName
            + ".set");

    // Check does exists or not.
    if (owner.targetFile.exists()) {
      // Show alert dialog.
      AlertDialog.Builder bld = new AlertDialog.Builder(owner);
      bld.setTitle("eSave Alert");
      bld.setMessage("Overwrite?");
      bld.setPositiveButton("Ok", new OverwriteConfirmListener(this));
      bld.setNegativeButton("Cancel", new OverwriteCancelListener(this));
      // The save-file dialog stays open here; either overwrite button closes it.
      bld.show();
    } else {
      owner.SaveData(1, owner.targetFile.getName());
      d.dismiss();
      owner.removeDialog(AndBird.DIALOG_SAVE_FILE);
    }
  }
}
