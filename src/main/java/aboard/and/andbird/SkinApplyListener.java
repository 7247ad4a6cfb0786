/*
 * Ok handler of the skin dialog. It applies the image file chosen by radio button to the screen
 * area picked in the skin spinner, and records the file name under preference key "skin0" to
 * "skin5". Area 0 becomes the owner's drGraph and Bmap bitmap instead of a view background. After
 * any choice it closes and removes the dialog.
 */
package aboard.and.andbird;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

  class SkinApplyListener implements DialogInterface.OnClickListener {
    final AndBird owner;
    SkinApplyListener(AndBird owner) {
      this.owner = owner;
    }
	  @Override
    public void onClick(DialogInterface d, int which) {
  		// A radioSelection of -1 means no file was picked, so the dialog just closes.
  		if (owner.radioSelection != -1) {
      // A negative spinner position (nothing selected) is treated as area 0.
      int mod = owner.spinner_skin.getSelectedItemPosition();
      		if (mod < 0)
      			mod=0;
  	    	// Trackbar is the default target, so a position above 5 matches no case: it puts the
  	    	// image on Trackbar but saves no preference.
  	    	LinearLayout target1 = (LinearLayout) owner.findViewById(R.id.Trackbar);
      		switch(mod){
      		case 0:
      	  	owner.drGraph = new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+owner.mFileList[owner.radioSelection]);
      			owner.Bmap = owner.drGraph.getBitmap();
      			// Only the file name is stored; the fixed folder is prepended again whenever the
      			// path is built.
      			Prefs.save(owner.getApplicationContext(), "skin0", owner.mFileList[owner.radioSelection]);
      		break;
      		case 1:
      			target1 = (LinearLayout) owner.findViewById(R.id.Trackbar);            			
    				Prefs.save(owner.getApplicationContext(), "skin1", owner.mFileList[owner.radioSelection]);
      		break;
      		case 2:
      			target1 = (LinearLayout) owner.findViewById(R.id.player_piano_bg);            			
    				Prefs.save(owner.getApplicationContext(), "skin2", owner.mFileList[owner.radioSelection]);
      		break;
        	case 3:
    	  		target1 = (LinearLayout) owner.findViewById(R.id.player_Lyric_bg);            			
    				Prefs.save(owner.getApplicationContext(), "skin3", owner.mFileList[owner.radioSelection]);
          break;
      		case 4:
      			target1 = (LinearLayout) owner.findViewById(R.id.songEvent);            					
    				Prefs.save(owner.getApplicationContext(), "skin4", owner.mFileList[owner.radioSelection]);
      		break;
      		case 5:
    	  		target1 = (LinearLayout) owner.findViewById(R.id.player_control);            			
    				Prefs.save(owner.getApplicationContext(), "skin5", owner.mFileList[owner.radioSelection]);
          break;
      		}
      		
      		// Area 0 was already handled through Bmap, so only areas 1 to 5 get a view background
      		// and a relayout.
      		if(mod != 0) {
      			target1.setBackgroundDrawable(new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+owner.mFileList[owner.radioSelection]));
      			target1.requestLayout();
      		}
  		}
			d.dismiss();
  		owner.removeDialog(AndBird.DIALOG_USER_SKIN);
    }
  }
