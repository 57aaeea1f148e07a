// Stand-in for com.smarteist.autoimageslider.SliderView: its adapter's pages side by side, each as
// wide as the slider, in a horizontal strip that settles on the nearest page when a swipe ends.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SliderView extends HorizontalScrollView {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;

    private final LinearLayout strip;
    private int autoCycleDirection;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Kept for auto cycling, which the app never starts. */
    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public <VH extends SliderViewAdapter.ViewHolder> void setSliderAdapter(SliderViewAdapter<VH> adapter) {
        strip.removeAllViews();
        // This stub makes and binds every page at once whenever an adapter is set, and never
        // rebinds them, unlike the library's pager, which makes pages as they come into view and
        // shows later changes to the adapter's data.
        for (int p = 0; p < adapter.getCount(); p++) {
            VH holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, p);
            strip.addView(holder.itemView, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < strip.getChildCount(); i++) strip.getChildAt(i).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            smoothScrollTo(Math.round((float) getScrollX() / getWidth()) * getWidth(), 0);
        }
        return handled;
    }
}
