/*
 * Signup screen that gets a location fix and a place name, saves both to preferences and posts
 * them before moving to IntroduceActivity. onCreate fills the place from fd_loc and calls
 * readLocation, which either uses a last known fix or registers this activity for updates.
 * onLocationChanged keeps the fix, stops updates and may fill in the place through Geocoder. The
 * next button runs validateForm, which needs both a fix and a non-empty place before
 * submitLocation posts the saved values.
 */
package in.welnoren.friendly.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import in.welnoren.friendly.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

/**
 * Location step of signup: takes the device's location and a place name, stores them as
 * fd_loc_latitude, fd_loc_longitude and fd_loc, posts them, then opens IntroduceActivity.
 */
public class MapsActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    /**
     * Set to this in onCreate and used for the preference calls, the Geocoder and starting the
     * next activity.
     */
    Context context;
    private LocationManager locationManager;
    /**
     * Null until the first fix arrives, and validateForm will not continue while it is null.
     */
    private Location location;
    private TextView locationText;
    private TextInputEditText placeInput;
    private ImageButton nextButton;
    private RelativeLayout progressBar;

    /**
     * Uses the last known GPS or network fix; without one it waits for updates from both.
     */
    private void readLocation() {
        // Without the permission it asks for it and returns. onRequestPermissionsResult calls
        // readLocation again once the permission is granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // GPS is tried before network, so a cached GPS fix is used even when a network fix exists.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                return;
            }
        }
        locationText.setText("Finding your location...");
        // Both providers are registered with zero minimum time and distance. Whichever reports
        // first wins, because onLocationChanged removes this listener from every provider it was
        // registered with.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
        locationManager.removeUpdates(this);
        locationText.setText(loc.getLatitude() + ", " + loc.getLongitude());
        // The place name is only prefilled when the user has not typed one.
        if (String.valueOf(placeInput.getText()).trim().isEmpty()) {
            try {
                // getFromLocation asks for at most one address and blocks while it looks it up. An
                // IOException only skips filling in the place; the coordinates are already kept.
                List<Address> addresses = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    placeInput.setText(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            AppUtils.showSnackbar(locationText, "Location permission is needed to find matches near you.");
        }
    }

    private void validateForm() {
        String place = String.valueOf(placeInput.getText()).trim();
        // The fix is checked before the place, so with neither present the user is told to wait
        // for the location first.
        if (location == null) {
            AppUtils.showSnackbar(nextButton, "Your location is not known yet, please wait or refresh.");
        } else if (place.isEmpty()) {
            AppUtils.showSnackbar(placeInput, "Please enter your place.");
            placeInput.requestFocus();
        } else {
            // Stored as plain decimal text, which AppUtils.getDistanceKm parses back.
            AppUtils.setStringPref(context, "fd_loc_latitude", String.valueOf(location.getLatitude()));
            AppUtils.setStringPref(context, "fd_loc_longitude", String.valueOf(location.getLongitude()));
            AppUtils.setStringPref(context, "fd_loc", place);
            // submitLocation reads these three preferences back in getParams instead of taking
            // arguments, so they must be saved before it is called.
            submitLocation();
        }
    }

    private void submitLocation() {
        // Both the reply listener and the error listener hide this overlay again.
        AppUtils.showProgress(progressBar, this);
        StringRequest req = new StringRequest(Request.Method.POST, "https://app.example/apps/api/v1.0/registration.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressBar, MapsActivity.this);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // success is read as text and compared ignoring case. A reply that is
                            // not JSON, or has no success key, only logs the JSONException and
                            // leaves the screen as it is.
                            if (jObj.getString("success").equalsIgnoreCase("true")) {
                                // Only this branch writes location as "true" and moves on.
                                // IntroduceActivity is started without finishing this one, so Back
                                // returns here.
                                AppUtils.setStringPref(context, "location", "true");
                                startActivity(new Intent(context, IntroduceActivity.class));
                            } else {
                                AppUtils.showAlertDialog(context, "Oops!", jObj.getString("message"), "Okay", "#B22222");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.hideProgress(progressBar, MapsActivity.this);
                        AppUtils.showErrorSnackbar(MapsActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH_KEY");
                // Falls back to 0 when PhAuthActivity has not stored a user id.
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_loc_latitude", AppUtils.getStringPref(context, "fd_loc_latitude", ""));
                params.put("fd_loc_longitude", AppUtils.getStringPref(context, "fd_loc_longitude", ""));
                params.put("fd_loc", AppUtils.getStringPref(context, "fd_loc", ""));
                // fd_reg_part tells the same endpoint which part of registration this post
                // carries. PhAuthActivity sends phone_data to it.
                params.put("fd_reg_part", "location_data");
                return params;
            }
        };
        // The request runs on the queue held by the ImageCache singleton.
        ImageCache.getInstance(context).addToRequestQueue(req);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefreshLocation) {
            readLocation();
        } else if (v.getId() == R.id.img_btn_next_location) {
            validateForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // setDefaultNightMode applies to the whole app, not just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        context = this;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationText = findViewById(R.id.tvLocation);
        placeInput = findViewById(R.id.etPlace);
        nextButton = findViewById(R.id.img_btn_next_location);
        progressBar = findViewById(R.id.rlProgressBar);
        Button refreshButton = findViewById(R.id.btnRefreshLocation);

        // Restores a place saved earlier. Once this field has text, onLocationChanged skips the
        // Geocoder lookup.
        placeInput.setText(AppUtils.getStringPref(context, "fd_loc", ""));
        refreshButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        readLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending registration from readLocation so no later fix calls into this
        // destroyed activity.
        locationManager.removeUpdates(this);
    }
}
