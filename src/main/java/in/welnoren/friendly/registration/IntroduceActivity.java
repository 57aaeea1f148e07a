/*
 * First of three registration forms: it collects name, email, gender, date of birth, height,
 * marital status and physical status, stores each in preferences and posts them to the
 * registration endpoint. Every click on the screen goes to onClick, which opens a list dialog or
 * date picker for picker fields and starts validation for the next button. validateForm checks
 * fields in a fixed order and stops at the first failure; on success it stores the values, then
 * submitRegistration sends them, and a success reply marks the introduction step done and opens
 * ReligiousActivity. restoreSavedFields refills the inputs from those preferences on create, so a
 * returning user sees earlier entries.
 */
package in.welnoren.friendly.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.welnoren.friendly.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

public class IntroduceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * activity and context both hold this activity, set in onCreate; the request listeners use
     * them because a plain this inside those anonymous classes would mean the listener.
     */
    IntroduceActivity activity;
    Context context;
    private TextInputEditText nameInput, emailInput, genderInput, dobInput, heightInput, maritalStatusInput, physicalStatusInput;
    private ImageButton nextButton;
    private RelativeLayout progressBar;

    /**
     * Shows a short snackbar such as "Form 2 of 3" for formNo 2, narrowed to its text width and
     * centred at the bottom. The cast expects the snackbar view's layout params to be FrameLayout
     * params; other params would throw ClassCastException.
     */
    public static void showFormProgress(final Activity activity, int formNo) {
        String msg = "Form " + formNo + " of 3";
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT);
        final View snackBarView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        snackBarView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Sends the seven values as POST form fields through Volley; the call returns at once, and the
     * progress overlay stays until one of the two listeners runs.
     */
    private void submitRegistration(final String name, final String email, final String gender, final String dob, final String height, final String maritalStatus, final String physicalStatus) {

        AppUtils.showProgress(progressBar, this);
        StringRequest req = new StringRequest(Request.Method.POST, "https://app.example/apps/api/v1.0/registration.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.hideProgress(progressBar, activity);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString throws JSONException when "success" is missing, which
                            // lands in the catch below; the value is compared ignoring case, so
                            // "TRUE" also counts as success.
                            String success = jObj.getString("success");
                            if (success.equalsIgnoreCase("true")) {
                                // Records that this form has been saved before moving to the next
                                // form; the current activity is not finished, so back returns
                                // here.
                                AppUtils.setStringPref(context, "introduction", "true");
                                startActivity(new Intent(activity, ReligiousActivity.class));
                            } else {
                                AppUtils.showAlertDialog(context, "Oops!", "Failed to save introduction, please try again later!", "Okay", "#B22222");
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged and reported as a failed save; the user
                            // stays on this form.
                            e.printStackTrace();
                            AppUtils.showAlertDialog(context, "Oops!", "Failed to save introduction, please try again later!", "Okay", "#B22222");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.hideProgress(progressBar, activity);
                        // Errors such as timeouts carry no message
                        if (error.toString().length() > 4 && error.getMessage() != null)
                            AppUtils.showSnackbar(nextButton, error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH_KEY");
                // The user id is read from the integer preference fd_user_id and is sent as "0"
                // when that preference is unset.
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_name", name);
                params.put("fd_email", email);
                params.put("fd_gender", gender);
                params.put("fd_dob", dob);
                params.put("fd_height", height);
                params.put("fd_mrg_status", maritalStatus);
                params.put("fd_reg_part", "introduction_data");
                params.put("fd_physical_status", physicalStatus);
                return params;
            }
        };
        // The request is queued on the request queue owned by the ImageCache singleton, which runs
        // it asynchronously.
        ImageCache.getInstance(context).addToRequestQueue(req);
    }

    /**
     * Checks run in order and only the first failure is reported: name needs at least two
     * characters after trimming, email must pass isValidEmail, and gender, date of birth, height
     * and marital status each need at least two characters. Physical status is not checked, so it
     * may be sent empty. For example, a name of " Al " trims to "Al" and passes, while "A" fails.
     */
    private void validateForm() {

        // requireNonNull throws NullPointerException if the field has no editable text.
        if (Objects.requireNonNull(nameInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(nameInput, "Please enter your name.");
            nameInput.requestFocus();

        } else if (!AppUtils.isValidEmail(Objects.requireNonNull(emailInput.getEditableText()).toString().trim())) {
            AppUtils.showSnackbar(emailInput, "Please enter a valid email.");
            emailInput.requestFocus();

        } else if (Objects.requireNonNull(genderInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(genderInput, "Please select your gender.");
            // For picker fields, performClick runs onClick for that field, reopening its picker
            // instead of only focusing it.
            genderInput.performClick();

        } else if (Objects.requireNonNull(dobInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(dobInput, "Please select your date of birth.");
            dobInput.performClick();

        } else if (Objects.requireNonNull(heightInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(heightInput, "Please select your height.");
            heightInput.performClick();

        } else if (Objects.requireNonNull(maritalStatusInput.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(maritalStatusInput, "Please select your marital status.");
            maritalStatusInput.performClick();

        } else {
            // Values are stored before the request is sent, so they remain after a failed
            // submission and restoreSavedFields can refill the form next time.
            AppUtils.setStringPref(context, "fd_name", nameInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_email", emailInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_gender", genderInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_dob", dobInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_height", heightInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_mrg_status", maritalStatusInput.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_physical_status", physicalStatusInput.getEditableText().toString().trim());

            // The trimmed text is read again from the fields, giving the same values just stored.
            submitRegistration(nameInput.getEditableText().toString().trim(), emailInput.getEditableText().toString().trim(),
                    genderInput.getEditableText().toString().trim(), dobInput.getEditableText().toString().trim(),
                    heightInput.getEditableText().toString().trim(), maritalStatusInput.getEditableText().toString().trim(), physicalStatusInput.getEditableText().toString().trim());

        }

    }

    /**
     * Each non-empty stored value is put back into its field with the cursor at the end; an empty
     * or missing preference leaves the field as the layout defines it.
     */
    private void restoreSavedFields() {

        if (!AppUtils.getStringPref(context, "fd_name", "").isEmpty()) {
            nameInput.setText(AppUtils.getStringPref(context, "fd_name", ""));
            nameInput.setSelection(AppUtils.getStringPref(context, "fd_name", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_email", "").isEmpty()) {
            emailInput.setText(AppUtils.getStringPref(context, "fd_email", ""));
            emailInput.setSelection(AppUtils.getStringPref(context, "fd_email", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_gender", "").isEmpty()) {
            genderInput.setText(AppUtils.getStringPref(context, "fd_gender", ""));
            genderInput.setSelection(AppUtils.getStringPref(context, "fd_gender", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_dob", "").isEmpty()) {
            dobInput.setText(AppUtils.getStringPref(context, "fd_dob", ""));
            dobInput.setSelection(AppUtils.getStringPref(context, "fd_dob", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_height", "").isEmpty()) {
            heightInput.setText(AppUtils.getStringPref(context, "fd_height", ""));
            heightInput.setSelection(AppUtils.getStringPref(context, "fd_height", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_mrg_status", "").isEmpty()) {
            maritalStatusInput.setText(AppUtils.getStringPref(context, "fd_mrg_status", ""));
            maritalStatusInput.setSelection(AppUtils.getStringPref(context, "fd_mrg_status", "").length());
        }

        if (!AppUtils.getStringPref(context, "fd_physical_status", "").isEmpty()) {
            physicalStatusInput.setText(AppUtils.getStringPref(context, "fd_physical_status", ""));
            physicalStatusInput.setSelection(AppUtils.getStringPref(context, "fd_physical_status", "").length());
        }


        // Keeps the soft keyboard hidden when the screen opens, even if a field holds focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; any other id shows a generic error toast.
        if (v.getId() == R.id.etGender) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.gender), "Gender", genderInput);
        } else if (v.getId() == R.id.etHeight) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.heights), "Height", heightInput);
        } else if (v.getId() == R.id.etMaritalStatus) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.marital_status), "Marital status", maritalStatusInput);
        } else if (v.getId() == R.id.etDOB) {
            AppUtils.DatePickerFragment datePicker = new AppUtils.DatePickerFragment(dobInput);
            datePicker.show(getSupportFragmentManager(), "datePicker");
        } else if (v.getId() == R.id.etPhysicalStatus) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.PhysicalStatus), "Physical Status", physicalStatusInput);
        } else if (v.getId() == R.id.img_btn_next_one) {
            validateForm();
        } else {
            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Both are set before restoreSavedFields and the listeners, which read context.
        context = this;
        activity = this;

        nameInput = findViewById(R.id.etName);
        emailInput = findViewById(R.id.etEmail);
        genderInput = findViewById(R.id.etGender);
        dobInput = findViewById(R.id.etDOB);
        heightInput = findViewById(R.id.etHeight);
        maritalStatusInput = findViewById(R.id.etMaritalStatus);
        physicalStatusInput = findViewById(R.id.etPhysicalStatus);
        nextButton = findViewById(R.id.img_btn_next_one);
        progressBar = findViewById(R.id.rlProgressBar);

        // Runs after every input is found, since it writes into them.
        restoreSavedFields();

        maritalStatusInput.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        genderInput.setOnClickListener(this);
        heightInput.setOnClickListener(this);
        dobInput.setOnClickListener(this);
        physicalStatusInput.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
