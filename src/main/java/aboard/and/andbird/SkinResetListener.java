/*
 * Reset handler of the skin dialog. It restores the bundled image for the area picked in the skin
 * spinner and stores an empty string under that area's "skin0" to "skin5" key, the keys the apply
 * listener fills. Area 0 reloads drawable back1 into drGraph and Bmap; the other areas get
 * drawable back as their background. It only acts when a radio button is selected, then always
 * closes the dialog.
 */
package aboard.and.andbird;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

  class SkinResetListener implements DialogInterface.OnClickListener {
    final AndBird owner;
    SkinResetListener(AndBird owner) {
      this.owner = owner;
    }
	  @Override
    public void onClick(DialogInterface d, int which) {
  		int radioSelection = owner.radioSelection;
  		if (owner.radioSelection != -1)   {
        // A negative spinner position is treated as area 0.
        int mod = owner.spinner_skin.getSelectedItemPosition();
      		if (mod < 0)
      			mod=0;
      	// Trackbar is the default target, so a position above 5 resets Trackbar's background
      	// without touching any preference.
      	LinearLayout target1 = (LinearLayout) owner.findViewById(R.id.Trackbar);
      		switch(mod){
      		case 0:
      	  	owner.drGraph = (BitmapDrawable) owner.getResources().getDrawable(R.drawable.back1);            			
      			owner.Bmap = owner.drGraph.getBitmap();
      			// The empty string records that no custom file is set for this area.
      			Prefs.save(owner.getApplicationContext(), "skin0", "");
      		break;
      		case 1:
      			target1 = (LinearLayout) owner.findViewById(R.id.Trackbar);            			
    				Prefs.save(owner.getApplicationContext(), "skin1", "");
      		break;
      		case 2:
      			target1 = (LinearLayout) owner.findViewById(R.id.player_piano_bg);            			
    				Prefs.save(owner.getApplicationContext(), "skin2", "");
      		break;
        	case 3:
    	  		target1 = (LinearLayout) owner.findViewById(R.id.player_Lyric_bg);            			
    				Prefs.save(owner.getApplicationContext(), "skin3", "");
          break;
      		case 4:
      			target1 = (LinearLayout) owner.findViewById(R.id.songEvent);            					
    				Prefs.save(owner.getApplicationContext(), "skin4", "");
      		break;
      		case 5:
    	  		target1 = (LinearLayout) owner.findViewById(R.id.player_control);            			
    				Prefs.save(owner.getApplicationContext(), "skin5", "");
          break;
      		}

      		// Area 0 uses the bitmap rather than a view background, so it is skipped here.
      		if(mod != 0) {
      			target1.setBackgroundDrawable((BitmapDrawable) owner.getResources().getDrawable(R.drawable.back));
      			target1.requestLayout();
      		}
			}
			d.dismiss();
  		owner.removeDialog(AndBird.DIALOG_USER_SKIN);
    }
  }
