package services;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Push messages and sign-in need Google Play services; this tells the user when they are missing.
 */
public class PlayServicesChecker {

    public static void callCheckGooglePlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // A fixable problem (e.g. an old version) gets the dialog that leads to the fix
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(activity, result, 9000).show();
            } else {
                Toast.makeText(activity, "Google Play services are not available on this device.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
