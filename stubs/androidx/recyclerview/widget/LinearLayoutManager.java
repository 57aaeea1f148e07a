// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the vertical list order for RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /** Reverse layout: the last item first. */
    public void setReverseLayout(boolean reverse) {
        reverseLayout = reverse;
    }

    /** Stack from end: the list fills from the far end. */
    public void setStackFromEnd(boolean fromEnd) {
        stackFromEnd = fromEnd;
    }
}
