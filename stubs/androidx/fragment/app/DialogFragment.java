// Stand-in for androidx.fragment.app.DialogFragment: show makes the dialog with onCreateDialog
// in the manager's activity and shows it; setArguments/getArguments hold the fragment's arguments.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DialogFragment {
    private Context context;
    private Bundle arguments;

    /** The arguments, which the framework keeps when it recreates the fragment. */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext());
    }

    /** Shows the dialog; the tag is not kept. */
    public void show(FragmentManager manager, String tag) {
        context = manager.activity;
        onCreateDialog(null).show();
    }

    /** The context, null until shown. */
    public Context getContext() {
        return context;
    }
}
