/*
 * Draws a 16-column level meter, or in graph modes 1 and 2 a bitmap from the owning AndBird,
 * inside a frame sized for the current screen. onDraw takes the frame bounds and the mode from
 * AndBird fields. It then either stretches AndBird.Bmap into the frame, or draws heights[i]/16 lit
 * segments per column stacked from the bottom, with unlit segments above them. The three drawBar
 * methods share one placement table and differ only in the bitmap they draw. Screen checks run in
 * the same order everywhere, so screens 0 and 2 take precedence over the 1080x1920 size test.
 */
package aboard.and.andbird;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

//グラフィック効果表示用画面////////////////////////////////////////////
public class GraphView extends View{
	final AndBird bird;
	Drawable background;			// フレーム画像
	private Bitmap barBitmap;			// バー画像
	private Bitmap bar2Bitmap;			// バー画像影エリア
	private Bitmap bar3Bitmap;			// バー画像穴開け
	Paint	paint;
	/**
	 * Each value is divided by 16 to get its lit segment count: 0 to 15 lights none, and 256
	 * lights 16. Rows run from 0 to 16, so a value of 272 or more lights all 17.
	 */
	public int[] heights = new int[16];	// 各レベルの高さ（分解能＝16）
	int buffer[] = new int[16];
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public GraphView(AndBird outer,Context context) {
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		super(context);
        bird = outer;
		
		// get density
		Activity activity = (Activity) getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Scaling関連
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps decoded bitmaps at their pixel size instead of scaling them to the device density;
		// the draw methods sample only the top-left 8x2 pixels, so scaling would change what that
		// source rect covers.
		options.inScaled =false;	// グラフィックリソースの自動スケーリング防止
		options.inDensity =metrics.densityDpi;	// 解像度設定
		
	    //画像読み込み
   		background = getResources().getDrawable(R.drawable.graph);
	    barBitmap= BitmapFactory.decodeResource(this.getResources(),
	    		R.drawable.bar, options);
	    bar2Bitmap= BitmapFactory.decodeResource(this.getResources(),
	    		R.drawable.bar2, options);
	    bar3Bitmap= BitmapFactory.decodeResource(this.getResources(),
	    		R.drawable.bar3, options);
		paint = new Paint();
	}
	
