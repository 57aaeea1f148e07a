/*
 * Robolectric tests that walk the signup flow from the welcome screen through the phone, map,
 * introduction, religious, preferences and photo screens to the main screen, and check the
 * validation and network-error messages on each screen. The activities share state through
 * AppUtils preferences, which the tests seed and read, and through the backend from AppTest, which
 * `post` writes to and queries. `follow` moves from one screen to the next by reading the
 * activity's next started intent. `type`, `text` and `pick` fill fields the way a user would, and
 * `shows` and `refused` look for messages among the visible TextViews.
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.matrimony.AppUtils;
import in.welnoren.friendly.registration.*;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SignupTest extends AppTest {

    @Test
    public void welcomeShowsAgreementPolicyAndVersion() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_iAgree).getVisibility());
        assertTrue(shows(welcome, "Privacy Policy") && shows(welcome, "I Agree") && shows(welcome, "v1.0"));
        assertTrue(((TextView) welcome.findViewById(R.id.tvTnc)).getText().toString().contains("Privacy Policy"));
        welcome.findViewById(R.id.btn_tnc).performClick();
        // getNextStartedActivity removes the intent it returns, so the read at 54 sees the intent
        // that the agree button starts, not this one.
        Intent policy = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://app.example/privacy/index.php", policy.getDataString());
        welcome.findViewById(R.id.btn_iAgree).performClick();
        // Agreeing stores the "tnc" flag and finishes the welcome screen.
        assertTrue(AppUtils.getBooleanPref(context, "tnc", false) && welcome.isFinishing());
        assertEquals(PhAuthActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeForwardsToTheCurrentSignupStep() {
        AppUtils.setBooleanPref(context, "tnc", true);
        // Triples of preference key, value and expected screen. Preferences are never cleared
        // between rounds, so each round adds one completed step to the earlier ones. The first two
        // rows show the expectation: with mobile number "12345" the user stays on the phone
        // screen, and with "123456" the user moves on to the map.
        Object[] steps = {"fd_mobile_no", "12345", PhAuthActivity.class, "fd_mobile_no", "123456", MapsActivity.class,
                "location", "true", IntroduceActivity.class, "introduction", "true", ReligiousActivity.class,
                "religious_info", "true", PreferencesActivity.class, "more_info", "true", PhotoUploadActivity.class,
                "img2", "x", MainActivity.class};
        for (int i = 0; i < steps.length; i += 3) {
            AppUtils.setStringPref(context, (String) steps[i], (String) steps[i + 1]);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Moves the main looper's clock on by 1.5 s so the welcome screen's posted forwarding
            // runs before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(((Class<?>) steps[i + 2]).getName(), next.getComponent().getClassName());
            assertTrue(welcome.isFinishing());
            // Agreeing again forwards to the same step
            AppUtils.setBooleanPref(context, "tnc", false);
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.btn_iAgree).performClick();
            assertEquals(next.getComponent(), shadowOf(welcome).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void newUserSignsUpAndSeesTheOtherGender() throws Exception {
        // Registers a female user directly with the backend so the main screen has someone of the
        // other gender to show. The returned fd_user_id is later used to query what that user
        // sees.
        int other = post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", "9000000001", "fd_name", "Asha",
                "fd_gender", "Female", "fd_dob", "1997-3-4", "fd_dp1", backend.url() + "/pics/x.jpg", "fd_loc_latitude", "10.0",
                "fd_loc_longitude", "76.0").getInt("fd_user_id");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_iAgree).performClick();

        PhAuthActivity phone = follow(welcome, PhAuthActivity.class);
        type(phone, R.id.etMobileNo, "9876543210");
        phone.findViewById(R.id.img_btn_next_phone).performClick();

        // The permission and the last known GPS fix are set before MapsActivity is built, so it
        // can show "9.9, 76.3" at once.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.9);
        fix.setLongitude(76.3);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MapsActivity maps = follow(phone, MapsActivity.class);
        assertTrue(shows(maps, "9.9, 76.3"));
        type(maps, R.id.etPlace, "Kochi");
        maps.findViewById(R.id.img_btn_next_location).performClick();

        IntroduceActivity intro = follow(maps, IntroduceActivity.class);
        type(intro, R.id.etName, "Ravi");
        type(intro, R.id.etEmail, "ravi@mail.example");
        pick(intro, R.id.etGender, "Male");
        intro.findViewById(R.id.etDOB).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so (1995, 4, 10) is written to the field as
        // "1995-5-10", with no zero padding.
        date.updateDate(1995, 4, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(intro, R.id.etDOB).equals("1995-5-10"));
        pick(intro, R.id.etHeight, "5 ft 9 in");
        pick(intro, R.id.etMaritalStatus, "Never Married");
        intro.findViewById(R.id.img_btn_next_one).performClick();

        ReligiousActivity religious = follow(intro, ReligiousActivity.class);
        pick(religious, R.id.etReligion, "Hindu");
        for (int id : new int[]{R.id.etFamilyStatus, R.id.etFamilyType, R.id.etFamilyValues}) {
            // A null item taps the first entry of each list.
            pick(religious, id, null);
        }
        religious.findViewById(R.id.img_btn_next_three).performClick();

        PreferencesActivity prefs = follow(religious, PreferencesActivity.class);
        pick(prefs, R.id.etProfession, "Software Engineer");
        for (int id : new int[]{R.id.etIncome, R.id.etMotherTongue, R.id.etFood, R.id.etDrink, R.id.etSmoke}) {
            pick(prefs, id, null);
        }
        type(prefs, R.id.etFavLine, "Calm and kind.");
        prefs.findViewById(R.id.img_btn_next_two).performClick();

        PhotoUploadActivity photos = follow(prefs, PhotoUploadActivity.class);
        // Each round taps a photo slot, answers its GET_CONTENT request with a content URI, and
        // waits until the upload stores "img1" or "img2".
        for (int i = 1; i <= 2; i++) {
            photos.findViewById(i == 1 ? R.id.ivPhoto1 : R.id.ivPhoto2).performClick();
            Intent pickIntent = shadowOf(photos).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
            Uri uri = Uri.parse("content://media/photo" + i);
            // The first byte differs per photo, so the two uploaded images are not identical.
            shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) i, 7, 7}));
            shadowOf(photos).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
            // Copied into an effectively final local so the lambda below can use it.
            String key = "img" + i;
            waitFor(() -> AppUtils.getStringPref(context, key, null) != null);
        }
        photos.findViewById(R.id.img_btn_next_photos).performClick();
        MainActivity main = follow(photos, MainActivity.class);
        waitFor(() -> shows(main, "Asha"));

        // Queried with the other user's id, the first record in "data" is expected to be the
        // profile just signed up.
        JSONObject me = post("master_data.php", "fd_user_id", String.valueOf(other)).getJSONArray("data").getJSONObject(0);
        assertEquals("Ravi", me.getString("fd_name"));
        assertEquals("Kochi", me.getString("fd_loc"));
        assertEquals(9.9, me.getDouble("fd_loc_latitude"), 1e-9);
        assertEquals("Hindu", me.getString("fd_religion"));
        assertEquals("Calm and kind.", me.getString("fd_fav_line"));
        // The upload keeps the server's value for the second photo in "img2", and the profile must
        // carry that same value.
        assertEquals(AppUtils.getStringPref(context, "img2", ""), me.getString("fd_dp2"));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Once signup is complete the agree button is hidden and the screen forwards to
        // MainActivity on its own.
        assertEquals(View.GONE, again.findViewById(R.id.btn_iAgree).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        follow(again, MainActivity.class);
    }

    @Test
    public void introductionIsRestoredSubmittedAndReportsNoConnection() throws Exception {
        // Registers a user with only a phone number, so only the introduction step is left to
        // save.
        int id = post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", "9000000002").getInt("fd_user_id");
        AppUtils.setIntPref(context, "fd_user_id", id);
        // Key and value pairs that IntroduceActivity is expected to restore into its fields on
        // create.
        String[] saved = {"fd_name", "Meera", "fd_email", "meera@mail.example", "fd_gender", "Female", "fd_dob", "1996-2-3",
                "fd_height", "5 ft 2 in", "fd_mrg_status", "Never Married"};
        for (int i = 0; i < saved.length; i += 2) {
            AppUtils.setStringPref(context, saved[i], saved[i + 1]);
        }
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        assertEquals("Meera", text(intro, R.id.etName));
        // Sends the restored values. The date is only changed afterwards, on the other screen, so
        // the backend keeps "1996-2-3" (checked at 181).
        intro.findViewById(R.id.img_btn_next_one).performClick();
        // The date picker, recreated by the framework after a rotation, fills the new screen's field
        IntroduceActivity turned = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // Rebuilds the fragment with its no-argument constructor, as the framework would after a
        // rotation. It then copies the arguments from a fragment built on the old screen's field,
        // so only the arguments carry over.
        AppUtils.DatePickerFragment picker = AppUtils.DatePickerFragment.class.getConstructor().newInstance();
        picker.setArguments(new AppUtils.DatePickerFragment(intro.findViewById(R.id.etDOB)).getArguments());
        picker.show(turned.getSupportFragmentManager(), "datePicker");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1994, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // January is month 0, so (1994, 0, 2) is written as "1994-1-2", and it appears in the new
        // screen's field.
        waitFor(() -> text(turned, R.id.etDOB).equals("1994-1-2"));
        // A ReligiousActivity being started confirms that the submit at 169 succeeded.
        ReligiousActivity religious = follow(intro, ReligiousActivity.class);
        JSONObject stored = post("master_data.php", "fd_search_user_id", String.valueOf(id)).getJSONArray("data").getJSONObject(0);
        assertEquals("1996-2-3", stored.getString("fd_dob"));
        assertEquals("true", AppUtils.getStringPref(context, "introduction", ""));

        // With the backend stopped, the next submit must show the socket error text and must not
        // move on.
        backend.stop();
        intro.findViewById(R.id.img_btn_next_one).performClick();
        waitFor(() -> shows(intro, "Connection refused"));
        assertNull(shadowOf(intro).getNextStartedActivity());

        // A server that never answers: the religious form's request times out, an error with no message
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Points the app's later requests at the silent port.
            System.setProperty("backend.url", "http://127.0.0.1:" + silent.getLocalPort());
            for (int field : new int[]{R.id.etFamilyStatus, R.id.etFamilyType, R.id.etFamilyValues}) {
                pick(religious, field, null);
            }
            religious.findViewById(R.id.img_btn_next_three).performClick();
            View progress = religious.findViewById(R.id.rlProgressBar);
            // The request times out on the real clock, so the loop sleeps for real. It polls at
            // most 400 × 100 ms = 40 s, idling the looper each time so the failure callback can
            // hide the progress bar.
            for (int i = 0; i < 400 && progress.getVisibility() != View.GONE; i++) {
                Thread.sleep(100); // the stand-in waits 10 s for a reply
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, progress.getVisibility());
        }
        assertNull(shadowOf(religious).getNextStartedActivity());
    }

    @Test
    public void wrongOrEmptyInputIsRefused() {
        PhAuthActivity phone = Robolectric.buildActivity(PhAuthActivity.class).setup().get();
        // A five-digit number is refused.
        type(phone, R.id.etMobileNo, "12345");
        refused(phone, R.id.img_btn_next_phone, "Please enter a valid mobile number.");

        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        type(maps, R.id.etPlace, "Kochi");
        // With permission granted but no fix known, Next is refused until a location arrives.
        refused(maps, R.id.img_btn_next_location, "Your location is not known yet, please wait or refresh.");
        // Any fix, even one with zero coordinates, clears the location check, so the next refusal
        // comes from the blank place.
        maps.onLocationChanged(new Location(LocationManager.NETWORK_PROVIDER));
        // A place made only of a space counts as empty.
        type(maps, R.id.etPlace, " ");
        refused(maps, R.id.img_btn_next_location, "Please enter your place.");

        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // The name "A" is refused and "Anu" passes.
        type(intro, R.id.etName, "A");
        refused(intro, R.id.img_btn_next_one, "Please enter your name.");
        type(intro, R.id.etName, "Anu");
        type(intro, R.id.etEmail, "anu@mail");
        refused(intro, R.id.img_btn_next_one, "Please enter a valid email.");
        type(intro, R.id.etEmail, "anu@mail.example");
        refused(intro, R.id.img_btn_next_one, "Please select your gender.");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the gender list reopens

        ReligiousActivity religious = Robolectric.buildActivity(ReligiousActivity.class).setup().get();
        // With nothing chosen, family status is the first check to fail.
        refused(religious, R.id.img_btn_next_three, "Please select your family status.");

        // Every preferences field is restored, including a bio of "Hi.", yet Next is still refused
        // for the bio.
        String[] saved = {"fd_profession", "Doctor", "fd_monthly_income", "Above 1,00,000", "fd_mother_tongue", "Tamil",
                "fd_food_pref", "Vegetarian", "fd_drink", "No", "fd_smoke", "No", "fd_fav_line", "Hi."};
        for (int i = 0; i < saved.length; i += 2) {
            AppUtils.setStringPref(context, saved[i], saved[i + 1]);
        }
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals("Tamil", text(prefs, R.id.etMotherTongue));
        refused(prefs, R.id.img_btn_next_two, "Bio required. \nPlease write a few lines about you.");

        PhotoUploadActivity photos = Robolectric.buildActivity(PhotoUploadActivity.class).setup().get();
        refused(photos, R.id.img_btn_next_photos, "Please upload at least two photos.");
    }

    private void refused(Activity a, int button, String message) {
        a.findViewById(button).performClick();
        waitFor(() -> true);
        // The message is also the assertion text, so a failure names the text that was missing.
        assertTrue(message, shows(a, message));
        // A refused step must start no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Each poll removes the intent it reads, so the first unread intent must be the one for
        // `next`.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        // The next screen is built with the started intent, so whatever it carries reaches the new
        // activity.
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }

    private static void type(Activity a, int field, String value) {
        ((EditText) a.findViewById(field)).setText(value);
    }

    private static String text(Activity a, int field) {
        return ((EditText) a.findViewById(field)).getText().toString();
    }

    /** Opens the field's list dialog and taps the item (the first one when null). */
    private static void pick(Activity a, int field, String item) {
        a.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list inside the dialog has the id lv.
        ListView list = dialog.findViewById(R.id.lv);
        int pos = 0;
        // A linear search for the item's position; with a null item it stays at 0.
        while (item != null && !item.equals(list.getItemAtPosition(pos))) {
            pos++;
        }
        // A click with no row view, using the position as the id.
        list.performItemClick(null, pos, pos);
        // The choice must be written into the field, and the dialog must close.
        assertEquals(list.getItemAtPosition(pos), text(a, field));
        assertTrue(!dialog.isShowing());
    }

    private static boolean shows(Activity a, String text) {
        // The search starts from the window's root view.
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // isShown is false when the view or any of its ancestors is hidden. EditText is a
        // TextView, so typed text also matches. The match is on a substring.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        // A depth-first search of the children. For a view that is not a group the loop never
        // runs, so the method returns false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
