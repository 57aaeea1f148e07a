/*
 * Collects a user's profession, income, mother tongue, food, drink and smoking choices and a short
 * bio, then posts them to the registration backend as one step of sign-up. onCreate binds the
 * fields, routes their clicks to onClick, and refills them from shared preferences through
 * restoreSavedFields. Tapping next runs validateAndSubmit, which checks each field in screen
 * order, stores the trimmed values in preferences, and hands them to sendRegistration.
 * sendRegistration queues a Volley POST whose listeners hide the progress overlay and either mark
 * registration complete and open PhotoUploadActivity or show the server's message.
 */
package in.welnoren.friendly.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import in.welnoren.friendly.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

public class PreferencesActivity extends AppCompatActivity implements View.OnClickListener {

    EditText professionInput;
    EditText monthlyIncomeInput;
    EditText motherTongueInput;

    EditText foodPreferenceInput;
    EditText drinkInput;
    EditText smokingHabitInput;
    EditText favLineInput;

    /**
     * Both this field and context are set to this activity in onCreate; activity is what the
     * progress helpers and the next-screen Intent receive.
     */
    PreferencesActivity activity;

    Context context;
    ImageButton nextButton;
    RelativeLayout progressLayout;

    FirebaseAuth firebaseAuth;

    /**
     * Every argument arrives already trimmed from validateAndSubmit and is sent unchanged as a
     * form field.
     */
    private void sendRegistration(final String profession,
                                  final String monthlyIncome,
                                  final String motherTongue,
                                  final String foodPreference,
                                  final String drink,
                                  final String smoking,
                                  final String favLine) {

        // The overlay is shown before the request is queued, and each of the two listeners below
        // hides it, so it clears whether the call succeeds or fails.
        AppUtils.showProgress(progressLayout, activity);

        String registrationUrl = "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/registration.php";
        StringRequest request = new StringRequest(Request.Method.POST,
                registrationUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressLayout, activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The "success" value is compared without regard to case, so "TRUE"
                            // and "true" both count. A missing "success" or "message" key throws
                            // JSONException and falls to the generic alert below.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                // Both flags are written before the next screen starts. This
                                // activity is not finished, so pressing back from
                                // PhotoUploadActivity returns here.
                                AppUtils.setStringPref(context, "more_info", "true");
                                AppUtils.setBooleanPref(context, "is_registered", true);
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(activity, PhotoUploadActivity.class));
                            } else {
                                AppUtils.showAlertDialog(context,
                                        "Oops!",
                                        jsonObject.getString("message"),
                                        "Okay", "#B22222");
                            }

                        } catch (JSONException e) {
                            // Non-JSON bodies, such as an HTML error page, land here and show the
                            // generic string resource instead of the server text.
                            e.printStackTrace();
                            AppUtils.showAlertDialog(context, "Oops!", getResources().getString(R.string.somethingWentWrong), "Okay", "#B22222");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.hideProgress(progressLayout, activity);
                        // A snackbar appears only when Volley's error carries a non-null message;
                        // otherwise the overlay just disappears with no feedback.
                        if (error.toString().length() > 4) {
                            String message = error.getMessage();
                            if (message != null)
                                AppUtils.showSnackbar(nextButton, message);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                // The user id is read as an int preference with default 0, so a device with no
                // stored id sends "0".
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_profession", profession);
                params.put("fd_monthly_income", monthlyIncome);
                params.put("fd_mother_tongue", motherTongue);
                params.put("fd_food_pref", foodPreference);
                params.put("fd_drink", drink);
                params.put("fd_smoke", smoking);
                params.put("fd_fav_line", favLine);
                // This fixed value labels which part of the multi-step registration these fields
                // belong to.
                params.put("fd_reg_part", "more_info_data");
                return params;
            }
        };

        // The request runs asynchronously on the shared queue from ImageCache, so this method
        // returns before either listener fires.
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fields are checked in screen order and only the first failing one is reported. For example,
     * if profession is "Engineer" and income is blank, only the income snackbar appears.
     */
    private void validateAndSubmit() {

        // The limit is two characters after trimming: " a " fails as "a", while "ab" passes.
        if (Objects.requireNonNull(professionInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(professionInput, "Please select your profession.");
            // performClick reaches onClick because onCreate registered this activity as the
            // listener, so the profession list dialog reopens at once.
            professionInput.performClick();

        } else if (Objects.requireNonNull(monthlyIncomeInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(monthlyIncomeInput, "Please select your monthly income.");
            monthlyIncomeInput.performClick();

        } else if (Objects.requireNonNull(motherTongueInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(motherTongueInput, "Please enter your mother tongue.");
            motherTongueInput.performClick();

        } else if (Objects.requireNonNull(foodPreferenceInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(foodPreferenceInput, "Please select your food preference.");
            foodPreferenceInput.performClick();

        } else if (Objects.requireNonNull(drinkInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(drinkInput, "Please select your drinking habit.");
            drinkInput.performClick();

        } else if (Objects.requireNonNull(smokingHabitInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(smokingHabitInput, "Please select your smoking habit.");
            smokingHabitInput.performClick();

        } else if (Objects.requireNonNull(favLineInput.getEditableText()).toString().trim().length() < 4) {
            AppUtils.showSnackbar(favLineInput, "Bio required. \nPlease write a few lines about you.");
            // The bio is free text with no click listener, so the code focuses it instead of
            // opening a dialog.
            favLineInput.requestFocus();

        } else {
            // The values are saved before the network call, so a failed request or a later return
            // to this screen can refill the form through restoreSavedFields.
            AppUtils.setStringPref(context, "fd_mother_tongue", motherTongueInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_profession", professionInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_monthly_income", monthlyIncomeInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_food_pref", foodPreferenceInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_drink", drinkInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_smoke", smokingHabitInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_fav_line", favLineInput.getEditableText().toString().trim());

            sendRegistration(professionInput.getEditableText().toString().trim(),
                    monthlyIncomeInput.getEditableText().toString().trim(),
                    motherTongueInput.getEditableText().toString().trim(),
                    foodPreferenceInput.getEditableText().toString().trim(),
                    drinkInput.getEditableText().toString().trim(),
                    smokingHabitInput.getEditableText().toString().trim(),
                    favLineInput.getEditableText().toString().trim());
        }
    }

    /**
     * Each field is filled only when its preference holds a non-empty value; fields with nothing
     * saved keep the layout's content. It must run after onCreate has bound every view, because it
     * writes into them.
     */
    private void restoreSavedFields() {

        if (!AppUtils.getStringPref(context, "fd_profession", "").isEmpty())
            professionInput.setText(AppUtils.getStringPref(context, "fd_profession", ""));

        if (!AppUtils.getStringPref(context, "fd_monthly_income", "").isEmpty())
            monthlyIncomeInput.setText(AppUtils.getStringPref(context, "fd_monthly_income", ""));

        if (!AppUtils.getStringPref(context, "fd_mother_tongue", "").isEmpty())
            motherTongueInput.setText(AppUtils.getStringPref(context, "fd_mother_tongue", ""));

        if (!AppUtils.getStringPref(context, "fd_food_pref", "").isEmpty())
            foodPreferenceInput.setText(AppUtils.getStringPref(context, "fd_food_pref", ""));

        if (!AppUtils.getStringPref(context, "fd_drink", "").isEmpty())
            drinkInput.setText(AppUtils.getStringPref(context, "fd_drink", ""));

        if (!AppUtils.getStringPref(context, "fd_smoke", "").isEmpty())
            smokingHabitInput.setText(AppUtils.getStringPref(context, "fd_smoke", ""));

        if (!AppUtils.getStringPref(context, "fd_fav_line", "").isEmpty()) {
            favLineInput.setText(AppUtils.getStringPref(context, "fd_fav_line", ""));
            // Placing the cursor at the end of the restored bio lets the user keep typing after
            // the existing text.
            favLineInput.setSelection(AppUtils.getStringPref(context, "fd_fav_line", "").length());
        }
        // Hiding the soft keyboard stops it from opening over the pick-list fields when the screen
        // appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Each list field opens a dialog built from its own string array and is passed in as the
        // field to fill. The bio field has no listener, so its clicks never reach this method.
        if (v.getId() == R.id.etProfession) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.professions),
                    "Profession",
                    professionInput);

        } else if (v.getId() == R.id.etMotherTongue) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.IndianLanguages),
                    "Mother Tongue",
                    motherTongueInput);

        } else if (v.getId() == R.id.etIncome) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.income),
                    "Monthly Income",
                    monthlyIncomeInput);

        } else if (v.getId() == R.id.etFood) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.foodPreferences),
                    "Food Preference",
                    foodPreferenceInput);

        } else if (v.getId() == R.id.etDrink) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.doYouDrink),
                    "Do you drink ?",
                    drinkInput);

        } else if (v.getId() == R.id.etSmoke) {
            AppUtils.showListDialog(PreferencesActivity.this,
                    context,
                    getResources().getStringArray(R.array.YesOrNo),
                    "Do you smoke ?",
                    smokingHabitInput);

        } else if (v.getId() == R.id.img_btn_next_two) {
            validateAndSubmit();
        } else {
            // Only views registered in onCreate call this method, so this branch is reached only
            // if a listener is attached to a view not matched above.
            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // Night mode is forced off for the app as a whole, not only this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        context = this;
        activity   = this;

        firebaseAuth = FirebaseAuth.getInstance();
        IntroduceActivity.showFormProgress(activity, 3);

        // The token fetch is asynchronous, and a failed task leaves any previously stored
        // fd_fcm_token unchanged. The token is saved to preferences only and is not included in
        // this screen's request.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        AppUtils.setStringPref(context, "fd_fcm_token", token);
                    }
                }
        );

        // Every view is bound before restoreSavedFields runs at the end of this method, because
        // that method writes into these fields.
        progressLayout = findViewById(R.id.rlProgressBar);
        professionInput = findViewById(R.id.etProfession);
        professionInput.setOnClickListener(this);

        monthlyIncomeInput = findViewById(R.id.etIncome);
        monthlyIncomeInput.setOnClickListener(this);

        motherTongueInput = findViewById(R.id.etMotherTongue);
        motherTongueInput.performClick();
        motherTongueInput.setOnClickListener(this);

        foodPreferenceInput = findViewById(R.id.etFood);
        foodPreferenceInput.setOnClickListener(this);

        drinkInput = findViewById(R.id.etDrink);
        drinkInput.setOnClickListener(this);

        smokingHabitInput = findViewById(R.id.etSmoke);
        smokingHabitInput.setOnClickListener(this);

        // No click listener is set here because the bio is typed directly rather than picked from
        // a list.
        favLineInput = findViewById(R.id.etFavLine);

        nextButton = findViewById(R.id.img_btn_next_two);
        nextButton.setOnClickListener(this);

        restoreSavedFields();
    }
}
