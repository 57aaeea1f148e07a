// Stand-in for androidx.appcompat.app.ActionBar: wraps the window's platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Hides the bar. */
    public void hide() {
        bar.hide();
    }
}
