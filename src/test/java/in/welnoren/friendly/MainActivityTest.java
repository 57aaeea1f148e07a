/*
 * Drives the main profile-browsing screen end to end under Robolectric, against a backend and the
 * Firebase database. Each test registers users through person, then opens the screen as one of
 * them through open, which waits until loading has ended. It then acts on the visible card and
 * checks texts, drawables, toasts, dialogs, pushes and started intents. Helpers find the visible
 * pager child (card), read the request icon's drawable (heart), click a labelled button anywhere
 * in a view tree (press), drive the card's popup menu (menu, pick) and read a database path
 * synchronously (read).
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.matrimony.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import in.welnoren.friendly.registration.PhotoUploadActivity;
import model.NotificationData;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * First day of the current month moved to 1995, so that birthday has already come this year;
     * on any day of this month the age is the current year minus 1995.
     */
    static final LocalDate THIS_MONTH = LocalDate.now().withDayOfMonth(1).withYear(1995);
    /**
     * One month later and pinned to 1995 again after plusMonths, so a December start wraps to
     * January 1995 rather than 1996. Outside December this birthday is still ahead, giving an age
     * one less than THIS_MONTH's.
     */
    static final LocalDate NEXT_MONTH = THIS_MONTH.plusMonths(1).withYear(1995);

    /** Registers a user (name, gender, dob and more fd_* name, value pairs), returns its id. */
    int person(String name, String gender, Object dob, String... more) throws Exception {
        // Defaults pair each fd_* key with its value; mobile number, uid, token and photo are all
        // derived from the name, so later checks can expect values such as fuid-Beena and
        // tok-Beena.
        List<String> f = new ArrayList<>(Arrays.asList("fd_reg_part", "phone_data", "fd_mobile_no", name,
                "fd_name", name, "fd_gender", gender, "fd_dob", dob.toString(), "fd_firebase_uid", "fuid-" + name,
                "fd_fcm_token", "tok-" + name, "fd_dp1", "https://pics.example/pics/" + name + ".jpg",
                "fd_loc", "Kochi", "fd_loc_latitude", "10.0", "fd_loc_longitude", "76.0"));
        // Extra pairs follow the defaults, so a key such as fd_loc_latitude or fd_dp1 can appear
        // twice; the distance and placeholder-image assertions expect the appended value to be the
        // one that counts.
        f.addAll(Arrays.asList(more));
        // The registration response carries the new user's id under fd_user_id.
        return post("registration.php", f.toArray(new String[0])).getInt("fd_user_id");
    }

    /** Opens the main screen on this device as that user, once its profiles have loaded. */
    MainActivity open(int id, String name, String gender, Intent... launch) {
        AppUtils.profileListMode = launch.length > 0 ? 3 : 0; // a launch is a notification's, as Welcome routes it
        // Prefs and sign-in are written before the activity is built, because setup runs its
        // lifecycle at once; the 10.0, 76.0 pair is the viewer's point that card distances are
        // measured from.
        AppUtils.setIntPref(context, "fd_user_id", id);
        AppUtils.setStringPref(context, "fd_name", name);
        AppUtils.setStringPref(context, "fd_gender", gender);
        AppUtils.setStringPref(context, "fd_loc_latitude", "10.0");
        AppUtils.setStringPref(context, "fd_loc_longitude", "76.0");
        FirebaseAuth.signInAs("fuid-" + name);
        // The first launch intent, if any, becomes the activity's intent; any further ones are
        // ignored.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch.length > 0 ? launch[0] : null).setup().get();
        // Returns only once the progress layout is gone, so callers can read profiles and cards
        // straight away; in the forced-update case this happens with no profiles loaded.
        waitFor(() -> a.progressLayout.getVisibility() == View.GONE);
        return a;
    }

    /**
     * Returns the first visible pager child, the card on screen, or null when none is visible, as
     * after a failed reload.
     */
    static View card(MainActivity a) {
        ViewGroup pager = a.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Resource id the card's request icon was set from; the tests read it as request state:
     * ic_heart_white none, ic_love_filled sent, ic_love_filled_green received, ic_romance
     * accepted.
     */
    static int heart(MainActivity a) {
        return shadowOf(((ImageView) card(a).findViewById(R.id.ivSendReq)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a view inside the current card, not one elsewhere in the activity.
     */
    static void click(MainActivity a, int id) {
        card(a).findViewById(id).performClick();
    }

    /** Clicks the button with this text among the window's views (snackbar actions, dialogs). */
    static boolean press(View v, String label) {
        // Depth-first match on exact, shown text, and buttons qualify as TextViews. performClick
        // returns false when no click listener is set, so an inert view with the same label lets
        // the search go on.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(label)) {
            return v.performClick();
        }
        // The loop condition also ends at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    /**
     * Reads from the latest dialog Robolectric recorded; if none was shown, getLatestDialog is
     * null and this throws.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowEachProfileOfTheOtherGender() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        int beena = person("Beena", "Female", THIS_MONTH, "fd_religion", "Hindu", "fd_caste", "Nair", "fd_fav_line", "Music",
                "fd_loc_latitude", "11.0");
        person("Chitra", "Female", NEXT_MONTH, "fd_religion", "Christian", "fd_loc", "Thrissur");
        int dev = person("Dev", "Male", "1991-01-01");
        MainActivity a = open(arun, "Arun", "Male");
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        // Two cards, Beena and Chitra; Dev, the other man, is not listed.
        assertEquals(2, a.profileAdapter.getItemCount());
        View c = card(a);
        // Beena's birthday month has begun, so this age is the current year minus 1995.
        int age = Period.between(THIS_MONTH, LocalDate.now()).getYears();
        assertEquals("Beena, F" + age, text(c, R.id.tvName1));
        assertEquals("Hindu - Nair", text(c, R.id.tvReligion1));
        // Beena's latitude 11.0 against the viewer's 10.0 is one degree, about 111 km; Chitra
        // keeps 10.0, hence 0kms.
        assertEquals("Kochi (111kms away)", text(c, R.id.tvDistance1));
        assertEquals("Bio: Music", text(c, R.id.tvFavLine1));
        // Just registered, so last seen is given as a count of seconds.
        assertTrue(text(c, R.id.tvLastSeen1).matches("Online: \\d+ Seconds Ago"));
        pager.setCurrentItem(1);
        c = card(a);
        assertEquals("Chitra, F" + Period.between(NEXT_MONTH, LocalDate.now()).getYears(), text(c, R.id.tvName1));
        assertEquals("Christian", text(c, R.id.tvReligion1));
        assertEquals("Thrissur (0kms away)", text(c, R.id.tvDistance1));

        // And a woman sees both men
        a = open(beena, "Beena", "Female");
        assertEquals(2, a.profileAdapter.getItemCount());
        assertEquals("Arun, M", text(card(a), R.id.tvName1).replaceAll("\\d", ""));
        // Dev is the second profile in Beena's list.
        assertEquals(dev, a.profiles.get(1).getUserId());
    }

    @Test
    public void requestSentCancelledAndAcceptedChangesHeartAndCounts() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        int beena = person("Beena", "Female", "1995-02-02");
        person("Dev", "Male", "1991-01-01");
        MainActivity a = open(arun, "Arun", "Male");
        TextView mine = a.findViewById(R.id.tvMyReq);
        assertEquals(R.drawable.ic_heart_white, heart(a));
        // Before any request the heart is white and the sent count is zero.
        assertEquals("Your Requests (0)", mine.getText().toString());
        click(a, R.id.ivSendReq);
        // Sending fills the heart, raises the count and pushes one notification to Beena's token.
        waitFor(() -> heart(a) == R.drawable.ic_love_filled);
        assertEquals("Your Requests (1)", mine.getText().toString());
        waitFor(() -> backend.pushes().size() == 1);
        assertEquals("tok-Beena", backend.pushes().get(0).getString("to"));

        // A second tap offers to cancel the pending request
        click(a, R.id.ivSendReq);
        // A tap on a pending request shows a Cancel Request action instead of sending again.
        assertTrue(press(a.getWindow().getDecorView(), "Cancel Request"));
        waitFor(() -> heart(a) == R.drawable.ic_heart_white);
        assertEquals("Your Requests (0)", mine.getText().toString());
        // Cancelling flags the stored notification with is_deleted=1; sending again then fills the
        // heart once more.
        waitFor(() -> read("notifications").toString().contains("is_deleted=1"));
        click(a, R.id.ivSendReq);
        waitFor(() -> heart(a) == R.drawable.ic_love_filled);

        // Beena opens the request's notification, sees Arun only and accepts
        String from = backend.pushes().get(1).getJSONObject("data").getString("fd_participant_user_id");
        // With a launch intent, open sets list mode 3, so Beena sees only the requester under the
        // Profile header, with the green heart of a received request.
        MainActivity b = open(beena, "Beena", "Female", new Intent().putExtra("fd_participant_user_id", from));
        assertEquals(1, b.profiles.size());
        assertEquals("Profile", ((TextView) b.findViewById(R.id.tvMainHeader)).getText().toString());
        assertEquals("Requests to You (1)", ((TextView) b.findViewById(R.id.tvReqToMe)).getText().toString());
        assertEquals(R.drawable.ic_love_filled_green, heart(b));
        // Arun withdrew meanwhile: the server refuses the accept and the request shows as it was
        post("CancelRequest.php", "fd_requested_by", "" + arun, "fd_requested_to", "" + beena);
        click(b, R.id.ivSendReq);
        waitFor(() -> b.progressLayout.getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_love_filled_green, heart(b));
        post("SendRequest.php", "fd_requested_by", "" + arun, "fd_requested_to", "" + beena);
        click(b, R.id.ivSendReq);
        waitFor(() -> heart(b) == R.drawable.ic_romance);
        // Three pushes by now: the two sends and the acceptance, titled Request accepted.
        waitFor(() -> backend.pushes().size() == 3);
        assertEquals("Request accepted", backend.pushes().get(2).getString("title"));
        // Tapping an accepted match offers CHAT, which starts a screen for Arun's uid.
        click(b, R.id.ivSendReq);
        assertTrue(press(b.getWindow().getDecorView(), "CHAT"));
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals("fuid-Arun", shadowOf(b).getNextStartedActivity().getStringExtra("fd_firebase_uid"));
        // In list mode 3 a single back finishes the screen, unlike the main list's double back.
        b.onBackPressed();
        assertTrue(b.isFinishing());
        // Arun's own list now shows the accepted state as well.
        assertEquals(R.drawable.ic_romance, heart(open(arun, "Arun", "Male")));
    }

    @Test
    public void menuListsRefreshAndBack() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        int beena = person("Beena", "Female", "1995-02-02");
        person("Chitra", "Female", "1995-02-02");
        post("SendRequest.php", "fd_requested_by", "" + arun, "fd_requested_to", "" + beena);
        MainActivity a = open(arun, "Arun", "Male");
        View menu = a.findViewById(R.id.ll_menu);
        TextView header = a.findViewById(R.id.tvMainHeader);
        // The minimize icon opens the side menu; choosing a list closes it and loads only that
        // list.
        a.findViewById(R.id.ivMinimize).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        a.findViewById(R.id.tvMyReq).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        waitFor(() -> a.profiles.size() == 1);
        assertEquals("Your Requests", header.getText().toString());
        // Only Beena, whom Arun requested, is listed under Your Requests.
        assertEquals("Beena", a.profiles.get(0).getName());

        // In a list a pull does not reload; back returns to all profiles
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRl);
        // Inside a list a pull leaves the refresh layout disabled and not refreshing.
        swipe.pull();
        assertTrue(!swipe.isRefreshing() && !swipe.isEnabled());
        // Back restores all profiles and the app header.
        a.findViewById(R.id.ivBack).performClick();
        waitFor(() -> a.profiles.size() == 2);
        assertEquals("Friendly", header.getText().toString());

        // The other entries open their screens; the card's interactions button opens the menu too
        List<String> opened = new ArrayList<>();
        // Each entry starts one activity. The share entry starts a chooser, which has no
        // component, so its text is read from the wrapped EXTRA_INTENT.
        for (int id : new int[]{R.id.tvInbox, R.id.tvNotifications, R.id.tvSettings, R.id.tvShareApp}) {
            a.findViewById(id).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            opened.add(next.getComponent() != null ? next.getComponent().getShortClassName()
                    : ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(Arrays.asList(".Chat.ContactsActivity", ".notifications.NotificationsActivity", ".SettingsActivity"),
                opened.subList(0, 3));
        assertTrue(opened.get(3).endsWith("Download: https://play.google.com/store/apps/details?id=in.welnoren.friendly"));
        // The card's interactions button opens the same menu.
        click(a, R.id.ivInteractions);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Nobody requested Arun: the list is left again with a toast
        a.findViewById(R.id.tvReqToMe).performClick();
        // With no incoming requests a toast is shown and the two profiles come back.
        waitFor(() -> "Sorry, profile not found!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> a.profiles.size() == 2);

        // On the main list a pull reloads, and two backs leave
        MainActivity m = open(arun, "Arun", "Male");
        // Deepa is registered after the screen opened, so only a reload can bring the count to 3.
        person("Deepa", "Female", "1995-02-02");
        SwipeRefreshLayout s = m.findViewById(R.id.swipeRl);
        s.pull();
        waitFor(() -> !s.isRefreshing());
        assertEquals(3, m.profileAdapter.getItemCount());
        // With the backend stopped, a reload ends with no card shown.
        backend.stop();
        s.pull();
        waitFor(() -> !s.isRefreshing());
        assertNull(card(m));
        // The first back only warns with a toast; the second finishes.
        m.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertTrue(!m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    /**
     * Writes one field under app_alert_msgs, the node the screen's alert dialog is built from.
     */
    static void alert(String field, String value) {
        FirebaseDatabase.getInstance().getReference().child("app_alert_msgs").child(field).setValue(value);
    }

    @Test
    public void alertAndPhotoVerificationDialogs() throws Exception {
        // An active Link alert of Important severity shows with no cancel button, and its okay
        // button starts a view of a link.
        alert("j_is_active", "1");
        alert("k_action_type", "Link");
        alert("i_severity", "Important");
        int arun = person("Arun", "Male", "1990-05-05");
        person("Beena", "Female", "1995-02-02");
        MainActivity a = open(arun, "Arun", "Male");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Update available", dialogText(R.id.tvAlertHead));
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        d.findViewById(R.id.btn_okay).performClick();
        assertEquals("https://example.com/app", shadowOf(a).getNextStartedActivity().getDataString());

        // An update alert shows only when this app's version differs
        alert("k_action_type", "AppUpdate");
        alert("i_severity", "Normal");
        alert("d_curr_version_name", "9.9");
        // A version that differs from the app's shows the update alert, and Normal severity keeps
        // the cancel button.
        open(arun, "Arun", "Male");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).getVisibility());
        alert("d_curr_version_name", AppUtils.getAppVersion(context));
        // reset drops the earlier dialogs, so the null check below sees only this open.
        ShadowDialog.reset();
        open(arun, "Arun", "Male");
        assertNull(ShadowDialog.getLatestDialog());

        // A user without photos is sent to upload them
        int bala = post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", "9",
                "fd_gender", "Male").getInt("fd_user_id");
        AppUtils.setStringPref(context, "img1", "a.jpg");
        MainActivity b = open(bala, "Bala", "Male");
        assertEquals("Photo verification failed !", dialogText(R.id.tvAlertHead));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(PhotoUploadActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppUtils.getStringPref(context, "img1", null));

        // Without the alert node the main screen still loads
        FirebaseDatabase.getInstance().getReference().child("app_alert_msgs").setValue(null);
        // Removing the node must not stop loading; Arun sees only Beena, since Bala is male.
        assertEquals(1, open(arun, "Arun", "Male").profiles.size());
    }

    @Test
    public void updateAndReinstallDialogsAskedByTheBackend() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        person("Beena", "Female", "1995-02-02");
        // Flags 0, 1 make the backend ask for an update: the dialog shows and no profiles load.
        backend.setForce(0, 1);
        MainActivity a = open(arun, "Arun", "Male");
        assertEquals("Update Available", dialogText(R.id.tvAlertHead));
        assertEquals(0, a.profiles.size());
        assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update Now"));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=in.welnoren.friendly", store.getDataString());

        // Flags 1, 1 give the reinstall dialog, whose okay starts an uninstall of this package.
        backend.setForce(1, 1);
        a = open(arun, "Arun", "Male");
        assertEquals("Reinstall required", dialogText(R.id.tvAlertHead));
        assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Okay"));
        Intent uninstall = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:in.welnoren.friendly", uninstall.getDataString());

        // With both flags cleared the profiles load again.
        backend.setForce(0, 0);
        assertEquals(1, open(arun, "Arun", "Male").profiles.size());
    }

    @Test
    public void cardChatFilterOutAndProfileView() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        int beena = person("Beena", "Female", THIS_MONTH, "fd_religion", "Hindu", "fd_caste", "Nair",
                "fd_height", "160 cm", "fd_mrg_status", "Never Married", "fd_profession", "Teacher", "fd_star", "Rohini",
                "fd_fav_line", "Music", "fd_drink", "No", "fd_mother_tongue", "Malayalam", "fd_food_pref", "Veg",
                "fd_monthly_income", "50000", "fd_family_type", "Nuclear");
        person("Chitra", "Female", "1995-02-02");
        MainActivity a = open(arun, "Arun", "Male");
        // The profile icon starts the detail screen, which is built here from that intent.
        click(a, R.id.ivProfile);
        Intent view = shadowOf(a).getNextStartedActivity();
        ProfileViewActivity p = Robolectric.buildActivity(ProfileViewActivity.class, view).setup().get();
        View v = p.getWindow().getDecorView();
        assertEquals(text(card(a), R.id.tvName1), text(v, R.id.tvName));
        assertEquals("Religion: Hindu", text(v, R.id.tvReligion));
        assertEquals("Caste: Nair", text(v, R.id.tvCaste));
        // A field that was never registered shows Not Mentioned.
        assertEquals("Sub-Caste: Not Mentioned", text(v, R.id.tvSubCaste));
        assertEquals("Star/Nakshatra: Rohini", text(v, R.id.tvNakshtra));
        assertEquals("Height: 160 cm", text(v, R.id.tvHeight));
        assertEquals("Never Married", text(v, R.id.tvMaritalStatus));
        assertEquals("Profession: Teacher", text(v, R.id.tvProfession));
        assertEquals("Drinks: No", text(v, R.id.tvDrink));
        assertEquals("First Language: Malayalam", text(v, R.id.tvMotherTongue));
        assertEquals("Veg", text(v, R.id.tvFood));
        assertEquals("Monthly Income: 50000", text(v, R.id.tvIncome));
        assertEquals("Type: Nuclear", text(v, R.id.tvFamilyType));
        assertEquals(text(card(a), R.id.tvDistance1), text(v, R.id.tvDistance));
        assertEquals(text(card(a), R.id.tvFavLine1), text(v, R.id.tvFavLine));

        // Chat adds the profile to contacts and passes its id, uid and token to the chat screen.
        click(a, R.id.ivChat);
        waitFor(() -> "Added to your contacts".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("" + beena, chat.getStringExtra("fd_user_id"));
        assertEquals("fuid-Beena", chat.getStringExtra("fd_firebase_uid"));
        assertEquals("tok-Beena", chat.getStringExtra("fd_fcm_token"));

        // Filtering out asks once, then removes the card for good
        click(a, R.id.ivFilterOut);
        assertEquals("Remove this profile", dialogText(R.id.tvAlertHead));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        waitFor(() -> a.profileAdapter.getItemCount() == 1);
        assertEquals("Chitra", a.profiles.get(0).getName());
        click(a, R.id.ivFilterOut);
        waitFor(() -> a.profileAdapter.getItemCount() == 0);
        // An empty list shows the quote view, and reopening shows both removals kept.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvQuote).getVisibility());
        assertEquals(0, open(arun, "Arun", "Male").profiles.size());
    }

    @Test
    public void reboundCardShowsTheNewProfile() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        // Chitra's photo is empty, so her card must fall back to the placeholder drawable.
        person("Chitra", "Female", "1995-02-02", "fd_dp1", "");
        // A launch naming Arun's own id gives the first entry, whose chat button is disabled; the
        // normal list then adds Chitra after it.
        ArrayList<models.UserProfile> list = new ArrayList<>(open(arun, "Arun", "Male",
                new Intent().putExtra("fd_participant_user_id", "" + arun)).profiles);
        MainActivity a = open(arun, "Arun", "Male");
        list.addAll(a.profiles);
        // One holder bound to entry 0 and then to entry 1 checks that binding re-enables the
        // buttons and shows the menu again.
        ProfileAdapter adapter = new ProfileAdapter(list, a, null, null, a);
        ProfileAdapter.ProfileViewHolder h = adapter.onCreateViewHolder(a.findViewById(R.id.viewPager), 0);
        adapter.onBindViewHolder(h, 0);
        assertFalse(h.chatButton.isEnabled());
        adapter.onBindViewHolder(h, 1);
        assertTrue(h.chatButton.isEnabled() && h.filterOutButton.isEnabled() && h.sendRequestButton.isEnabled());
        assertEquals(View.VISIBLE, h.menuButton.getVisibility());
        assertEquals(R.drawable.ic_profile_dark, shadowOf(h.profileImage.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the current card's popup menu and returns it as the latest one recorded.
     */
    static PopupMenu menu(MainActivity a) {
        click(a, R.id.ivMenu);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void pick(PopupMenu m, int id) {
        // Calls the item listener directly, without the menu being shown.
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(id));
    }

    static Object read(String path) {
        // A one-element array lets the listener store the value, since the anonymous class may
        // only capture effectively final locals.
        Object[] v = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        // Waits until a value arrives; a path holding no value leaves v[0] null, so the wait
        // cannot succeed. Cancellation is ignored.
        waitFor(() -> v[0] != null);
        return v[0];
    }

    @Test
    public void cardMenuReportBlockContactAndAdminItems() throws Exception {
        int arun = person("Arun", "Male", "1990-05-05");
        person("Beena", "Female", "1995-02-02");
        person("Chitra", "Female", "1995-02-02");
        MainActivity a = open(arun, "Arun", "Male");
        PopupMenu m = menu(a);
        // Admin items stay hidden for a normal user.
        assertFalse(m.getMenu().findItem(R.id.admin_items).isVisible());
        pick(m, R.id.report_user);
        // Picking the first report reason is answered with a thank-you dialog.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(0);
        waitFor(() -> "Thanks for letting us know".equals(dialogText(R.id.tvAlertHead)));

        pick(menu(a), R.id.contact_developer);
        // Contact starts a chooser around a mail intent addressed to the developer.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A stored notification between Beena and Arun, which blocking must flag with
        // is_deleted=1.
        FirebaseDatabase.getInstance().getReference().child("notifications").push().setValue(new NotificationData("New request", "",
                "MainActivity", "" + arun, "2", "", 1, 0, "fuid-Beena", "fuid-Arun"));
        pick(menu(a), R.id.block_user);
        // Block removes Beena's card, leaving Chitra.
        assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Block"));
        waitFor(() -> a.profiles.size() == 1);
        assertEquals("Chitra", a.profiles.get(0).getName());
        waitFor(() -> read("notifications").toString().contains("is_deleted=1"));

        // An admin updates the developer token to this device's and unlinks photos
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        AppUtils.setStringPref(context, "fd_fcm_token", token);
        FirebaseAuth.signInAs("KweT2Y0ZHqXusb9ORXzhfN6wRzg2");
        m = menu(a);
        assertTrue(m.getMenu().findItem(R.id.admin_items).isVisible());
        pick(m, R.id.update_devp_fcm);
        // The admin action writes the stored token to o_devp_fcm_token under the alert node.
        waitFor(() -> token.equals(read("app_alert_msgs/o_devp_fcm_token")));
        pick(menu(a), R.id.unlink_photos);
        // Unlinking empties the list, and the photo reads back afterwards as the string null.
        assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unlink Photos"));
        waitFor(() -> "Photos removed".equals(dialogText(R.id.tvAlertHead)));
        assertEquals(0, a.profiles.size());
        assertEquals("null", open(arun, "Arun", "Male").profiles.get(0).getImage1());
    }
}
