/*
 * Rebuilds the owner's file list, then opens the load-file dialog to choose from it.
 */
package aboard.and.andbird;

import android.view.View;

class UserPresetClickListener implements View.OnClickListener
{
	final AndBird owner;

	UserPresetClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
	  owner.loadFileList();
	  owner.showDialog(AndBird.DIALOG_LOAD_FILE);
	}
}
