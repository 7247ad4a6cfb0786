/*
 * Dial listener for one equalizer band. Each progress change sets the band to level plus progress,
 * keeps that value in bird.Effect and saves it as effectN, where N is the band plus one. Changes
 * are ignored while LockMode or Eq equals 1.
 */
package aboard.and.andbird;

import android.util.Log;

class EqualizerBandListener implements CircleSeekBarListener {
    final AndBird bird;
    private final short band;
    private final short level;

    EqualizerBandListener(AndBird bird, short band, short level) {
      this.bird = bird;
      this.band = band;
      this.level = level;
    } // EqualizerBandListener constructor

    @Override
    public void onProgressChanged(CircleSeekBar seekBar, int progress) {
      if (bird.LockMode != 1
          && bird.Eq != 1) {
        try {
          // level is an offset added to the dial position: with level -1500 and progress 600, the
          // band gets -900. If the call throws, Effect keeps its old value, which is still saved
          // below.
          bird.mEqualizer.setBandLevel(band, (short) (level + progress));
          bird.Effect[band] = (short) (level + progress);
        } catch (Exception e) {
          Log.e("Debug", e.toString());
        }
        // Only bands 0 to 4 have a key here; a higher band changes Effect but nothing is stored.
        switch (band) {
          case 0:
            Prefs.putInt(bird.getApplicationContext(), "effect1", bird.Effect[band]);
            break;
          case 1:
            Prefs.putInt(bird.getApplicationContext(), "effect2", bird.Effect[band]);
            break;
          case 2:
            Prefs.putInt(bird.getApplicationContext(), "effect3", bird.Effect[band]);
            break;
          case 3:
            Prefs.putInt(bird.getApplicationContext(), "effect4", bird.Effect[band]);
            break;
          case 4:
            Prefs.putInt(bird.getApplicationContext(), "effect5", bird.Effect[band]);
            break;
        }
      }
    } // onProgressChanged
  }
