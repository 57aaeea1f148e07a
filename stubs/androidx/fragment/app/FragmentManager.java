// Stand-in for androidx.fragment.app.FragmentManager: holds the activity that fragments are shown in.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentManager {
    final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }
}
