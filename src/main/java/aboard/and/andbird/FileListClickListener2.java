package aboard.and.andbird;

import android.view.View;

class FileListClickListener2 implements View.OnClickListener
{
	final AndBird owner;

	FileListClickListener2(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View paramView)
	{
	  // The file list is reloaded first so dialog 1000 shows current entries.
	  owner.loadFileList();
	  owner.showDialog(1000);
	}
}
