/*
 * Draws an audio waveform from an AudioDecoder's per-frame values. setSoundFile reads the sample
 * rate and frame size, then computeLevels smooths and normalises the values into five zoom tables:
 * index 0 has two columns per frame, index 1 one column per frame, and indexes 2 to 4 halve the
 * count at each step. onDraw calls computeHeights to turn the current table into pixel heights
 * only when the cache is empty. offset, start, end and playback are column indexes at the current
 * zoom, so zoomIn and zoomOut rescale them. Touches that the gesture detector does not consume go
 * to the listener, which must be set before the view receives touches.
 */
package aboard.and.andbird;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WaveView extends View {
	WaveformListener listener;

	private Paint gridPaint;
	private Paint selectedPaint;
	private Paint unselectedPaint;
	private Paint backgroundPaint;
	private Paint dashedPaint;
	private Paint playbackPaint;
	private Paint timecodePaint;

	public AudioDecoder soundFile;
	private int[] frameLengths;
	/**
	 * levels[z][k] is the normalised 0..1 height of column k at zoom index z. frameLengths[z] is
	 * the table's length, and zoomScales[z] its columns per frame (2, 1, 0.5, 0.25, 0.125).
	 */
	private double[][] levels;
	private double[] zoomScales;
	private int zoomLevel;
	private int zoomLevels;
	
	private int sampleRate;
	private int samplesPerFrame;
	/**
	 * First column drawn at the left edge of the view.
	 */
	public int offset;
	/**
	 * Column that gets the playback line; -1 draws none while offset is not negative.
	 */
	private int playback;
	private int start;
	private int end;
	private boolean loaded;

	/**
	 * Cached half-heights per column for the current zoom and view height. It is set to null
	 * whenever the zoom, density or sound file changes, so onDraw rebuilds it.
	 */
	public int[] pixelHeights;
	private float density;
	private GestureDetector gestureDetector;
	
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		// Initialize members for painting to Canvas
		gridPaint = new Paint();		
		gridPaint.setAntiAlias(false);
		gridPaint.setColor(Color.GRAY);
		
		selectedPaint = new Paint();
		selectedPaint.setColor(Color.parseColor("#8dffff"));
		
		unselectedPaint = new Paint();
		unselectedPaint.setColor(Color.parseColor("#229922"));

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.TRANSPARENT);
		
		dashedPaint = new Paint();
		dashedPaint.setStrokeWidth(1.5F);
		dashedPaint.setPathEffect(new DashPathEffect(new float[]{3,2}, 0));
		dashedPaint.setColor(Color.parseColor("#ffffff"));
		
		playbackPaint = new Paint();
		playbackPaint.setColor(Color.parseColor("#ffff66"));

		timecodePaint = new Paint();
		timecodePaint.setTextSize(12);
		timecodePaint.setColor(0xDDFFFFDD);
		timecodePaint.setShadowLayer(2, 1, 1, Color.parseColor("#aa000000"));
		
		gestureDetector = new GestureDetector(context, new WaveFlingListener(this));
		
		// Declare values
		soundFile = null;
		frameLengths = null;
		levels = null;
		pixelHeights = null;
		offset = 0;
		playback = -1;		
		start = 0;
		end = 0;	
		density = 1.0f;
		loaded = false;
	}
	
	// Smooths the frame gains, rescales them to 0..1 and builds the height tables for every zoom level.
	private void computeLevels() {
		
		int i;
		// Per-frame values come from getMarkers, which must hold at least getFrameCount entries.
		int bands = soundFile.getFrameCount();
		int [] marker = soundFile.getMarkers();
	
		double[] heightsAtThisZoomLevel = new double[bands];

		// Smooth each value with its neighbours
		if (bands == 1) {
			heightsAtThisZoomLevel[0] = marker[0];
		} else if (bands == 2) {
			heightsAtThisZoomLevel[0] = marker[0];
			heightsAtThisZoomLevel[1] = marker[1];
		} else if (bands > 2) {
			// Interior values average three neighbours and the ends average two; markers 3, 6, 9
			// give 4.5, 6, 7.5. When bands is 0, the table stays empty.
			heightsAtThisZoomLevel[0] = marker[0] / 2.0 + marker[1] / 2.0;
			for (i = 1; i < bands - 1; i++) {
				heightsAtThisZoomLevel[i] = marker[i - 1] / 3.0 +
						marker[i] / 3.0 + marker[i + 1] / 3.0;
			}
			heightsAtThisZoomLevel[bands - 1] =
					marker[bands - 2] / 2.0 + marker[bands - 1] / 2.0;
		}
		// Calculate Maximum Gain Ratio
		double gainRatio = 1.0;
		for (i = 0; i < bands; i++) {
			if (heightsAtThisZoomLevel[i] > gainRatio) {
				gainRatio = heightsAtThisZoomLevel[i];
			}
		}
		// gainRatio becomes a scale factor: when the peak exceeds 255 it is scaled down to 255 (a
		// peak of 510 gives 0.5); otherwise values are left unscaled.
		if (gainRatio > 255.0) {
			gainRatio = 255.0 / gainRatio;
		} else {
			gainRatio = 1.0;
		}
		// Calculate histogram of bands
		int[] histogramBraw = new int[256];
		int j;
		double smoothedHeight = 0.0;
		double maximumHeight = 0.0;
		
		// Counts the columns in each integer bucket 0..255 after scaling, and tracks the highest
		// bucket that is used.
		for (i = 0; i < bands; i++) {
			smoothedHeight = (gainRatio * heightsAtThisZoomLevel[i]);
			j = (int)smoothedHeight;
			if (j < 0) j = 0;
			if (j > 255) j = 255;
			if (j > maximumHeight) 
				maximumHeight = j;
			histogramBraw[j]++;
		}
		// Re-calibrate maximum and minimum
		double minimumFreq = 0.0;
		// Raises the low cut-off until the buckets passed hold at least 5% of the columns
		// (bands/20); 1000 columns need 50. With fewer than 20 columns the loop does not run and
		// the cut-off stays at 0.
		for (i = 0; minimumFreq < 255.0 && i < bands/20; minimumFreq += 1.0) {
			i += histogramBraw[(int)minimumFreq];
		}
		// Lowers the top cut-off until 1% of the columns (bands/100) lie above it, never going
		// below 2. With fewer than 100 columns it stays at the highest bucket.
		for (i = 0; maximumHeight > 2.0 && i < bands/100; maximumHeight -= 1.0) {
			i += histogramBraw[(int)maximumHeight];
		}
		// Re-scale to those value
		double[] smootherHeightsAtThisZoomLevel = new double[bands];
		double heightDelta = maximumHeight - minimumFreq;		
		for (i = 0; i < bands; i++) {
			// Maps each value linearly onto 0..1 between the two cut-offs, clamps it, then squares
			// it, so a value halfway between them gives 0.25.
			double valueScaled = (gainRatio * heightsAtThisZoomLevel[i] - minimumFreq) / heightDelta;
			if (valueScaled < 0.0) valueScaled = 0.0;
			if (valueScaled > 1.0) valueScaled = 1.0;
			smootherHeightsAtThisZoomLevel[i] = valueScaled * valueScaled;
		}
		
		zoomLevels = 5;
		frameLengths = new int[zoomLevels];
		zoomScales = new double[zoomLevels];
		levels = new double[zoomLevels][];

		// level 0 is doubly-zoomed-in (bigger than before).
		frameLengths[0] = bands * 2;
		zoomScales[0] = 2.0;
		levels[0] = new double[bands * 2];
		// Interpolate a value between each pair of neighbours.
		
		if (bands > 0) {
			// Column 2i+1 copies value i, and column 2i is the midpoint with value i-1; the first
			// midpoint is half of value 0. Values 0.4 and 0.8 give 0.2, 0.4, 0.6, 0.8.
			levels[0][0] = 0.5 * smootherHeightsAtThisZoomLevel[0];
			levels[0][1] = smootherHeightsAtThisZoomLevel[0];
		}
		for (i = 1; i < bands; i++) {
			levels[0][2*i] = 0.5 * (smootherHeightsAtThisZoomLevel[i - 1] +
					smootherHeightsAtThisZoomLevel[i]);
			levels[0][2*i+1] = smootherHeightsAtThisZoomLevel[i];
		}		
		// level 1 is normal zoom
		frameLengths[1] = bands;
		levels[1] = new double[frameLengths[1]];
		zoomScales[1] = 1.0;
		for (i = 0; i < frameLengths[1]; i++) {
			levels[1][i] = smootherHeightsAtThisZoomLevel[i];
		}		
		// levels 2..4 are sequentially more zoomed-out.
		for (i = 2; i < zoomLevels; i++) {
			// Each coarser table halves the previous length by averaging pairs, and an odd last
			// column is dropped, so 5 columns give 2, then 1, then 0.
			frameLengths[i] = frameLengths[i - 1] / 2;
			levels[i] = new double[frameLengths[i]];
			zoomScales[i] = zoomScales[i - 1] / 2;
			for (j = 0; j < frameLengths[i]; j++) {
				levels[i][j] =
						0.5 * (levels[i - 1][2 * j] + levels[i - 1][2 * j + 1]);
								
			}
		}
		// Starts at one column per frame.
		zoomLevel = 1;
		loaded = true;
	}
	
	/**
	 * True while a table with more columns per frame, at a lower index, is available.
	 */
	public boolean canZoomOut() { return zoomLevel > 0; }
	
	// Converts a pixel count to seconds at the current zoom level
	public double pixelsToSeconds(int pixels) {		
		double zoomScale = zoomScales[zoomLevel];
		// Seconds per column is samplesPerFrame / (zoomScale × sampleRate); 1152 samples per frame
		// at 44100 Hz and scale 1 gives about 0.026 s.
		return ((double)pixels * samplesPerFrame / (zoomScale * sampleRate));
	};
	public int pixelsToMillisecs(int pixels) {
		double zoomScale = zoomScales[zoomLevel];
		// Adding 0.5 before truncating rounds to the nearest unit; millisecsToPixels is the
		// reverse conversion.
		return (int)(pixels * (1000.0 * samplesPerFrame) /
			(sampleRate * zoomScale) + 0.5);
	}
	public int millisecsToPixels(int msecs) {	
		double zoomScale = zoomScales[zoomLevel];
		return (int)((msecs * 1.0 * sampleRate * zoomScale) /
			(1000.0 * samplesPerFrame) + 0.5);
	}
	
	public void setDensity(float density) {
		// Clearing the cache makes the next onDraw recompute heights; timecode text is 12 at
		// density 1 and scales with density.
		pixelHeights = null;
		this.density = density;
		timecodePaint.setTextSize((int)(density * 12));
		invalidate();
	}
	
	public void setZoomLevel(int zoomLevel) {
		// Moves one level at a time, so start, end and offset are rescaled at each step.
		while (this.zoomLevel > zoomLevel) {
			zoomOut();
		}
		while (this.zoomLevel < zoomLevel) {
			zoomIn();
		}
	}
	
	public void setRange(int start, int end, int offset) {
		// All three values are columns at the current zoom, not frames or milliseconds.
		this.start = start;
		this.end = end;
		this.offset = offset;
	}

	public void setSoundFile(AudioDecoder soundFile) {
		// Check soundFile
		if (soundFile == null) { return; }
			
		// Clearing pixelHeights after computeLevels makes the next onDraw build heights from the
		// new tables; a null argument keeps the previous file.
		this.soundFile = soundFile;
		sampleRate = this.soundFile.getSampleRate();
		samplesPerFrame = this.soundFile.getSamplesPerFrame();
		computeLevels();
		pixelHeights = null;
	}
	
	// Util
	protected void drawVerticalLine(Canvas canvas, int i, int top, int bottom, Paint paint) {
		canvas.drawLine(i, top, i, bottom, paint);
	}
	
	public boolean canZoomIn() { return zoomLevel < zoomLevels - 1; }
	
	public void zoomIn() {
		if (canZoomIn()) {
			zoomLevel++;
			// Halving the column count halves start and end. offset is recomputed so the column at
			// the view centre stays centred: with width 400 and offset 1000, centre 1200 becomes
			// 600 and offset becomes 400.
			start /= 2;
			end /= 2;
			offset = (offset + getMeasuredWidth() / 2) / 2 - getMeasuredWidth() / 2;
			if (offset < 0) { offset = 0; }
			pixelHeights = null;
			invalidate();
		}
	}

	public void zoomOut() {	
		if (canZoomOut()) {	
			zoomLevel--;
			start *= 2;
			end *= 2;
			pixelHeights = null;
			// Reverse of zoomIn: with width 400 and offset 400, centre 600 doubles to 1200 and
			// offset becomes 1000.
			offset = (offset + getMeasuredWidth() / 2) * 2 - getMeasuredWidth() / 2;
			if (offset < 0) { offset = 0; }
			invalidate();
		}
	}

	public int getFrameCount() {
		// Column count at the current zoom, or 0 before any sound file is set.
		return (frameLengths == null) ? 0 : frameLengths[zoomLevel];
	}
	
	public void computeHeights() {
		int i;
		// One pixel less than half the view height; with a height of 201 this gives 99, so a
		// full-scale bar spans rows 1 to 200.
		int halfHeight = getMeasuredHeight() / 2 - 1;
		pixelHeights = new int[frameLengths[zoomLevel]];
		for (i = 0; i < frameLengths[zoomLevel]; i++) {
			pixelHeights[i] = (int)(levels[zoomLevel][i] * halfHeight);
		}
	}
	
	public int getEnd() { return end; }
	public int getOffset() { return offset; }
	public int getStart() { return start; }
	public int getZoomLevel() { return zoomLevel; }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws each visible column as a bar around the centre line, in the selected colour for
		// columns in [start, end), then the grid lines, then notifies the listener.
		super.onDraw(canvas);
    	// Nothing to draw without a sound file.
    	if (soundFile != null) {
    		// Compute pixel heights if not done yet
		    if (pixelHeights == null) { computeHeights(); }
		    // Declare control parameters
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			int pixelOffset = offset;
			int halfHeight = (measuredHeight / 2);
			// Columns remaining from offset to the end of the table; if that is less than the
			// width, the rest of the view is left undrawn.
			int widthPixelHeights = pixelHeights.length - pixelOffset;		    
			int i, numberOfPixels;

			if (widthPixelHeights <= measuredWidth) {
				numberOfPixels = widthPixelHeights;
			} else {
				numberOfPixels = measuredWidth;
			}	    		
			Paint currentPaint = null;
			double secondsPerPixel = pixelsToSeconds(1);
			boolean playbackIndicatorTransition = false;
			// Above 0.02 s per column, grid lines are thinned to every fifth second.
			if (secondsPerPixel > 0.02) {
				playbackIndicatorTransition = true;
			}
			double seconds = pixelOffset * secondsPerPixel;
			int secondsInt = (int)seconds;
			for (i = 0; i < numberOfPixels; i++) {
				if ((i + pixelOffset) >= start && (i + pixelOffset) < end) {
					currentPaint = selectedPaint;
				} else {
					drawVerticalLine(canvas, i, 0, measuredHeight, backgroundPaint);
					currentPaint = unselectedPaint;
				}
				drawVerticalLine(canvas, i, halfHeight -
						pixelHeights[pixelOffset + i], halfHeight + 1 +
						pixelHeights[pixelOffset + i], currentPaint);
				// The playback line is drawn over the bar of its column.
				if (i + pixelOffset == playback) {
					canvas.drawLine((float)i, 0,
							(float)i, (float)measuredHeight, playbackPaint);
				}				
			}
			
			// Grid line at each second, only every fifth second when zoomed out
			for (i = 0; i < numberOfPixels; i++) {
				// seconds is advanced before the test, so a line goes at column i+1 where a whole
				// second is crossed; at 0.015625 s per column from offset 0, second 1 is crossed
				// at i=63 and drawn at x=64.
				seconds += secondsPerPixel;
				int secondsAtI = (int)seconds;					
				if (secondsAtI != secondsInt) {
					secondsInt = secondsAtI;					
					if (playbackIndicatorTransition && 0 != (secondsInt % 5)) {
						continue;	 
					}
					canvas.drawLine((float)(i + 1), 0, (float)(i + 1), (float)measuredHeight, gridPaint);
				}
			}
			
			// Notify Listener for Redraw
			if (listener != null) {
				listener.waveformDraw();
			}		
    	}
	}

	// Event Handler
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Delegate to gestures				
		if(!gestureDetector.onTouchEvent(event)){			
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				listener.waveformTouchStart(event.getX());					
					break;
			case MotionEvent.ACTION_MOVE:
				listener.waveformTouchMove(event.getX());
				break;
			case MotionEvent.ACTION_UP:
				listener.waveformTouchEnd();
				break;
			}
			// Zoom out after each touch event not handled as a gesture
			this.zoomOut();
		}
		// Always claims the event, so the view keeps receiving the rest of the touch sequence.
		return true;
	}
	
	public void setListener(WaveformListener listener){ this.listener = listener; }
	
	/**
	 * Takes effect on the next redraw; no invalidate is issued here.
	 */
	public void setPlayback(int playback){ this.playback = playback; }	
}
