/*
 * Reads the settings dialog's text fields when it is confirmed and applies them to the player: a
 * charset, three lyric colors given as red, green and blue, and a font size offset. Each value
 * that passes its check is written to bird and saved with Prefs. A bad charset falls back to a
 * default, a bad color is dropped, and a bad size becomes zero. Last, the three lyric labels are
 * recolored and resized according to bird.screen.
 */
package aboard.and.andbird;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

class ApplySettingsListener implements DialogInterface.OnClickListener {
    final AndBird bird;
    private final EditText charsetInput;
    private final EditText red1Input;
    private final EditText green1Input;
    private final EditText blue1Input;
    private final EditText red2Input;
    private final EditText green2Input;
    private final EditText blue2Input;
    private final EditText red3Input;
    private final EditText green3Input;
    private final EditText blue3Input;
    private final EditText fontSizeInput;

    ApplySettingsListener(AndBird bird, EditText charsetInput, EditText red1Input,
        EditText green1Input, EditText blue1Input, EditText red2Input, EditText green2Input,
        EditText blue2Input, EditText red3Input, EditText green3Input, EditText blue3Input,
        EditText fontSizeInput) {
      this.bird = bird;
      this.charsetInput = charsetInput;
      this.red1Input = red1Input;
      this.green1Input = green1Input;
      this.blue1Input = blue1Input;
      this.red2Input = red2Input;
      this.green2Input = green2Input;
      this.blue2Input = blue2Input;
      this.red3Input = red3Input;
      this.green3Input = green3Input;
      this.blue3Input = blue3Input;
      this.fontSizeInput = fontSizeInput;
    } // ApplySettingsListener constructor

    @Override
    public void onClick(DialogInterface dialog, int id) {
      String charset, input;
      // One byte is enough for the charset test below, and its content does not affect the result.
      byte[] EUC_KR_BYTE = {(byte) '0'};
      charset = charsetInput.getText().toString();
      // falls back to euc-kr when the entered charset is not supported
      try {
        // The decoded string is thrown away; this line only tests whether the name is supported.
        new String(EUC_KR_BYTE, charset);
      } catch (UnsupportedEncodingException e) {
        charset = "euc-kr";
      }
      ((AndSong) bird.getApplication()).charset = charset;
      Prefs.putString(bird.getApplicationContext(), "charset", charset);
      int red = -1;

      // A channel becomes -1 when it does not parse or is above 255, and -1 marks it as rejected.
      // red holds the raw value first, then the checked one.
      input = red1Input.getText().toString();
      int intInput;
      try {
        red = Integer.parseInt(input);
        intInput = red;
        if (red > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      // From here red holds the checked value, so a parsed 300 ends up as -1, the same as text
      // like abc.
      red = intInput;
      input = green1Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      int green = intInput;
      input = blue1Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      int blue = intInput;
      // The color is built and saved only if no channel is -1. Otherwise LyricsColor1 and its
      // stored value stay as they were. For example, 0, 255 and 255 gives cyan.
      if ((red != -1) && (green != -1) && (blue != -1)) {
        bird.LyricsColor1 = Color.rgb(red, green, blue);
        Prefs.putInt(bird.getApplicationContext(), "color1", bird.LyricsColor1);
      }

      // The second color uses the same parsing, reusing red, green and blue; each is reassigned
      // before the check.
      input = red2Input.getText().toString();
      try {
        red = Integer.parseInt(input);
        intInput = red;
        if (red > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      red = intInput;
      input = green2Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      green = intInput;
      input = blue2Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      blue = intInput;
      if ((red != -1) && (green != -1) && (blue != -1)) {
        bird.LyricsColor2 = Color.rgb(red, green, blue);
        Prefs.putInt(bird.getApplicationContext(), "color2", bird.LyricsColor2);
      }

      // The third color follows the same steps and is stored under color3.
      input = red3Input.getText().toString();
      try {
        red = Integer.parseInt(input);
        intInput = red;
        if (red > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      red = intInput;
      input = green3Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      green = intInput;
      input = blue3Input.getText().toString();
      try {
        intInput = Integer.parseInt(input);
        if (intInput > 255) {
          intInput = -1;
        }
      } catch (Exception e) {
        intInput = -1;
      }
      blue = intInput;
      if ((red != -1) && (green != -1) && (blue != -1)) {
        bird.LyricsColor3 = Color.rgb(red, green, blue);
        Prefs.putInt(bird.getApplicationContext(), "color3", bird.LyricsColor3);
      }

      // Labels 1 and 3 take color 2 and label 2 takes color 1, so color 3 is saved but not applied
      // to these labels here.
      bird.LyricsLabel1.setTextColor(bird.LyricsColor2);
      bird.LyricsLabel2.setTextColor(bird.LyricsColor1);
      bird.LyricsLabel3.setTextColor(bird.LyricsColor2);
      input = fontSizeInput.getText().toString();
      try {
        bird.mFontSize = Integer.parseInt(input);
        // An offset outside -20 to 20, or text that does not parse, resets the size to 0, so the
        // saved value always stays in that range.
        if (bird.mFontSize < -20 || bird.mFontSize > 20) {
          bird.mFontSize = 0;
        }
      } catch (Exception e) {
        bird.mFontSize = 0;
      }
      Prefs.putInt(bird.getApplicationContext(), "size", bird.mFontSize);
      // Each screen value picks a base size that the offset is added to: 0 uses 13, 3 uses 30, 4
      // uses 35, 5 uses 60, and any other value uses 20. With screen 3 and offset -5, DPFromPixel
      // receives 25.
      if (bird.screen == 0) {
        bird.LyricsLabel1.setTextSize(bird.DPFromPixel(13 + bird.mFontSize));
        bird.LyricsLabel2.setTextSize(bird.DPFromPixel(13 + bird.mFontSize));
        bird.LyricsLabel3.setTextSize(bird.DPFromPixel(13 + bird.mFontSize));
      } else if (bird.screen == 3) {
        bird.LyricsLabel1.setTextSize(bird.DPFromPixel(30 + bird.mFontSize));
        bird.LyricsLabel2.setTextSize(bird.DPFromPixel(30 + bird.mFontSize));
        bird.LyricsLabel3.setTextSize(bird.DPFromPixel(30 + bird.mFontSize));
      } else if (bird.screen == 4) {
        bird.LyricsLabel1.setTextSize(bird.DPFromPixel(35 + bird.mFontSize));
        bird.LyricsLabel2.setTextSize(bird.DPFromPixel(35 + bird.mFontSize));
        bird.LyricsLabel3.setTextSize(bird.DPFromPixel(35 + bird.mFontSize));
      } else if (bird.screen == 5) {
        bird.LyricsLabel1.setTextSize(bird.DPFromPixel(60 + bird.mFontSize));
        bird.LyricsLabel2.setTextSize(bird.DPFromPixel(60 + bird.mFontSize));
        bird.LyricsLabel3.setTextSize(bird.DPFromPixel(60 + bird.mFontSize));
      } else {
        bird.LyricsLabel1.setTextSize(bird.DPFromPixel(20 + bird.mFontSize));
        bird.LyricsLabel2.setTextSize(bird.DPFromPixel(20 + bird.mFontSize));
        bird.LyricsLabel3.setTextSize(bird.DPFromPixel(20 + bird.mFontSize));
      }
    } // onClick
  }
