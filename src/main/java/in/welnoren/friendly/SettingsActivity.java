/*
 * Settings screen for the signed-in user: toggling notifications, opening their own profile or the
 * profile editor, rating the app, and deleting the account. onCreate binds each row to the
 * activity's single onClick, which dispatches by view id, and restores the notification switch
 * from the "notification_status" preference. The switch and the delete dialog each send a form
 * POST through Volley; both show the progress overlay, send the stored "fd_user_id", and change
 * local state only when the JSON reply has "success" equal to "true". Server messages and request
 * errors are shown in a Snackbar anchored to the delete row.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

import in.welnoren.friendly.registration.MapsActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate; the Volley listeners and getParams read it, so no request may start
     * before onCreate has run.
     */
    Context context;
    private ImageView backButton;
    private SwitchCompat notificationSwitch;
    private RelativeLayout progressBar;
    private TextView deleteAccountButton;
    private TextView editProfileButton;
    private TextView rateAppButton;
    private TextView viewProfileButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks the server to turn notifications on or off and, on success, stores the new state and
     * rewrites the switch caption. If the request fails or the reply is not a success, the switch
     * keeps its toggled position while the preference and caption stay as they were, so reopening
     * the screen shows the last confirmed state.
     */
    private void setNotificationEnabled(boolean isEnabled) {
        AppUtils.showProgress(this.progressBar, this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://matrimony-api.example/apps/swayamvaram/swayamvaram_api/v1.0/EnableDisableNotification.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressBar, SettingsActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when "success" or "message" is
                            // absent; the catch below then only logs it, with the overlay already
                            // hidden.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                Snackbar.make(deleteAccountButton, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                                if (isEnabled) {
                                    AppUtils.setBooleanPref(context, "notification_status", true);
                                    notificationSwitch.setText(getResources().getString(R.string.you_will_receive_all_notifications));
                                    // Returning here keeps the enabled branch from falling through
                                    // into the disabled update below.
                                    return;
                                }
                                AppUtils.setBooleanPref(context, "notification_status", false);
                                notificationSwitch.setText(getResources().getString(R.string.you_will_not_receive_any_notifications));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.hideProgress(progressBar, SettingsActivity.this);
                        if (error.getMessage() != null) {
                            Snackbar.make(deleteAccountButton, error.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH_TOKEN");
                // When no user id is stored, the default 0 is sent as "0".
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                // String.valueOf sends the flag as the text "true" or "false".
                params.put("fd_action", String.valueOf(isEnabled));
                // The stored fd_fcm_token value is sent, or an empty string if none is stored.
                params.put("fd_fcm_token", AppUtils.getStringPref(context, "fd_fcm_token", ""));
                return params;
            }
        };
        // Nothing is sent until the request joins the queue obtained from ImageCache; Volley
        // delivers responses on the main thread, so the listeners may touch views directly.
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Deletes the account on the server, then on success wipes the local preference file, signs
     * out of Firebase and opens the welcome screen.
     */
    private void deleteAccount() {
        AppUtils.showProgress(this.progressBar, this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://matrimony-api.example/apps/swayamvaram/swayamvaram_api/v1.0/DeleteUserAccount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressBar, SettingsActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                Snackbar.make(deleteAccountButton, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                                // deleteSharedPreferences exists only from API 24 (N); older
                                // devices instead remove every key from the same file, leaving the
                                // empty file in place.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    context.deleteSharedPreferences("MyPrefsFile");
                                } else {
                                    context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().clear().apply();
                                    context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
                                }
                                FirebaseAuth.getInstance().signOut();
                                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                // existing WelcomeActivity in this task; if none is in the task, a
                                // new one is simply started on top.
                                Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.hideProgress(progressBar, SettingsActivity.this);
                        if (error.getMessage() != null) {
                            Snackbar.make(deleteAccountButton, error.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH_TOKEN");
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Builds a confirmation dialog from the custom_dialog layout, recolours and relabels it for
     * deletion, and calls deleteAccount only when the user presses Delete.
     */
    private void showDeleteConfirmation() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        // Not cancelable, so back presses and outside taps cannot close it; only the two buttons
        // can.
        dialog.setCancelable(false);
        TextView heading = dialogView.findViewById(R.id.tvAlertHead);
        heading.setBackgroundColor(getResources().getColor(R.color.FireBrick));
        ((Button) dialogView.findViewById(R.id.btn_okay)).setText("Delete");
        heading.setText("Delete Profile");
        ((TextView) dialogView.findViewById(R.id.tvAlertMessage)).setText("Are you sure you want to delete your profile permanently ?");
        dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAccount only enqueues the request, so dismissing right away is fine; the
                // result arrives later through its listeners.
                deleteAccount();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches taps for the rows registered in onCreate by comparing view ids; branches that
     * build an intent fall through to the single startActivity at the end, while the others return
     * early.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        if (v.getId() == R.id.tvSViewProfile) {
            // Sets the static list mode to 4 and passes this user's own stored id as the
            // participant id for MainActivity.
            AppUtils.profileListMode = 4;
            i = new Intent(this, MainActivity.class);
            i.putExtra("fd_participant_user_id", String.valueOf(AppUtils.getIntPref(this.context, "fd_user_id", 0)));
        } else if (v.getId() == R.id.tvSEditProfile) {
            i = new Intent(this.context, MapsActivity.class);
        } else if (v.getId() == R.id.tvSDeleteAccount) {
            showDeleteConfirmation();
            return;
        } else if (v.getId() == R.id.backBtnSettings) {
            onBackPressed();
            return;
        } else if (v.getId() != R.id.tvRateThisApp) {
            return;
        } else {
            // Opens the app's store page through whatever app handles the URL; startActivity
            // throws ActivityNotFoundException if none can.
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.welnoren.friendly"));
        }
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        this.progressBar = findViewById(R.id.rlProgressBar);
        this.backButton = findViewById(R.id.backBtnSettings);
        this.backButton.setOnClickListener(this);
        this.viewProfileButton = findViewById(R.id.tvSViewProfile);
        this.viewProfileButton.setOnClickListener(this);
        this.editProfileButton = findViewById(R.id.tvSEditProfile);
        this.editProfileButton.setOnClickListener(this);
        this.deleteAccountButton = findViewById(R.id.tvSDeleteAccount);
        this.deleteAccountButton.setOnClickListener(this);
        this.rateAppButton = findViewById(R.id.tvRateThisApp);
        this.rateAppButton.setOnClickListener(this);
        this.notificationSwitch = findViewById(R.id.sw_notification);
        // With no stored preference, notifications count as enabled.
        if (AppUtils.getBooleanPref(this.context, "notification_status", Boolean.TRUE)) {
            this.notificationSwitch.setText(getResources().getString(R.string.you_will_receive_all_notifications));
            this.notificationSwitch.setChecked(true);
        } else {
            this.notificationSwitch.setText(getResources().getString(R.string.you_will_not_receive_any_notifications));
            this.notificationSwitch.setChecked(false);
        }
        // The listener is attached only after setChecked, so restoring the saved state above sends
        // no request; every later toggle, including one the user quickly undoes, sends its own
        // request.
        this.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });
    }
}
