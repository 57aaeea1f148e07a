/*
 * Signup screen that turns a typed mobile number into a server account. validateNumber checks the
 * length, signs in through FirebaseAuth, then fetches the FCM token. Only after both callbacks
 * does submitPhone post the number, uid and token. A successful reply stores fd_user_id and
 * fd_mobile_no, which MapsActivity and PhotoUploadActivity later read, and opens MapsActivity. The
 * progress overlay shown before sign-in is hidden on the sign-in failure path and on every server
 * reply or error.
 */
package in.welnoren.friendly.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import in.welnoren.friendly.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

/**
 * First signup step: signs the typed mobile number in with Firebase phone sign-in, registers it
 * with the uid and FCM token, stores fd_mobile_no and fd_user_id, then opens MapsActivity.
 */
public class PhAuthActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    private TextInputEditText mobileInput;
    private ImageButton nextButton;
    private RelativeLayout progressBar;

    /**
     * Same rule as WelcomeActivity: a number longer than 5 characters counts as verified.
     */
    private void validateNumber() {
        // Declared final so the nested callbacks and submitPhone's request can use it.
        final String number = String.valueOf(mobileInput.getText()).trim();
        // Only the length counts: "12345" (5 characters) is rejected and "123456" passes, with no
        // check that the characters are digits.
        if (number.length() <= 5) {
            AppUtils.showSnackbar(mobileInput, "Please enter a valid mobile number.");
            mobileInput.requestFocus();
            return;
        }
        AppUtils.hideKeyboard(this);
        AppUtils.showProgress(progressBar, this);
        FirebaseAuth.getInstance().signInWithPhoneNumber(number).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    AppUtils.hideProgress(progressBar, PhAuthActivity.this);
                    // The progress overlay is hidden before the snackbar, since nothing further
                    // runs on this path.
                    AppUtils.showSnackbar(nextButton, "Verification failed: " + task.getException().getMessage());
                    return;
                }
                // The task's result is the uid later sent as fd_firebase_uid.
                final String uid = task.getResult();
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> tokenTask) {
                        // A failed fetch falls back to the token WelcomeActivity stored, if any.
                        String token = tokenTask.isSuccessful() ? tokenTask.getResult() : AppUtils.getStringPref(context, "fd_fcm_token", "");
                        // Whichever token is chosen is saved back. A failed fetch with no stored
                        // token therefore saves and sends an empty string.
                        AppUtils.setStringPref(context, "fd_fcm_token", token);
                        // The progress overlay is still showing here; submitPhone's listeners hide
                        // it.
                        submitPhone(number, uid, token);
                    }
                });
            }
        });
    }

    /**
     * Posts the first registration part. The reply's fd_user_id is the same for the same number.
     */
    private void submitPhone(final String number, final String uid, final String token) {
        StringRequest req = new StringRequest(Request.Method.POST, "https://app.example/apps/api/v1.0/registration.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressBar, PhAuthActivity.this);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("success").equalsIgnoreCase("true")) {
                                // getInt throws when fd_user_id is missing. In that case the catch
                                // only logs, and neither preference is written nor the next screen
                                // opened.
                                AppUtils.setIntPref(context, "fd_user_id", jObj.getInt("fd_user_id"));
                                AppUtils.setStringPref(context, "fd_mobile_no", number);
                                // MapsActivity reads fd_user_id when it posts, so it has to be
                                // stored before this start.
                                startActivity(new Intent(context, MapsActivity.class));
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
                        AppUtils.hideProgress(progressBar, PhAuthActivity.this);
                        AppUtils.showErrorSnackbar(PhAuthActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, and the values come from the
                // final arguments captured above.
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH_KEY");
                params.put("fd_mobile_no", number);
                params.put("fd_firebase_uid", uid);
                params.put("fd_fcm_token", token);
                params.put("fd_reg_part", "phone_data");
                return params;
            }
        };
        // Uses the same request queue as MapsActivity.
        ImageCache.getInstance(context).addToRequestQueue(req);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_btn_next_phone) {
            validateNumber();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_auth);
        // This sets the app-wide default mode, the same call the other signup screens make.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        context = this;

        mobileInput = findViewById(R.id.etMobileNo);
        nextButton = findViewById(R.id.img_btn_next_phone);
        progressBar = findViewById(R.id.rlProgressBar);

        // Refills the number saved by an earlier successful submit.
        mobileInput.setText(AppUtils.getStringPref(context, "fd_mobile_no", ""));
        nextButton.setOnClickListener(this);
    }
}
