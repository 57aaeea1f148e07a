// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: a RelativeLayout, so children are
// placed with the android:layout_align*/below/above attributes (layouts carry no app: constraints).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
