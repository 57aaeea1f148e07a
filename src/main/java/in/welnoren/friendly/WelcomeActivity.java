/*
 * Acts as the start screen, choosing where the user goes next. A launch whose intent carries a
 * "target_activity" extra is forwarded straight to the chat, main, contacts or notifications
 * screen, skipping the consent step. Otherwise, if the "tnc" pref is unset, the agree and terms
 * controls are shown and tapping agree stores the pref and routes onward; if it is already set,
 * the controls are hidden and routing runs after 1.5 seconds. Routing picks the furthest
 * registration step marked done in string prefs, then finishes this screen. onCreate also fetches
 * the FCM token into the "fd_fcm_token" pref and shows the app version.
 */
package in.welnoren.friendly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import in.welnoren.friendly.Chat.ChatActivity;
import in.welnoren.friendly.Chat.ContactsActivity;
import in.welnoren.friendly.notifications.NotificationsActivity;
import in.welnoren.friendly.registration.IntroduceActivity;
import in.welnoren.friendly.registration.MapsActivity;
import in.welnoren.friendly.registration.PhAuthActivity;
import in.welnoren.friendly.registration.PhotoUploadActivity;
import in.welnoren.friendly.registration.PreferencesActivity;
import in.welnoren.friendly.registration.ReligiousActivity;

