/*
 * Button listener that fills the red, green and blue fields with white's channels as decimal text,
 * 255 each. Only the fields change, and no color is applied or saved by this click.
 */
package aboard.and.andbird;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class SetWhiteColorListener implements View.OnClickListener {
    final AndBird bird;
    private final EditText redField;
    private final EditText greenField;
    private final EditText blueField;

    SetWhiteColorListener(AndBird bird, EditText redField, EditText greenField,
        EditText blueField) {
      this.bird = bird;
      this.redField = redField;
      this.greenField = greenField;
      this.blueField = blueField;
    } // SetWhiteColorListener constructor

    @Override
    public void onClick(View v) {
      redField.setText("" + Color.red(Color.WHITE));
      greenField.setText("" + Color.green(Color.WHITE));
      blueField.setText("" + Color.blue(Color.WHITE));
    } // onClick
  }
