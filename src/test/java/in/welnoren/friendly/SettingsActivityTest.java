/*
 * Checks the settings screen against the backend. signUp registers a phone-only user and stores
 * its id, then each test opens the screen and uses one group of entries. Covered are the
 * notification switch, saved to the pref and restored on reopen; the edit, rate and view-profile
 * entries and the screens they start; and account deletion with its cancel and confirm paths.
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.matrimony.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import in.welnoren.friendly.registration.MapsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTest {

    /** Registers a user on the backend and stores its id as the signed-up user. */
    private int signUp() throws Exception {
        // Only phone data is registered; storing the id makes the screen act as this user.
        int id = post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", "+919000000001").getInt("fd_user_id");
        AppUtils.setIntPref(context, "fd_user_id", id);
        return id;
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void notificationSwitchIsSavedOnBackendAndRestored() throws Exception {
        int id = signUp();
        AppUtils.setStringPref(context, "fd_fcm_token", "tok-7");
        SettingsActivity a = open();
        SwitchCompat sw = a.findViewById(R.id.sw_notification);
        // Notifications are on when no choice has been saved.
        assertTrue(sw.isChecked());
        assertEquals("You will receive all notifications", sw.getText().toString());

        sw.performClick();
        // Switching off is confirmed by the pref turning false; the switch text and snackbar
        // follow, and the progress layout is hidden again.
        waitFor(() -> !AppUtils.getBooleanPref(context, "notification_status", true));
        assertEquals("You will not receive any notifications", sw.getText().toString());
        assertEquals("Notifications disabled", AppUtilsTest.lastSnack(a));
        assertEquals(View.GONE, a.findViewById(R.id.rlProgressBar).getVisibility());
        // The backend's record for this user, fetched through master_data, still holds the token
        // tok-7.
        assertEquals("tok-7", post("master_data.php", "fd_user_id", "0", "fd_search_user_id", "" + id)
                .getJSONArray("data").getJSONObject(0).getString("fd_fcm_token"));

        // A new screen restores the off state from the pref.
        SwitchCompat again = open().findViewById(R.id.sw_notification);
        assertFalse(again.isChecked());
        assertEquals("You will not receive any notifications", again.getText().toString());
    }

    @Test
    public void profileEntriesAndRateStartTheirScreens() throws Exception {
        int id = signUp();
        // Completing more_info gives the user a name, photo, birth date and location, which the
        // entries below rely on.
        post("registration.php", "fd_reg_part", "more_info", "fd_user_id", "" + id, "fd_name", "Asha", "fd_dp1", "x.jpg",
                "fd_dob", "1996-05-20", "fd_gender", "Female", "fd_loc_latitude", "10.0", "fd_loc_longitude", "76.0");
        // The location prefs fill the map screen's place field with Kochi.
        AppUtils.setStringPref(context, "fd_loc", "Kochi");
        AppUtils.setStringPref(context, "fd_loc_latitude", "10.0");
        AppUtils.setStringPref(context, "fd_loc_longitude", "76.0");
        SettingsActivity a = open();

        a.findViewById(R.id.tvSEditProfile).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), edit.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, edit).setup().get();
        assertEquals("Kochi", ((EditText) maps.findViewById(R.id.etPlace)).getText().toString());

        a.findViewById(R.id.tvRateThisApp).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=in.welnoren.friendly", rate.getDataString());

        // View Profile opens the main screen showing only the user's own profile, under Your
        // Profile.
        a.findViewById(R.id.tvSViewProfile).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        waitFor(() -> main.profiles.size() == 1);
        assertEquals("Asha", main.profiles.get(0).getName());
        assertEquals("Your Profile", ((TextView) main.findViewById(R.id.tvMainHeader)).getText().toString());
    }

    @Test
    public void deleteAccountRemovesUserClearsPrefsAndGoesToWelcome() throws Exception {
        int id = signUp();
        FirebaseAuth.signInAs("uid-1");
        SettingsActivity a = open();

        a.findViewById(R.id.tvSDeleteAccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and starts nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.tvSDeleteAccount).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_okay).performClick();
        // Deletion finishes later, so the test waits until the welcome screen has been started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Clear-top is set, the id pref is reset to 0, auth is signed out and the backend no
        // longer knows the id.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, AppUtils.getIntPref(context, "fd_user_id", 0));
        assertNull(FirebaseAuth.getInstance().getUid());
        assertEquals("User not found", post("DeleteUserAccount.php", "fd_user_id", "" + id).getString("message"));
    }
}
