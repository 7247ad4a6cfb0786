/*
 * Button listener that fills the red, green and blue fields with cyan's channels as decimal text:
 * 0, 255 and 255. Only the fields change; nothing is applied or saved here.
 */
package aboard.and.andbird;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class SetCyanColorListener implements View.OnClickListener {
    final AndBird bird;
    private final EditText redField;
    private final EditText greenField;
    private final EditText blueField;

    SetCyanColorListener(AndBird bird, EditText redField, EditText greenField,
        EditText blueField) {
      this.bird = bird;
      this.redField = redField;
      this.greenField = greenField;
      this.blueField = blueField;
    } // SetCyanColorListener constructor

    @Override
    public void onClick(View v) {
      redField.setText("" + Color.red(Color.CYAN));
      greenField.setText("" + Color.green(Color.CYAN));
      blueField.setText("" + Color.blue(Color.CYAN));
    } // onClick
  }
