/*
 * Dial listener that edits the parameters of the current instrument, bird.insnum. paramKind picks
 * the target: 0 and 1 go to ins_volume slots 11 and 12, 2 goes to the instrument's own volume
 * slot, and 3 and 4 go to the current operator's pair in param. Edits apply only when LockMode is
 * not 1 and PlayType is 3, 4 or 13.
 */
package aboard.and.andbird;

class OperatorParamListener implements CircleSeekBarListener {
    final AndBird bird;
    private final short paramKind;

    OperatorParamListener(AndBird bird, short paramKind) {
      this.bird = bird;
      this.paramKind = paramKind;
    } // OperatorParamListener constructor

    @Override
    public void onProgressChanged(CircleSeekBar seekBar, int progress) {
      if ((bird.LockMode != 1) && ((bird.PlayType == 3)
          || (bird.PlayType == 4) || (bird.PlayType == 13))) {
        switch (paramKind) {
          case 0:
            bird.ins_volume[11] = progress;
            // The Set* calls run only once Set is 2. The first accepted change only stores values
            // and then sets Set to 2 at the end, so later changes are also sent.
            if (bird.Set == 2) {
              bird.SetParamPitch(bird.insnum, progress);
            }
            break;
          case 1:
            bird.ins_volume[12] = progress;
            if (bird.Set == 2) {
              bird.SetParamTempo(bird.insnum, progress);
            }
            break;
          case 2:
            bird.ins_volume[bird.insnum] = progress;
            if (bird.Set == 2) {
              bird.SetParamVolume(bird.insnum, progress);
            }
            break;
          case 3:
            // Each operator owns two adjacent slots: operator 1 uses param[insnum][2] and
            // param[insnum][3].
            bird.param[bird.insnum][bird.operator * 2] = progress;
            break;
          case 4:
            bird.param[bird.insnum][bird.operator * 2 + 1] = progress;
            break;
        }
        if (bird.Set == 2) {
          // All twelve param values of the instrument are sent again together with
          // ins_index[insnum], whichever one changed.
          bird.SetParam(bird.insnum, bird.ins_index[bird.insnum], bird.param[bird.insnum][0],
              bird.param[bird.insnum][1], bird.param[bird.insnum][2], bird.param[bird.insnum][3],
              bird.param[bird.insnum][4], bird.param[bird.insnum][5], bird.param[bird.insnum][6],
              bird.param[bird.insnum][7], bird.param[bird.insnum][8], bird.param[bird.insnum][9],
              bird.param[bird.insnum][10], bird.param[bird.insnum][11]);
        }
        bird.Set = 2;
      } // if
      // onProgressChanged
    }
  }
