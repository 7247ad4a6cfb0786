/*
 * Button listener that fills the red, green and blue fields with gray's channels as decimal text,
 * 136 each. Only the fields change; nothing is applied or saved here.
 */
package aboard.and.andbird;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class SetGrayColorListener implements View.OnClickListener {
    final AndBird bird;
    private final EditText redField;
    private final EditText greenField;
    private final EditText blueField;

    SetGrayColorListener(AndBird bird, EditText redField, EditText greenField,
        EditText blueField) {
      this.bird = bird;
      this.redField = redField;
      this.greenField = greenField;
      this.blueField = blueField;
    } // SetGrayColorListener constructor

    @Override
    public void onClick(View v) {
      redField.setText("" + Color.red(Color.GRAY));
      greenField.setText("" + Color.green(Color.GRAY));
      blueField.setText("" + Color.blue(Color.GRAY));
    } // onClick
  }