	//バーの描画//////////////////////////////////////////////
	void drawBar (Canvas c, int x, int y){
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		if (bird.screen == 0)
			c.drawBitmap(barBitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, x+6+10, y+6+3), null);
		else if (bird.screen == 2)
				c.drawBitmap(barBitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6,
								x+6+8*3+6, y+6+4), null);
		else if (bird.screenW == 1080 && bird.screenH == 1920)
				c.drawBitmap(barBitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+12), null);
		else if (bird.screen == 3 || bird.screen == 4)
				c.drawBitmap(barBitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+6), null);
		else if (bird.screen == 5)
				c.drawBitmap(barBitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+64+2, y+6+12), null);
		else c.drawBitmap(barBitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, 
							x+6+8*2, y+6+4), null);
	}

	/**
	 * Same placement as drawBar, using the shadow bitmap for unlit segments.
	 */
	void drawBar2 (Canvas c, int x, int y) {
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		if (bird.screen == 0)
			c.drawBitmap(bar2Bitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, x+6+10, y+6+3), null);
		else if (bird.screen == 2)
				c.drawBitmap(bar2Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect( x+6, y+6,
								x+6+8*3+6, y+6+4), null);
		else if (bird.screenW == 1080 && bird.screenH == 1920)
				c.drawBitmap(bar2Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+12), null);
		else if (bird.screen == 3 || bird.screen == 4)
				c.drawBitmap(bar2Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+6), null);
		else if (bird.screen == 5)
				c.drawBitmap(bar2Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+64+2, y+6+12), null);
		else c.drawBitmap(bar2Bitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, 
							x+6+8*2, y+6+4), null);
		
	}
	
	/**
	 * Same placement as drawBar, using bar3; onDraw calls this only for row 0 of a column with no
	 * lit segments.
	 */
	void drawBar3 (Canvas c, int x, int y) {
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		if (bird.screen == 0)
			c.drawBitmap(bar3Bitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, x+6+10, y+6+3), null);
		else if (bird.screen == 2)
				c.drawBitmap(bar3Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6,
								x+6+8*3+6, y+6+4), null);
		else if (bird.screenW == 1080 && bird.screenH == 1920)
				c.drawBitmap(bar3Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+12), null);
		else if (bird.screen == 3 || bird.screen == 4)
				c.drawBitmap(bar3Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+32+2, y+6+6), null);
		else if (bird.screen == 5)
				c.drawBitmap(bar3Bitmap,
						new Rect(0, 0, 8, 2),
						new Rect(x+6, y+6, 
								x+6+64+2, y+6+12), null);
		else c.drawBitmap(bar3Bitmap,
					new Rect(0, 0, 8, 2),
					new Rect(x+6, y+6, 
							x+6+8*2, y+6+4), null);
	}
	
	
	@Override
	public void onDraw(Canvas c){
	
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		int i,k;
		// The frame bounds must be set before the switch, because the Bmap drawing and the grey
		// outline both take their size from these bounds.
		if (bird.screen == 0) background.setBounds(0, 0, 198, 90);
		else if (bird.screen == 2) background.setBounds(0, 0, 580, 195);
		else if (bird.screenW == 1080 && bird.screenH == 1920)
			background.setBounds(0, 0, 660, 390);
		else if (bird.screen == 3 || bird.screen == 4)
			background.setBounds(0, 0, 660, 195);
		else if (bird.screen == 5)
				background.setBounds(0, 0, 1320, 390);
		else background.setBounds(0, 0, 298, 130);
		
	
		int mode;
		// PlayType 2 reads GraphMode; every other play type reads GraphMode2.
		if (bird.PlayType == 2) mode = bird.GraphMode;
		else mode = bird.GraphMode2;

		switch (mode) {
        case 1:
        case 2:
			// With no bitmap, modes 1 and 2 fall through to the default meter drawing.
			if(bird.Bmap != null) {
				try {
					// Stretches the whole bitmap into the frame, inset 3 pixels on each side; for
					// example, screen 2 bounds of 580x195 give a destination of (3,3) to
					// (577,192). If the draw throws, the exception is logged and the outline is
					// still drawn.
					c.drawBitmap(bird.Bmap ,
					new Rect(0, 0, bird.Bmap.getWidth(), bird.Bmap.getHeight()),
					new Rect(3, 3, background.getBounds().right-3,
							background.getBounds().bottom-3), null);
				}
				catch (Exception e) {Log.e("AndBird", "BMap: " + e.toString());}
				// Three nested rectangles, one pixel apart and shading from light outside to dark
				// inside, form a bevelled border.
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(200, 200, 200));
				c.drawRect(0, 0, background.getBounds().right-2,
						background.getBounds().bottom-1, paint);
				paint.setColor(Color.rgb(100, 100, 100));
				c.drawRect(1, 1, background.getBounds().right-3,
						background.getBounds().bottom-2, paint);
				paint.setColor(Color.rgb(50, 50, 50));
				c.drawRect(2, 2, background.getBounds().right-4,
						background.getBounds().bottom-3, paint);
				// Leaving here skips the background frame and the meter.
				break;	// 以下を無視
			}
			// Bmapが無いときはdefaultの描画へ
		default:
			background.draw(c);			// 背景フレーム描画
			// 各列：k段目から上は空きバー（0段目のみbar3）、k段未満は実バーを描画
			if (bird.screen == 0) {
				// On screen 0, column i sits at x=i*12-2 and row l at y=64-4l, before drawBar adds
				// its +6 offset. Row 0 is therefore at the bottom and row 16 at y=0. For example,
				// heights[i]=40 gives k=2: rows 0 and 1 are lit and rows 2 to 16 are drawn as
				// shadow.
				for (i=0; i<16; i++) {	// 16列分描画
					k = heights[i]/16;	// バー数算出
					// Loops over the unlit rows from k up to 16; when k is 0, row 0 uses the bar3
					// bitmap instead of the shadow.
					for(int l = k; l < 17; l++) {	//lがバーの段
						if (l == 0) drawBar3(c,i*12-2, 96-l*4-32);
						else drawBar2(c,i*12-2, 96-l*4-32);
					}
					for(int m = 0 ; m < k ; m++)
						drawBar(c,i*12-2, 96-m*4-32);			//バー描画
				}
		}
		else if (bird.screen == 2) {
			for (i=0; i<16; i++) {		// 16列分描画
				k = heights[i]/16;		//バー数読み込み
				for(int l = k; l < 17; l++) {	//lがバーの段
					// On screen 2, columns step by 35 pixels and row l sits at y=149-9l, so row 0
					// is at 149 and row 16 at 5.
					if (l == 0) drawBar3(c, i*35+7, 96-l*9+50+3);
					else drawBar2(c, i*35+7, 96-l*9+50+3);
				}
				for(int m = 0 ; m < k ; m++)
					drawBar(c, i*35+7, 96-m*9+50+3);
			}
		}
		else if (bird.screenW == 1080 && bird.screenH == 1920) {
			for (i=0; i<16; i++) {		// 16列分描画
				k = heights[i]/16;		//バー数読み込み
				for(int l = k; l < 17; l++) {	//lがバーの段
					// Only y is doubled here; x keeps the same 40-pixel column step used for
					// screens 3 and 4.
					if (l == 0) drawBar3(c, i*20*2+7, (96-l*9+50+3)*2);
					else drawBar2(c, i*20*2+7, (96-l*9+50+3)*2);
				}
				for(int m = 0 ; m < k ; m++)
					drawBar(c, i*20*2+7, (96-m*9+50+3)*2);
			}
		}
		else if (bird.screen == 3 || bird.screen == 4) {
			for (i=0; i<16; i++) {		// 16列分描画
				k = heights[i]/16;		//バー数読み込み
				for(int l = k; l < 17; l++) {
					if (l == 0) drawBar3(c, i*20*2+7, 96-l*9+50+3);
					else drawBar2(c, i*20*2+7, 96-l*9+50+3);
				}
				for(int m = 0 ; m < k ; m++)
					drawBar(c, i*20*2+7, 96-m*9+50+3);
			}
		}
		else if (bird.screen == 5) {
			for (i=0; i<16; i++) {		// 16列分描画
				k = heights[i]/16;		//バー数読み込み
				for(int l = k; l < 17; l++) {	//lがバーの段
					// Screen 5 doubles both coordinates of the screen 3 and 4 layout, matching its
					// 1320x390 frame.
					if (l == 0) drawBar3(c, 2*(i*20*2+7), 2*(96-l*9+50+3));
					else drawBar2(c, 2*(i*20*2+7), 2*(96-l*9+50+3));
				}
				for(int m = 0 ; m < k ; m++)
					drawBar(c, 2*(i*20*2+7), 2*(96-m*9+50+3));
			}
		}
		else {
			for (i=0; i<16; i++) {	// 16列分描画
				k = heights[i]/16;	// バー数算出
				for(int l = k; l < 17; l++) {	//lがバーの段
					// The default layout spaces columns 18 pixels apart and rows 6 pixels apart,
					// with row 0 at y=96 and row 16 at y=0.
					if (l == 0) drawBar3(c, i*18, 96-l*6);
					else drawBar2(c, i*18, 96-l*6);
				}
				for(int m = 0 ; m < k ; m++) {
					drawBar(c, i*18, 96-m*6);			//バー描画
				}
			}
		}
		// Ends the default case, which is also reached from modes 1 and 2 when there is no Bmap.
		break;
		}
	}
}
