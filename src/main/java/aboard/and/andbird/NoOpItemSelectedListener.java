/*
 * Spinner listener that ignores both the selection of an item and the loss of a selection.
 * Choosing an entry therefore triggers nothing through this listener.
 */
package aboard.and.andbird;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final AndBird bird;

    NoOpItemSelectedListener(AndBird bird) {
      this.bird = bird;
    } // NoOpItemSelectedListener

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
      // noop
    } // onItemSelected

    @Override
    public void onNothingSelected(AdapterView parent) {
      // noop
    } // onNothingSelected
  }
