/*
 * Checks AppUtils helpers against real behaviour: age from a birth date, distance and "time ago"
 * labels, the snackbar text chosen for each kind of Volley failure, and the full picture path from
 * upload through the backend to an ImageView. Inputs are built relative to the current clock, so
 * the expected labels hold on any run date, and failWith sends a real request and waits for the
 * error snackbar to appear.
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.matrimony.ApiClient;
import app.matrimony.ApiResponse;
import app.matrimony.AppUtils;
import app.matrimony.ImageCache;
import app.matrimony.UploadApi;
import backend.BackendServer;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppUtilsTest extends AppTest {
    /**
     * Kept long: ago(400 * DAY) needs 34,560,000,000 ms, well past the int limit of about 2.1
     * billion.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** The text of the newest snackbar over the activity's content. */
    static String lastSnack(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Snackbars are added as the last child of the content view, so the newest is at the end;
        // its first child must be the TextView holding the message.
        View bar = content.getChildAt(content.getChildCount() - 1);
        return ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString();
    }

    /**
     * Builds a birth date exactly 30 years before today, shifted by amount of the given field; for
     * example, one day later means the birthday is tomorrow, so the age is still 29.
     */
    private static int ageBornAt(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -30);
        c.add(field, amount);
        // Calendar months run 0 to 11, so one is added before calculateAge.
        return AppUtils.calculateAge(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void ageIsRightOnBothSidesOfTheBirthday() {
        assertEquals(30, ageBornAt(Calendar.DAY_OF_MONTH, 0));
        assertEquals(30, ageBornAt(Calendar.DAY_OF_MONTH, -1));
        assertEquals(29, ageBornAt(Calendar.DAY_OF_MONTH, 1));
        assertEquals(30, ageBornAt(Calendar.MONTH, -1));
        assertEquals(29, ageBornAt(Calendar.MONTH, 1));
    }

    private static String ago(long millis) {
        // Round-trips through a formatted string; the pattern keeps whole seconds, so sub-second
        // parts of the offset are dropped before getTimeAgo reads it.
        String stamp = AppUtils.formatDate(String.valueOf(System.currentTimeMillis() - millis), "yyyy-MM-dd'T'HH:mm:ss");
        return AppUtils.getTimeAgo(stamp);
    }

    @Test
    public void distanceAndTimeAgoTexts() {
        AppUtils.setStringPref(context, "fd_loc_latitude", "10.0");
        AppUtils.setStringPref(context, "fd_loc_longitude", "76.0");
        // 0.1 degree of latitude at the same longitude is about 11.1 km, and the label shows it as
        // 11kms.
        assertEquals("11kms", AppUtils.getDistanceKm(context, 10.1, 76.0));

        long t = 1_700_000_000_000L;
        // The expected text is built in the default time zone, so formatDate must format in that
        // zone too.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(t)), AppUtils.formatDate("" + t, "dd/MM/yyyy HH:mm"));
        // Input that isn't a timestamp in the expected pattern falls back to Recently.
        assertEquals("Recently", AppUtils.getTimeAgo("yesterday"));
        assertEquals("5 Seconds Ago", ago(5000));
        assertEquals("7 Minutes Ago", ago(7 * 60000));
        assertEquals("5 Hours Ago", ago(5 * 3600000));
        assertEquals("3 Days Ago", ago(3 * DAY));
        // Labels use whole units rounded down: 10 days gives 1 week, 45 days 1 month, 400 days 1
        // year.
        assertEquals("1 Week Ago", ago(10 * DAY));
        assertEquals("1 Months Ago", ago(45 * DAY));
        assertEquals("1 Years Ago", ago(400 * DAY));
    }

    private void failWith(Activity a, int method, String url) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Counting children first lets the wait detect that a new snackbar was added, even while
        // earlier ones are still shown.
        int before = content.getChildCount();
        ImageCache.getInstance(context).addToRequestQueue(
                new StringRequest(method, url, r -> { }, e -> AppUtils.showErrorSnackbar(a, e)));
        waitFor(() -> content.getChildCount() > before);
    }

    @Test
    public void errorSnackbarNamesEachKindOfFailure() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Starting and then stopping a server gives a URL whose port no longer accepts
        // connections.
        BackendServer stopped = BackendServer.start(0);
        stopped.stop();
        // Method 1 is Volley's POST and 0 is its GET.
        failWith(a, 1, stopped.url() + "/master_data.php");
        assertEquals("Please check your internet connection!", lastSnack(a));
        failWith(a, 1, "https://fcm.googleapis.com/fcm/send");
        assertEquals("The server could not be found. Please try again after some time!", lastSnack(a));
        failWith(a, 0, backend.url() + "/pics/none.jpg");
        assertEquals("Something went wrong! Please check app updates!", lastSnack(a));

        AppUtils.showErrorSnackbar(a, new ParseError("bad"));
        assertEquals("Parsing error! Please try again after some time!", lastSnack(a));
        AppUtils.showErrorSnackbar(a, new TimeoutError("slow"));
        assertEquals("Connection TimeOut! Please check your connection.", lastSnack(a));
        AppUtils.showErrorSnackbar(a, new AuthFailureError("401"));
        // AuthFailureError shares the no-connection text, while a plain VolleyError gets the
        // fallback that ends in a period instead of an exclamation mark.
        assertEquals("Please check your internet connection!", lastSnack(a));
        AppUtils.showErrorSnackbar(a, new VolleyError("other"));
        assertEquals("Please check your internet connection.", lastSnack(a));
        int shown = ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount();
        // A null error adds no snackbar, which the unchanged child count shows.
        AppUtils.showErrorSnackbar(a, null);
        assertEquals(shown, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    @Test
    public void uploadedPictureIsServedAndShownByLoadImage() throws Exception {
        String id = "" + post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", "+919000000002").getInt("fd_user_id");
        // Fixed image bytes; the test only compares them byte for byte after the round trip.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

        // Runs the upload synchronously on the test thread; the reply's message is the URL the
        // backend serves the file from.
        ApiResponse reply = ApiClient.getClient().create(UploadApi.class).uploadPicture(
                MultipartBody.Part.createFormData("file", "me.png", RequestBody.create(MediaType.parse("image/*"), png)),
                text(id), text("me.png"), text("1")).execute().body();
        assertTrue(reply.isSuccess());
        try (InputStream in = new URL(reply.getMessage()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        ImageView shown = new ImageView(context);
        AppUtils.loadImage(context, reply.getMessage(), shown);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, shown.getVisibility());

        ImageView broken = new ImageView(context);
        AppUtils.loadImage(context, backend.url() + "/pics/none.jpg", broken);
        // The failed load hides the view asynchronously, so it is still visible right after
        // loadImage returns.
        assertEquals(View.VISIBLE, broken.getVisibility());
        waitFor(() -> broken.getVisibility() == View.GONE);
    }
}
