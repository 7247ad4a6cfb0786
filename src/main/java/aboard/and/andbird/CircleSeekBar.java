package aboard.and.andbird;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial. The arc from the top, clockwise, shows progress out of maxProgress; a drag sets it
 * from the touch angle and tells the listener. lockMode 1 ignores touches and greys the dial.
 */
public class CircleSeekBar extends View {
    int lockMode;
    private int maxProgress = 100;
    private int progress;
    private CircleSeekBarListener listener = new BarChangeAdapter(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxProgress(int max) {
        maxProgress = max > 0 ? max : 100;
        progress = Math.min(progress, maxProgress);
        invalidate();
    }

    public void setProgress(int value) {
        setProgressQuietly(value);
        listener.onProgressChanged(this, progress);
    }

    /** Shows the value without telling the listener. */
    public void setProgressQuietly(int value) {
        progress = Math.max(0, Math.min(value, maxProgress));
        invalidate();
    }

    public void setSeekBarChangeListener(CircleSeekBarListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockMode != 0)
            return false;
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0)
            angle += 360;
        setProgress((int) Math.round(angle / 360 * maxProgress));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, getWidth() / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(lockMode != 0 ? Color.GRAY : Color.CYAN);
        canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, paint);
    }
}
