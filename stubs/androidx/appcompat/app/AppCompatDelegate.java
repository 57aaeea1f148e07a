// Stand-in for androidx.appcompat.app.AppCompatDelegate: keeps the app-wide night mode
// (the app's resources have no night variants, so only "no" changes nothing on screen).
package androidx.appcompat.app;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;
    private static int defaultNightMode = -1;

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
