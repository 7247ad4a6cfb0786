/*
 * Applies the equalizer preset chosen in a radio dialog. It switches the equalizer to that preset
 * and copies the resulting band levels into bird.Effect and preferences. It then releases the
 * equalizer and rebuilds it and its UI.
 */
package aboard.and.andbird;

import android.content.DialogInterface;

class ApplyEqualizerPresetListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    
    ApplyEqualizerPresetListener(AndBird bird) {
      this.bird = bird;
    } // ApplyEqualizerPresetListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      if (bird.radioSelection != -1 && bird.mEqualizer != null) {
        bird.mEqualizer.usePreset((short) bird.radioSelection);
        int start = 0;
        int endNum = bird.mEqualizer.getNumberOfBands();
        // only the last five bands are stored
        if (endNum > 5) {
          // With eight bands, start becomes 3, so bands 3 to 7 are copied and saved as effect4 to
          // effect8.
          start = endNum - 5;
        }
        for (int j = start; j < endNum; ++j) {
          bird.Effect[j] = bird.mEqualizer.getBandLevel((short) j);
          Prefs.putInt(bird.getApplicationContext(), "effect" + (j + 1), bird.Effect[j]);
        }
        // The band levels are read before release, because the equalizer is no longer used after
        // this call and setupEqualizerFxAndUI builds the effect again.
        bird.mEqualizer.release();
        bird.setupEqualizerFxAndUI();
      }
      dialog.dismiss();
      bird.removeDialog(AndBird.DIALOG_ALOAD_FILE);
    } // onClick
  }
