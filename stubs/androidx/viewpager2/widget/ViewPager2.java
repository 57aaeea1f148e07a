// Stand-in for androidx.viewpager2.widget.ViewPager2: shows one page of a RecyclerView.Adapter at a
// time; setCurrentItem or a swipe along the orientation turns the page and tells the callbacks.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    /** Page change callback. */
    public abstract static class OnPageChangeCallback {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private RecyclerView.Adapter adapter;
    private final SparseArray<RecyclerView.ViewHolder> pages = new SparseArray<>();
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private PageTransformer transformer;
    private int orientation, current;
    private float downX, downY;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            removeAllViews();
            pages.clear();
            current = Math.max(0, Math.min(current, adapter.getItemCount() - 1));
            showPages();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onItemRangeChanged(int start, int count) {
            for (int p = start; p < start + count; p++) {
                if (pages.get(p) != null) adapter.onBindViewHolder(pages.get(p), p);
            }
        }
    };

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null adapter throws here; the library's ViewPager2 accepts null.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        current = 0;
        adapter.registerAdapterDataObserver(observer);
        observer.onChanged();
    }

    /**
     * Only the swipe axis and the canScroll answers follow this; unlike the library, nothing is
     * laid out again.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Unlike the library, a new transformer is not applied at once; it first runs on the next page
     * change or data change.
     */
    public void setPageTransformer(PageTransformer transformer) {
        this.transformer = transformer;
    }

    /** Registers a page change callback. */
    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * The page turns at once, with a single onPageScrolled at offset 0; the library animates the
     * scroll and reports the offsets along the way.
     */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == current) return;
        current = item;
        for (OnPageChangeCallback c : callbacks) {
            c.onPageScrollStateChanged(2); // settling
            c.onPageSelected(item);
        }
        showPages();
        for (OnPageChangeCallback c : callbacks) {
            c.onPageScrolled(item, 0f, 0);
            c.onPageScrollStateChanged(0); // idle
        }
    }

    // Creates and binds the current page if needed; only it is visible. Pages get their offset.
    @SuppressWarnings("unchecked")
    private void showPages() {
        if (current < adapter.getItemCount() && pages.get(current) == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(current));
            adapter.onBindViewHolder(holder, current);
            pages.put(current, holder);
            addView(holder.itemView);
        }
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.valueAt(i).itemView;
            page.setVisibility(pages.keyAt(i) == current ? VISIBLE : GONE);
            // Offsets are whole numbers and reach only pages created so far; the library also
            // passes fractional positions while a page moves.
            if (transformer != null) transformer.transformPage(page, pages.keyAt(i) - current);
        }
    }

    private float drag(MotionEvent e) {
        return orientation == ORIENTATION_VERTICAL ? e.getY() - downY : e.getX() - downX;
    }

    private boolean canTurn(int direction) {
        return adapter != null && (direction < 0 ? current > 0 : current < adapter.getItemCount() - 1);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return orientation == ORIENTATION_VERTICAL && canTurn(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return orientation == ORIENTATION_HORIZONTAL && canTurn(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(drag(e)) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float d = drag(e);
            int size = orientation == ORIENTATION_VERTICAL ? getHeight() : getWidth();
            if (Math.abs(d) > size / 4f) setCurrentItem(current + (d < 0 ? 1 : -1));
        }
        return true;
    }
}