import services.PlayServicesChecker;
import app.matrimony.AppUtils;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    private TextView versionText;


    Button btnAgree, btnTnc;
    private TextView tvTnc;

    /**
     * Runs from onCreate and onRestart; the no-argument Handler posts to the thread calling it,
     * which here is the main thread, so openNextScreen runs on the UI thread 1500 ms later.
     */
    private void updateTncViews() {
        if (!AppUtils.getBooleanPref(context, "tnc", false)) {
            btnAgree.setVisibility(View.VISIBLE);
            btnTnc.setVisibility(View.VISIBLE);
            tvTnc.setVisibility(View.VISIBLE);
        } else {
            btnAgree.setVisibility(View.GONE);
            btnTnc.setVisibility(View.GONE);
            tvTnc.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 1500);
        }
    }

    private void openNextScreen() {
        // Re-reads "tnc" rather than trusting the caller, so nothing is opened unless consent is
        // stored.
        if (AppUtils.getBooleanPref(context, "tnc", false)) {

            Intent nextScreen = null;

            // A non-null "img2" pref sends the user to MainActivity; otherwise steps are checked
            // from latest to earliest, and only the exact string "true" marks a step done. For
            // example, "introduction" set to "true" with "more_info" and "religious_info" unset
            // gives ReligiousActivity.
            if (AppUtils.getStringPref(context, "img2", null) != null) {
                nextScreen = new Intent(WelcomeActivity.this, MainActivity.class);
            } else {
                if (AppUtils.getStringPref(context, "more_info", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, PhotoUploadActivity.class);
                } else if (AppUtils.getStringPref(context, "religious_info", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, PreferencesActivity.class);
                } else if (AppUtils.getStringPref(context, "introduction", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, ReligiousActivity.class);
                } else if (AppUtils.getStringPref(context, "location", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, IntroduceActivity.class);
                } else {
                    // With no step marked done, a stored mobile number longer than 5 characters
                    // leads to MapsActivity; a shorter or absent one leads to PhAuthActivity.
                    if (AppUtils.getStringPref(context, "fd_mobile_no", "").length() > 5) {
                        nextScreen = new Intent(WelcomeActivity.this, MapsActivity.class);
                    } else {
                        nextScreen = new Intent(WelcomeActivity.this, PhAuthActivity.class);
                    }
                }
            }
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a second one, and finish removes this screen from the back stack.
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(nextScreen);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_iAgree) {
            // The pref is stored before routing, so a later launch or restart takes the automatic
            // path in updateTncViews.
            AppUtils.setBooleanPref(context, "tnc", true);

            Intent nextScreen = null;

            // Checks the same prefs in the same order as openNextScreen, with the same target for
            // each step.
            if (AppUtils.getStringPref(context, "img2", null) != null) {
                nextScreen = new Intent(WelcomeActivity.this, MainActivity.class);
            } else {
                if (AppUtils.getStringPref(context, "more_info", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, PhotoUploadActivity.class);
                } else if (AppUtils.getStringPref(context, "religious_info", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, PreferencesActivity.class);
                } else if (AppUtils.getStringPref(context, "introduction", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, ReligiousActivity.class);
                } else if (AppUtils.getStringPref(context, "location", "").equals("true")) {
                    nextScreen = new Intent(WelcomeActivity.this, IntroduceActivity.class);
                } else {
                    if (AppUtils.getStringPref(context, "fd_mobile_no", "").length() > 5) {
                        nextScreen = new Intent(WelcomeActivity.this, MapsActivity.class);
                    } else {
                        nextScreen = new Intent(WelcomeActivity.this, PhAuthActivity.class);
                    }
                }
            }
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(nextScreen);
            finish();
        } else if (view.getId() == R.id.btn_tnc || view.getId() == R.id.tvTnc) {
            // The terms button and the terms text both open the privacy page in whatever app
            // handles ACTION_VIEW for the link.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://app.example/privacy/index.php"));
            startActivity(i);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Forces light mode for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        context = this;
        PlayServicesChecker.callCheckGooglePlayServices(this);
        versionText = findViewById(R.id.tvAppVersion);
        btnAgree = findViewById(R.id.btn_iAgree);
        btnTnc = findViewById(R.id.btn_tnc);
        tvTnc = findViewById(R.id.tvTnc);
        btnAgree.setOnClickListener(this);
        btnTnc.setOnClickListener(this);
        tvTnc.setOnClickListener(this);

        // Any value other than "ChatActivity", "MainActivity" or "ContactsActivity" falls through
        // to NotificationsActivity. The early return skips the consent check, token fetch and
        // version text, so a notification launch reaches its target whatever the "tnc" pref holds.
        if (getIntent().getStringExtra("target_activity") != null) {
            Intent nextScreen = new Intent(WelcomeActivity.this, NotificationsActivity.class);

            // The five chat extras are copied as strings, so a missing extra arrives at
            // ChatActivity as null.
            if (getIntent().getStringExtra("target_activity").equals("ChatActivity")) {
                nextScreen = new Intent(WelcomeActivity.this, ChatActivity.class);
                nextScreen.putExtra("fd_name", getIntent().getStringExtra("fd_name"));
                nextScreen.putExtra("fd_firebase_uid", getIntent().getStringExtra("fd_firebase_uid"));
                nextScreen.putExtra("fd_dp1", getIntent().getStringExtra("fd_dp1"));
                nextScreen.putExtra("fd_user_id", getIntent().getStringExtra("fd_user_id"));
                nextScreen.putExtra("fd_fcm_token", getIntent().getStringExtra("fd_fcm_token"));
            } else if (getIntent().getStringExtra("target_activity").equals("MainActivity")) {
                // Sets a static mode in AppUtils before MainActivity starts, so MainActivity sees
                // it when it builds its list.
                AppUtils.profileListMode = 3;
                nextScreen = new Intent(WelcomeActivity.this, MainActivity.class);
                nextScreen.putExtra("fd_participant_user_id", getIntent().getStringExtra("fd_participant_user_id"));
            } else if (getIntent().getStringExtra("target_activity").equals("ContactsActivity")) {
                nextScreen = new Intent(WelcomeActivity.this, ContactsActivity.class);
            }
            startActivity(nextScreen);
            return;
        }

        updateTncViews();

        // Runs asynchronously; a failed fetch returns early and leaves any token already stored in
        // "fd_fcm_token" unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                AppUtils.setStringPref(context, "fd_fcm_token", token);
            }
        });

        // Shows the version from AppUtils with a "v" prefix.
        versionText.setText("v" + AppUtils.getAppVersion(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen runs the consent check again, so once consent is stored the
        // user is routed onward again after 1.5 seconds.
        updateTncViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
