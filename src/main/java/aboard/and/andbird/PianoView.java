/*
 * Draws a piano keyboard image and colours up to sixteen keys over it, at one of five sizes chosen
 * by bird.screen. The constructor picks the keyboard drawable for that screen value. onDraw gives
 * the drawable matching bounds, draws it, then walks notes and hands each nonzero entry to the
 * drawNote method for the same screen. drawNoteLarge, drawNoteWide, drawNoteHd and drawNoteXl
 * share one layout in base units, 56 per octave and 38 tall, and the last three stretch it through
 * fillRect, fillScaledRect or fillDoubleScaledRect. drawNoteSmall halves that height. All of them
 * share the paint field, and each drawNote call resets its colour and style.
 */
package aboard.and.andbird;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class PianoView extends View {
	/**
	 * The image is chosen from screen once, at construction, while bounds and highlight mode are
	 * chosen again from screen in every onDraw, so the two agree only while screen keeps the value
	 * it had when this view was built.
	 */
	final AndBird bird;
	Drawable pianoImage;
	Paint paint;
	int[] scratch = new int[1 * 1000 * 1000];
	public int[] pressed = new int[16];
	/**
	 * Holds up to 16 note numbers to highlight, one per slot, where 0 marks an empty slot; the
	 * slot index also picks the highlight colour in onDraw.
	 */
	int[] notes = new int[16];

	public PianoView(AndBird bird, Context context) {
		super(context);
		this.bird = bird;
		// Screen values 3 and 4 share one image, and any value not listed here falls to the
		// default piano image; onDraw branches on the same values so the bounds it sets fit the
		// image picked here.
		if (bird.screen == 0) {
			pianoImage = getResources().getDrawable(R.drawable.piano0);
		} else if (bird.screen == 2) {
			pianoImage = getResources().getDrawable(R.drawable.piano2);
		} else if ((bird.screen == 3) || (bird.screen == 4)) {
			pianoImage = getResources().getDrawable(R.drawable.piano3);
		} else if (bird.screen == 5) {
			pianoImage = getResources().getDrawable(R.drawable.piano5);
		} else {
			pianoImage = getResources().getDrawable(R.drawable.piano);
		}
		paint = new Paint();
		// This is only a starting colour, since every drawNote call sets its own colour before
		// drawing.
		paint.setColor(Color.parseColor("#106072"));
	}

	// Highlights key (0-11 within the octave) of octave
	void drawNoteLarge(Canvas canvas, int key, int octave,
			int color) {
		// color is for both rectangles. Each octave is 56 px wide, seven white keys
		// of 8 px each. White keys (0, 2, 4, 5, 7, 9, 11) get a narrow top part, y 0 to 20,
		// between the black keys, and a full-width bottom part, y 20 to 38. Black keys are a
		// single strip, y 1 to 19. For example, key 0 of octave 5 covers x 281 to 286 on top and
		// 281 to 288 below.
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		// A key outside 0 to 11 matches no case and draws nothing.
		switch (key) {
		case 0:
			canvas.drawRect(octave * 56 + 61 - 60, 0.0f,
					octave * 56 + 65 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 61 - 60, 20.0f,
					octave * 56 + 67 - 59, 38f, paint);
			break;
		case 1:
			canvas.drawRect(octave * 56 + 67 - 60, 1.0f,
					octave * 56 + 69 - 60, 19f, paint);
			break;

		case 2:
			canvas.drawRect(octave * 56 + 71 - 61, 0.0f,
					octave * 56 + 73 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 69 - 60, 20.0f,
					octave * 56 + 75 - 59, 38f, paint);
			break;
		case 3:
			canvas.drawRect(octave * 56 + 75 - 60, 1.0f,
					octave * 56 + 77 - 60, 19f, paint);
			break;

		case 4:
			canvas.drawRect(octave * 56 + 79 - 61, 0.0f,
					octave * 56 + 83 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 77 - 60, 20.0f,
					octave * 56 + 83 - 59, 38f, paint);
			break;
		case 5:
			canvas.drawRect(octave * 56 + 85 - 60, 0.0f,
					octave * 56 + 89 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 85 - 60, 20.0f,
					octave * 56 + 91 - 59, 38f, paint);
			break;
		case 6:
			canvas.drawRect(octave * 56 + 91 - 60, 1.0f,
					octave * 56 + 93 - 60, 19f, paint);
			break;

		case 7:
			canvas.drawRect(octave * 56 + 95 - 61, 0.0f,
					octave * 56 + 97 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 93 - 60, 20.0f,
					octave * 56 + 99 - 59, 38f, paint);
			break;
		case 8:
			canvas.drawRect(octave * 56 + 99 - 60, 1.0f,
					octave * 56 + 101 - 60, 19f, paint);
			break;
		case 9:
			// For octave 9, the top part of key 9 reaches one unit further right: 9*56+105-58 =
			// 551, the full width onDraw gives the image on screens 0, 2 and the default.
			if (octave == 9)
				canvas.drawRect(octave * 56 + 103 - 61, 0.0f,
						octave * 56 + 105 - 58, 20.0f, paint);
			else
				canvas.drawRect(octave * 56 + 103 - 61, 0.0f,
						octave * 56 + 105 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 101 - 60, 20.0f,
					octave * 56 + 107 - 59, 38f, paint);
			break;
		case 10:
			canvas.drawRect(octave * 56 + 107 - 60, 1.0f,
					octave * 56 + 109 - 60, 19f, paint);
			break;

		case 11:
			canvas.drawRect(octave * 56 + 111 - 61, 0.0f,
					octave * 56 + 115 - 59, 20.0f, paint);
			canvas.drawRect(octave * 56 + 109 - 60, 20.0f,
					octave * 56 + 115 - 59, 38f, paint);
			break;

		}
	}

	/**
	 * Doubles only the y values, so the 38-unit keyboard becomes 76 pixels tall and fits the
	 * 78-pixel bounds of screen 2, while x stays at one pixel per unit to match the 551-pixel
	 * width.
	 */
	void fillRect(Canvas canvas, int x0, int y0, int x1, int y1,
			Paint paint) {
		canvas.drawRect(x0, y0 * 2, x1, y1 * 2, paint);
	}

	/**
	 * Uses a half-height layout for the 20-pixel screen 0 image: white keys split at y 10 with the
	 * bottom part ending at 19, and most black keys run from y 0 to 9.
	 */
	void drawNoteSmall(Canvas canvas, int key, int octave,
			int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		switch (key) {
		case 0:
			canvas.drawRect(octave * 56 + 61 - 60, 0.0f,
					octave * 56 + 65 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 61 - 60, 10.0f,
					octave * 56 + 67 - 59, 19f, paint);
			break;
		case 1:
			canvas.drawRect(octave * 56 + 67 - 60, 0.0f,
					octave * 56 + 69 - 60, 9f, paint);
			break;

		case 2:
			canvas.drawRect(octave * 56 + 71 - 61, 0.0f,
					octave * 56 + 73 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 69 - 60, 10.0f,
					octave * 56 + 75 - 59, 19f, paint);
			break;
		case 3:
			canvas.drawRect(octave * 56 + 75 - 60, 1.0f,
					octave * 56 + 77 - 60, 19f, paint);
			break;

		case 4:
			canvas.drawRect(octave * 56 + 79 - 61, 0.0f,
					octave * 56 + 83 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 77 - 60, 10.0f,
					octave * 56 + 83 - 59, 19f, paint);
			break;
		case 5:
			canvas.drawRect(octave * 56 + 85 - 60, 0.0f,
					octave * 56 + 89 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 85 - 60, 10.0f,
					octave * 56 + 91 - 59, 19f, paint);
			break;
		case 6:
			canvas.drawRect(octave * 56 + 91 - 60, 0.0f,
					octave * 56 + 93 - 60, 9f, paint);
			break;

		case 7:
			canvas.drawRect(octave * 56 + 95 - 61, 0.0f,
					octave * 56 + 97 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 93 - 60, 10.0f,
					octave * 56 + 99 - 59, 19f, paint);
			break;
		case 8:
			canvas.drawRect(octave * 56 + 99 - 60, 0.0f,
					octave * 56 + 101 - 60, 9f, paint);
			break;
		case 9:
			if (octave == 9)
				canvas.drawRect(octave * 56 + 103 - 61, 0.0f,
						octave * 56 + 105 - 58, 10.0f, paint);
			else
				canvas.drawRect(octave * 56 + 103 - 61, 0.0f,
						octave * 56 + 105 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 101 - 60, 10.0f,
					octave * 56 + 107 - 59, 19f, paint);
			break;
		case 10:
			canvas.drawRect(octave * 56 + 107 - 60, 0.0f,
					octave * 56 + 109 - 60, 9f, paint);
			break;

		case 11:
			canvas.drawRect(octave * 56 + 111 - 61, 0.0f,
					octave * 56 + 115 - 59, 10.0f, paint);
			canvas.drawRect(octave * 56 + 109 - 60, 10.0f,
					octave * 56 + 115 - 59, 19f, paint);
			break;

		}

	}

	/**
	 * Scales x by 1.2, rounding to nearest, and doubles y. For example, x 281 to 286 becomes 337
	 * to 343, because 281*1.2+0.5 = 337.7 and 286*1.2+0.5 = 343.7 truncate down. The keyboard
	 * width 551 becomes 661, the bounds width used on screens 3 and 4.
	 */
	void fillScaledRect(Canvas canvas, int x0, int y0, int x1, int y1,
			Paint paint) {
		canvas.drawRect((int) (x0 * 1.2 + 0.5), y0 * 2,
				(int) (x1 * 1.2 + 0.5), y1 * 2, paint);
	}

	/**
	 * Uses the same rectangles as drawNoteLarge, drawn through fillRect so that each one is twice
	 * as tall.
	 */
	void drawNoteWide(Canvas canvas, int key, int octave,
			int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		switch (key) {
		case 0:
			fillRect(canvas, octave * 56 + 61 - 60, 0,
					octave * 56 + 65 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 61 - 60, 20,
					octave * 56 + 67 - 59, 38, paint);
			break;
		case 1:
			fillRect(canvas, octave * 56 + 67 - 60, 1, octave * 56
					+ 69 - 60, 19, paint);
			break;

		case 2:
			fillRect(canvas, octave * 56 + 71 - 61, 0, octave * 56
					+ 73 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 69 - 60, 20, octave * 56
					+ 75 - 59, 38, paint);
			break;
		case 3:
			fillRect(canvas, octave * 56 + 75 - 60, 1, octave * 56
					+ 77 - 60, 19, paint);
			break;

		case 4:
			fillRect(canvas, octave * 56 + 79 - 61, 0, octave * 56
					+ 83 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 77 - 60, 20, octave * 56
					+ 83 - 59, 38, paint);
			break;
		case 5:
			fillRect(canvas, octave * 56 + 85 - 60, 0, octave * 56
					+ 89 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 85 - 60, 20, octave * 56
					+ 91 - 59, 38, paint);
			break;
		case 6:
			fillRect(canvas, octave * 56 + 91 - 60, 1, octave * 56
					+ 93 - 60, 19, paint);
			break;

		case 7:
			fillRect(canvas, octave * 56 + 95 - 61, 0, octave * 56
					+ 97 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 93 - 60, 20, octave * 56
					+ 99 - 59, 38, paint);
			break;
		case 8:
			fillRect(canvas, octave * 56 + 99 - 60, 1, octave * 56
					+ 101 - 60, 19, paint);
			break;
		case 9:
			if (octave == 9)
				fillRect(canvas, octave * 56 + 103 - 61, 0, octave
						* 56 + 105 - 58, 20, paint);
			else
				fillRect(canvas, octave * 56 + 103 - 61, 0, octave
						* 56 + 105 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 101 - 60, 20,
					octave * 56 + 107 - 59, 38, paint);
			break;
		case 10:
			fillRect(canvas, octave * 56 + 107 - 60, 1, octave * 56
					+ 109 - 60, 19, paint);
			break;

		case 11:
			fillRect(canvas, octave * 56 + 111 - 61, 0, octave * 56
					+ 115 - 59, 20, paint);
			fillRect(canvas, octave * 56 + 109 - 60, 20, octave * 56
					+ 115 - 59, 38, paint);
			break;

		}
	}

	/**
	 * Rounds x*1.2 as fillScaledRect does, then doubles it, and multiplies y by four, adding one
	 * to the bottom edge. Width 551 thus becomes 661*2 = 1322 and height 38 becomes 153, inside
	 * the 1322 by 156 bounds of screen 5; y 0 to 20 maps to 0 to 81.
	 */
	void fillDoubleScaledRect(Canvas canvas, int x0, int y0, int x1,
			int y1, Paint paint) {
		canvas.drawRect((int) (x0 * 1.2 + 0.5) * 2, y0 * 2 * 2, (int) (x1 * 1.2 + 0.5) * 2, y1 * 2 * 2 + 1, paint);
	}
	

	/**
	 * Uses the same layout as drawNoteLarge, mapped through fillScaledRect for the 661-pixel-wide
	 * image of screens 3 and 4.
	 */
	void drawNoteHd(Canvas canvas, int key, int octave,
			int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		switch (key) {
		case 0:
			fillScaledRect(canvas, octave * 56 + 61 - 60, 0, octave
					* 56 + 65 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 61 - 60, 20, octave
					* 56 + 67 - 59, 38, paint);
			break;
		case 1:
			fillScaledRect(canvas, octave * 56 + 67 - 60, 1, octave
					* 56 + 69 - 60, 19, paint);
			break;

		case 2:
			fillScaledRect(canvas, octave * 56 + 71 - 61, 0, octave
					* 56 + 73 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 69 - 60, 20, octave
					* 56 + 75 - 59, 38, paint);
			break;
		case 3:
			fillScaledRect(canvas, octave * 56 + 75 - 60, 1, octave
					* 56 + 77 - 60, 19, paint);
			break;

		case 4:
			fillScaledRect(canvas, octave * 56 + 79 - 61, 0, octave
					* 56 + 83 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 77 - 60, 20, octave
					* 56 + 83 - 59, 38, paint);
			break;
		case 5:
			fillScaledRect(canvas, octave * 56 + 85 - 60, 0, octave
					* 56 + 89 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 85 - 60, 20, octave
					* 56 + 91 - 59, 38, paint);
			break;
		case 6:
			fillScaledRect(canvas, octave * 56 + 91 - 60, 1, octave
					* 56 + 93 - 60, 19, paint);
			break;

		case 7:
			fillScaledRect(canvas, octave * 56 + 95 - 61, 0, octave
					* 56 + 97 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 93 - 60, 20, octave
					* 56 + 99 - 59, 38, paint);
			break;
		case 8:
			fillScaledRect(canvas, octave * 56 + 99 - 60, 1, octave
					* 56 + 101 - 60, 19, paint);
			break;
		case 9:
			if (octave == 9)
				fillScaledRect(canvas, octave * 56 + 103 - 61, 0,
						octave * 56 + 105 - 58, 20, paint);
			else
				fillScaledRect(canvas, octave * 56 + 103 - 61, 0,
						octave * 56 + 105 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 101 - 60, 20,
					octave * 56 + 107 - 59, 38, paint);
			break;
		case 10:
			fillScaledRect(canvas, octave * 56 + 107 - 60, 1,
					octave * 56 + 109 - 60, 19, paint);
			break;

		case 11:
			fillScaledRect(canvas, octave * 56 + 111 - 61, 0,
					octave * 56 + 115 - 59, 20, paint);
			fillScaledRect(canvas, octave * 56 + 109 - 60, 20,
					octave * 56 + 115 - 59, 38, paint);
			break;

		}
	}

	
	/**
	 * Works like drawNoteHd but through fillDoubleScaledRect; its black keys span y 0 to 20
	 * instead of 1 to 19.
	 */
	void drawNoteXl(Canvas canvas, int key, int octave,
			int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		switch (key) {
		case 0:
			fillDoubleScaledRect(canvas, octave * 56 + 61 - 60, 0, octave
					* 56 + 65 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 61 - 60, 20, octave
					* 56 + 67 - 59, 38, paint);
			break;
		case 1:
			// Each black key grows by one unit on each side; for example, key 1 of octave 0 spans
			// units 6 to 10 rather than 7 to 9.
			fillDoubleScaledRect(canvas, octave * 56 + 67 - 60 - 1, 0, octave
					* 56 + 69 - 60 + 1, 20, paint);
			break;

		case 2:
			fillDoubleScaledRect(canvas, octave * 56 + 71 - 61, 0, octave
					* 56 + 73 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 69 - 60, 20, octave
					* 56 + 75 - 59, 38, paint);
			break;
		case 3:
			fillDoubleScaledRect(canvas, octave * 56 + 75 - 60 - 1, 0, octave
					* 56 + 77 - 60 + 1, 20, paint);
			break;

		case 4:
			fillDoubleScaledRect(canvas, octave * 56 + 79 - 61, 0, octave
					* 56 + 83 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 77 - 60, 20, octave
					* 56 + 83 - 59, 38, paint);
			break;
		case 5:
			fillDoubleScaledRect(canvas, octave * 56 + 85 - 60, 0, octave
					* 56 + 89 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 85 - 60, 20, octave
					* 56 + 91 - 59, 38, paint);
			break;
		case 6:
			fillDoubleScaledRect(canvas, octave * 56 + 91 - 60 - 1, 0, octave
					* 56 + 93 - 60 + 1, 20, paint);
			break;

		case 7:
			fillDoubleScaledRect(canvas, octave * 56 + 95 - 61, 0, octave
					* 56 + 97 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 93 - 60, 20, octave
					* 56 + 99 - 59, 38, paint);
			break;
		case 8:
			fillDoubleScaledRect(canvas, octave * 56 + 99 - 60 - 1, 0, octave
					* 56 + 101 - 60 + 1, 20, paint);
			break;
		case 9:
			if (octave == 9)
				fillDoubleScaledRect(canvas, octave * 56 + 103 - 61, 0,
						octave * 56 + 105 - 58, 20, paint);
			else
				fillDoubleScaledRect(canvas, octave * 56 + 103 - 61, 0,
						octave * 56 + 105 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 101 - 60, 20,
					octave * 56 + 107 - 59, 38, paint);
			break;
		case 10:
			fillDoubleScaledRect(canvas, octave * 56 + 107 - 60 - 1, 0,
					octave * 56 + 109 - 60 + 1, 20, paint);
			break;

		case 11:
			fillDoubleScaledRect(canvas, octave * 56 + 111 - 61, 0,
					octave * 56 + 115 - 59, 20, paint);
			fillDoubleScaledRect(canvas, octave * 56 + 109 - 60, 20,
					octave * 56 + 115 - 59, 38, paint);
			break;

		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bird.screen == 0) {
			// Each width and height here must match the scaling used by the drawNote method that
			// the loop below picks for the same screen.
			pianoImage.setBounds(0, 0, 551, 20);
		} else if (bird.screen == 2) {
			pianoImage.setBounds(0, 0, 551, 78);
		} else if ((bird.screen == 3) || (bird.screen == 4)) {
			pianoImage.setBounds(0, 0, 661, 78);
		} else if (bird.screen == 5) {
			pianoImage.setBounds(0, 0, 1322, 156);
		} else {
			pianoImage.setBounds(0, 0, 551, 39);
		}
		pianoImage.draw(canvas);
		// Slot i gets colour rgb(i*20, 255-i*20, 0), so slot 0 is pure green and slot 3 is (60,
		// 195, 0), with red rising and green falling as the index grows.
		for (int i = 0; i < 16; i++) {
			if (notes[i] != 0) {
				// Screen 0 subtracts 24 before splitting a note into key and octave, while the
				// other screens split the raw number: note 60 gives key 0 of octave 5 on most
				// screens but key 0 of octave 3 on screen 0. Java's % and / keep the sign, so most
				// notes below 24 on screen 0 give a negative key, which draws nothing.
				if (bird.screen == 0)
					drawNoteSmall(canvas, (notes[i] - 24) % 12,
							(notes[i] - 24) / 12,
							Color.rgb(i * 20, 255 - i * 20, 0));
				else if (bird.screen == 2)
					drawNoteWide(canvas, notes[i] % 12, notes[i] / 12,
							Color.rgb(i * 20, 255 - i * 20, 0));
				else if ((bird.screen == 3) || (bird.screen == 4))
					drawNoteHd(canvas, notes[i] % 12, notes[i] / 12,
							Color.rgb(i * 20, 255 - i * 20, 0));
				else if (bird.screen == 5)
					drawNoteXl(canvas, notes[i] % 12, notes[i] / 12,
							Color.rgb(i * 20, 255 - i * 20, 0));
				else
					drawNoteLarge(canvas, notes[i] % 12, notes[i] / 12,
							Color.rgb(i * 20, 255 - i * 20, 0));
			}
		}
	}
}
