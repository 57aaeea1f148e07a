// Stand-in for androidx.swiperefreshlayout.widget.CircularProgressDrawable: a spinning arc that steps
// through its colours, one per turn.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {
    private static final long TURN_MS = 1333;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.BLACK};
    private float radius;
    private int alpha = 255;
    private long startTime;
    private boolean running;

    /**
     * The context is ignored here; the library reads the display density from it.
     */
    public CircularProgressDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
        invalidateSelf();
    }

    /** Radius of the circle (the centre of the stroke). */
    public void setCenterRadius(float centerRadius) {
        radius = centerRadius;
        invalidateSelf();
    }

    /** Width of the stroke. */
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        long t = running ? SystemClock.uptimeMillis() - startTime : 0;
        int color = colors[(int) (t / TURN_MS % colors.length)];
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        Rect b = getBounds();
        RectF circle = new RectF(b.exactCenterX() - radius, b.exactCenterY() - radius,
                b.exactCenterX() + radius, b.exactCenterY() + radius);
        // The sweep is always 270 degrees, while the library's arc grows and shrinks as it turns.
        canvas.drawArc(circle, t * 360f / TURN_MS % 360, 270, false, paint);
        if (running) invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
