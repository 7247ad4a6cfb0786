/*
 * Lists the equalizer's preset names in the owner's file list and opens the load dialog; it exits
 * early when there is no equalizer or no presets.
 */
package aboard.and.andbird;

import android.view.View;

class EqualizerPresetClickListener implements View.OnClickListener
{
	final AndBird owner;

	EqualizerPresetClickListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onClick(View v)
	{
		if(owner.mEqualizer == null) return;
		short i = 0;
		// Slots beyond the preset count keep their digit labels, so the list always holds ten
		// entries.
		String name[] = {"1","2","3","4","5","6","7","8","9","10"};
		short numberOfPresets = owner.mEqualizer.getNumberOfPresets();
		if(numberOfPresets == 0 ) return;
  		while (i < numberOfPresets){
		  // only ten preset names fit into the list
		  if( i > 9) break;
 		  name[i] = owner.mEqualizer.getPresetName(i);
		  i++;
		}
		owner.mFileList = name;
		owner.showDialog(AndBird.DIALOG_ALOAD_FILE);
	}
}
