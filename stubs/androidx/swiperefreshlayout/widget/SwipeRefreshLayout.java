// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: a pull down on its child, when the
// child is at its top, shows a spinner and calls the OnRefreshListener.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final float density = getResources().getDisplayMetrics().density;
    private final CircularProgressDrawable spinner;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new CircularProgressDrawable(context);
        spinner.setCenterRadius(10 * density);
        spinner.setStrokeWidth(3 * density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) spinner.start();
        else spinner.stop();
        invalidate();
    }

    /** Whether it is refreshing. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** A finished pull, as a finger makes it: shows the spinner and tells the listener. */
    public void pull() {
        // The library's SwipeRefreshLayout has no such method; it starts a refresh without any
        // touch events.
        if (!isEnabled() || refreshing) return;
        setRefreshing(true);
        if (listener != null) listener.onRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return isEnabled() && !refreshing && e.getActionMasked() == MotionEvent.ACTION_MOVE
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getY() - downY > 64 * density) pull();
        // Returns true even when the layout is disabled or already refreshing; the library's
        // onTouchEvent returns false then.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            int size = (int) (40 * density), left = (getWidth() - size) / 2;
            spinner.setBounds(left, size / 2, left + size, size * 3 / 2);
            spinner.draw(canvas);
            invalidate();
        }
    }
}
