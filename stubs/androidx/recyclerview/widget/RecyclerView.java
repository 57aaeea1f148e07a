// Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical scrolling list that creates and
// binds one holder per adapter item (no recycling), in the order its LinearLayoutManager gives.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ScrollView, not ViewGroup as the library's RecyclerView does, so scrollTo moves the
 * content here, while the library's RecyclerView ignores scrollTo.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout list;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layout;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onItemRangeChanged(int start, int count) {
            for (int p = start; p < start + count && p < holders.size(); p++) {
                adapter.onBindViewHolder(holders.get(p), p);
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager manager) {
        layout = manager;
        populate();
    }

    /**
     * A null adapter throws here because it is registered unconditionally; the library's
     * setAdapter accepts null.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        populate();
    }

    /** Scrolls so the item at this position shows. */
    public void scrollToPosition(int position) {
        post(() -> {
            if (position >= 0 && position < holders.size()) scrollTo(0, holders.get(position).itemView.getTop());
        });
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        list.removeAllViews();
        holders.clear();
        if (adapter == null) return;
        boolean reverse = layout != null && layout.reverseLayout;
        // Items fill from the bottom when exactly one of reverse layout and stack from end is set.
        boolean fromEnd = layout != null && reverse != layout.stackFromEnd;
        for (int p = 0; p < adapter.getItemCount(); p++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(p));
            adapter.onBindViewHolder(holder, p);
            holders.add(holder);
            list.addView(holder.itemView, reverse ? 0 : list.getChildCount());
        }
        list.setGravity(fromEnd ? Gravity.BOTTOM : Gravity.TOP);
        if (fromEnd) post(() -> scrollTo(0, list.getHeight()));
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        /** The item at this position changed. */
        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(position, 1);
        }

        /**
         * Registering an observer twice adds it twice, and unregistering an unknown one does
         * nothing; the library's adapter throws IllegalStateException in both cases.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        /**
         * A null itemView is accepted here, while the library's ViewHolder throws
         * IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    public abstract static class LayoutManager {
        boolean reverseLayout, stackFromEnd;
    }
}
