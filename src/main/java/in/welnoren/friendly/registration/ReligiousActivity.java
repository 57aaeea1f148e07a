/*
 * Collects the religious and family details step of a registration form, refills it from earlier
 * answers kept in preferences, and posts the answers to a registration endpoint. onCreate binds
 * the fields, calls restoreSavedFields and then sends every tap to onClick. onClick opens a list
 * picker for the tapped field or, for the next button, runs validateAndSubmit. The religion picker
 * clears caste and sub-caste and switches the caste field between list entry and typed entry, and
 * restoreSavedFields replays the same switch from the stored religion. validateAndSubmit checks
 * the three family fields, writes all ten answers to preferences and calls sendRegistration, which
 * opens PreferencesActivity when the reply reports success.
 */
package in.welnoren.friendly.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.welnoren.friendly.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReligiousActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both context and activity point at this activity once onCreate runs. The pickers, preference
     * calls and request callbacks all read them, so they must be assigned before
     * restoreSavedFields or any click.
     */
    Context context;
    Activity activity;
    /**
     * Bound near the end of onCreate. It is the anchor view for the snackbar shown when the
     * registration request fails.
     */
    ImageButton nextButton;

    /**
     * Shown before the registration POST is queued and hidden again in both the success and the
     * error callback.
     */
    private RelativeLayout progressBar;

    /**
     * Builds an alert dialog with a bold, centred custom title and a ListView filled from options.
     * Tapping a row writes it into targetField, always empties caste and sub-caste, and sets how
     * caste is entered. Because it always touches etCaste, etSubCaste and subCasteLayout, it is
     * used only for the religion field.
     */
    @SuppressLint("SetTextI18n")
    private void showPicker(final Activity activity, final Context context, final String[] options, String title, final EditText targetField) {

        // The keyboard is hidden before the dialog opens, because the field that triggered the
        // picker may still hold focus.
        AppUtils.hideKeyboard(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent because the dialog supplies one. It must contain a
        // ListView with id lv, which is looked up further down.
        @SuppressLint("InflateParams")
        final View dialogView = inflater.inflate(R.layout.custom_alertdialog_list, null);
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.mainBg));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // These margin and padding values are raw pixels, not dp, so the title spacing changes
        // with screen density.
        tvParams.setMargins(0, 20, 0, 0);
        textView.setPadding(0, 30, 0, 10);
        textView.setLayoutParams(tvParams);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(context.getResources().getColor(R.color.dark_primary_color));
        builder.setCustomTitle(textView);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        final ListView listView = dialogView.findViewById(R.id.lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_single, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter is built from the same options array, so this check holds for every row.
            // The dialog is dismissed on any row tap.
            if (Arrays.asList(options).contains(listView.getItemAtPosition(position).toString())) {
                String selectedItem = listView.getItemAtPosition(position).toString();
                targetField.setText(selectedItem);

                // Caste and sub-caste are cleared on every pick, even when the same religion is
                // chosen again, because their valid values depend on the religion.
                etCaste.setText("");
                etSubCaste.setText("");
                // Caste comes from a list only for Hindu; otherwise it is typed in
                if (selectedItem.equals("Hindu")) {
                    subCasteLayout.setVisibility(View.VISIBLE);

                    // For Hindu, caste stops taking focus and text selection so it is not typed
                    // into, and the sub-caste field is shown. For any other religion both are
                    // turned back on and sub-caste is hidden.
                    etCaste.setFocusable(false);
                    etCaste.setTextIsSelectable(false);
                    etCaste.setClickable(false);
                } else {
                    subCasteLayout.setVisibility(View.GONE);

                    etCaste.setFocusable(true);
                    etCaste.setClickable(true);
                    etCaste.setTextIsSelectable(true);
                }
            }
            alert.dismiss();
        });
        alert.show();
    }

    private void sendRegistration(final String fd_religion, final String fd_caste, final String fd_nakshatra, final String fd_sub_caste, final String fd_gothram, final String fd_suddha_jathakam, final String fd_dosham, final String fd_family_status, final String fd_family_type, final String fd_family_values) {
        // The progress overlay is shown before the request is built and stays up until one of the
        // two callbacks hides it.
        AppUtils.showProgress(progressBar, this);

        // This is a Volley POST whose body is form-encoded from getParams. Volley delivers the
        // listener callbacks on the main thread, so they can touch views directly.
        StringRequest registrationRequest = new StringRequest(Request.Method.POST, "https://matrimony.example/apps/swayamvaram/swayamvaram_api/v1.0/registration.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressBar, ReligiousActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "success" is missing, which reaches the
                    // catch block and shows the same failure alert. A JSON boolean true is
                    // returned as "true", and the comparison ignores case.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        // The completion flag is stored before navigating. This activity is not
                        // finished, so pressing back returns to this form.
                        AppUtils.setStringPref(context, "religious_info", "true");
                        startActivity(new Intent(activity, PreferencesActivity.class));
                    } else {
                        AppUtils.showAlertDialog(context, "Oops!", "Failed to save religious info, please try again later!", "Okay", "#B22222");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showAlertDialog(context, "Oops!", "Failed to save religious info, please try again later!", "Okay", "#B22222");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressBar, ReligiousActivity.this);
                // A snackbar appears only when the error has a message; errors such as timeouts carry none.
                if (error.toString().length() > 4 && error.getMessage() != null) {
                    AppUtils.showSnackbar(nextButton, Objects.requireNonNull(error.getMessage()));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Every field is sent, including empty strings for the optional ones. fd_user_id
                // falls back to 0 when no user id is stored. fd_reg_part names which part of the
                // registration this body carries.
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_API_AUTH");
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_religion", fd_religion);
                params.put("fd_caste", fd_caste);
                params.put("fd_sub_caste", fd_sub_caste);
                params.put("fd_nakshatra", fd_nakshatra);
                params.put("fd_gothram", fd_gothram);
                params.put("fd_suddha_jathakam", fd_suddha_jathakam);
                params.put("fd_dosham", fd_dosham);
                params.put("fd_family_status", fd_family_status);
                params.put("fd_family_type", fd_family_type);
                params.put("fd_family_values", fd_family_values);
                params.put("fd_reg_part", "religious_data");
                return params;
            }
        };
        // The request goes onto the shared queue from the ImageCache singleton, built with this
        // activity's context.
        ImageCache.getInstance(context).addToRequestQueue(registrationRequest);
    }

    /**
     * Only family status, type and values are required. Each needs at least two characters after
     * trimming, so " A " trims to "A", has length 1 and is rejected. The first failing field gets
     * a snackbar and a performClick, which goes through onClick and opens that field's list.
     */
    private void validateAndSubmit() {
        if (Objects.requireNonNull(etFamilyStatus.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(etFamilyStatus, "Please select your family status.");
            etFamilyStatus.performClick();
        } else if (Objects.requireNonNull(etFamilyType.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(etFamilyType, "Please select your family type.");
            etFamilyType.performClick();
        } else if (Objects.requireNonNull(etFamilyValues.getEditableText()).toString().trim().length() < 2) {
            AppUtils.showSnackbar(etFamilyValues, "Please select your family values.");
            etFamilyValues.performClick();
        } else {

            // The answers are saved to preferences before the request is sent. They survive a
            // failed or unanswered request, and restoreSavedFields refills them on the next visit.
            AppUtils.setStringPref(context, "fd_religion", etReligion.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_caste", etCaste.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_sub_caste", etSubCaste.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_nakshatra", etNakshatra.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_gothram", etGothram.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_suddha_jathakam", etSudhaJathakam.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_dosham", etDosham.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_family_status", etFamilyStatus.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_family_type", etFamilyType.getEditableText().toString().trim());
            AppUtils.setStringPref(context, "fd_family_values", etFamilyValues.getEditableText().toString().trim());

            // The argument order follows sendRegistration's signature, where nakshatra comes
            // before sub-caste. This differs from the order of the preference writes above, so
            // keep the two in step when adding fields.
            sendRegistration(etReligion.getEditableText().toString().trim(), etCaste.getEditableText().toString().trim(), etNakshatra.getEditableText().toString().trim(), etSubCaste.getEditableText().toString().trim(), etGothram.getEditableText().toString().trim(), etSudhaJathakam.getEditableText().toString().trim(), etDosham.getEditableText().toString().trim(), etFamilyStatus.getEditableText().toString().trim(), etFamilyType.getEditableText().toString().trim(), etFamilyValues.getEditableText().toString().trim());
        }
    }

    /**
     * These fields are bound in onCreate. etGothram gets no click listener, so it is edited as
     * plain text.
     */
    private TextInputEditText etReligion;
    private TextInputEditText etCaste;
    private TextInputEditText etSubCaste;
    private TextInputEditText etNakshatra;
    private TextInputEditText etGothram;
    private TextInputEditText etSudhaJathakam;
    private TextInputEditText etDosham;
    private TextInputEditText etFamilyStatus;
    private TextInputEditText etFamilyType;
    private TextInputEditText etFamilyValues;
    private TextInputLayout casteLayout;
    /**
     * Its visibility follows the religion: visible for Hindu and gone otherwise.
     */
    private TextInputLayout subCasteLayout;

    /**
     * Each field is filled only when its stored value is non-empty. The cursor is moved to the end
     * of the restored text for every field except nakshatra. Unlike the religion picker, restoring
     * does not clear caste, so a saved caste is kept alongside its religion.
     */
    private void restoreSavedFields() {
        if (!AppUtils.getStringPref(context, "fd_religion", "").isEmpty()) {
            etReligion.setText(AppUtils.getStringPref(context, "fd_religion", ""));
            etReligion.setSelection(AppUtils.getStringPref(context, "fd_religion", "").length());

            // This replays the picker's Hindu switch from the stored value. When no religion is
            // stored, the caste field keeps its layout defaults.
            if (AppUtils.getStringPref(context, "fd_religion", "").equals("Hindu")) {
                subCasteLayout.setVisibility(View.VISIBLE);

                etCaste.setFocusable(false);
                etCaste.setTextIsSelectable(false);
                etCaste.setClickable(false);
            } else {
                subCasteLayout.setVisibility(View.GONE);

                etCaste.setFocusable(true);
                etCaste.setClickable(true);
                etCaste.setTextIsSelectable(true);
            }
        }
        if (!AppUtils.getStringPref(context, "fd_caste", "").isEmpty()) {
            etCaste.setText(AppUtils.getStringPref(context, "fd_caste", ""));
            etCaste.setSelection(AppUtils.getStringPref(context, "fd_caste", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_sub_caste", "").isEmpty()) {
            etSubCaste.setText(AppUtils.getStringPref(context, "fd_sub_caste", ""));
            etSubCaste.setSelection(AppUtils.getStringPref(context, "fd_sub_caste", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_nakshatra", "").isEmpty()) {
            etNakshatra.setText(AppUtils.getStringPref(context, "fd_nakshatra", ""));
        }
        if (!AppUtils.getStringPref(context, "fd_gothram", "").isEmpty()) {
            etGothram.setText(AppUtils.getStringPref(context, "fd_gothram", ""));
            etGothram.setSelection(AppUtils.getStringPref(context, "fd_gothram", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_suddha_jathakam", "").isEmpty()) {
            etSudhaJathakam.setText(AppUtils.getStringPref(context, "fd_suddha_jathakam", ""));
            etSudhaJathakam.setSelection(AppUtils.getStringPref(context, "fd_suddha_jathakam", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_dosham", "").isEmpty()) {
            etDosham.setText(AppUtils.getStringPref(context, "fd_dosham", ""));
            etDosham.setSelection(AppUtils.getStringPref(context, "fd_dosham", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_family_status", "").isEmpty()) {
            etFamilyStatus.setText(AppUtils.getStringPref(context, "fd_family_status", ""));
            etFamilyStatus.setSelection(AppUtils.getStringPref(context, "fd_family_status", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_family_type", "").isEmpty()) {
            etFamilyType.setText(AppUtils.getStringPref(context, "fd_family_type", ""));
            etFamilyType.setSelection(AppUtils.getStringPref(context, "fd_family_type", "").length());
        }
        if (!AppUtils.getStringPref(context, "fd_family_values", "").isEmpty()) {
            etFamilyValues.setText(AppUtils.getStringPref(context, "fd_family_values", ""));
            etFamilyValues.setSelection(AppUtils.getStringPref(context, "fd_family_values", "").length());
        }

        // Keeps the soft keyboard closed when the screen opens, even though restored fields hold
        // text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        // Each tap is routed by view id. This one listener serves every field listener and the
        // next button set up in onCreate.
        if (v.getId() == R.id.etReligion) {
            showPicker(activity, context, getResources().getStringArray(R.array.religions), "Religion", etReligion);
        } else if (v.getId() == R.id.etCaste) {
            // The caste list opens only when the religion currently reads Hindu. Otherwise the tap
            // makes caste typeable again. getText must not be null here, or requireNonNull throws.
            if (Objects.requireNonNull(etReligion.getText()).toString().trim().equals("Hindu")) {
                AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.castes), "Caste", etCaste);
            } else {
                etCaste.setFocusable(true);
                etCaste.setClickable(true);
                etCaste.setTextIsSelectable(true);
            }
        } else if (v.getId() == R.id.etSubCaste) {
            // The remaining pickers go through AppUtils.showListDialog rather than showPicker, so
            // choosing from them leaves other fields untouched.
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.sub_castes), "Sub-Caste", etSubCaste);
        } else if (v.getId() == R.id.etNakshatra) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.Nakshatra), "Star/Nakshatra", etNakshatra);
        } else if (v.getId() == R.id.etSudhaJathakam) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.YesOrNoOrDk), "Suddha Jathakam", etSudhaJathakam);
        } else if (v.getId() == R.id.etDosham) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.YesOrNoOrDk), "Dosham", etDosham);
        } else if (v.getId() == R.id.etFamilyStatus) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.family_status), "Family Status", etFamilyStatus);
        } else if (v.getId() == R.id.etFamilyType) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.family_type), "Family Type", etFamilyType);
        } else if (v.getId() == R.id.etFamilyValues) {
            AppUtils.showListDialog(activity, context, getResources().getStringArray(R.array.family_values), "Family Values", etFamilyValues);
        } else if (v.getId() == R.id.img_btn_next_three) {
            validateAndSubmit();
        } else {
            // onCreate registers this listener only on the ids handled above, so this branch runs
            // only if some other view is given this listener.
            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_religious);

        // setDefaultNightMode applies to the whole app process, not just this screen, so every
        // later screen also opens in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        context = this;
        activity = this;

        // Passes 2 as the step index to IntroduceActivity's form progress display.
        IntroduceActivity.showFormProgress(this, 2);

        progressBar = findViewById(R.id.rlProgressBar);

        etReligion = findViewById(R.id.etReligion);
        casteLayout = findViewById(R.id.etCasteLayout);
        etCaste = findViewById(R.id.etCaste);
        etSubCaste = findViewById(R.id.etSubCaste);
        subCasteLayout = findViewById(R.id.etSubCasteLayout);
        etGothram = findViewById(R.id.etGothram);
        etSudhaJathakam = findViewById(R.id.etSudhaJathakam);
        etDosham = findViewById(R.id.etDosham);
        etFamilyStatus = findViewById(R.id.etFamilyStatus);
        etFamilyType = findViewById(R.id.etFamilyType);
        etFamilyValues = findViewById(R.id.etFamilyValues);
        etNakshatra = findViewById(R.id.etNakshatra);

        // Restoring runs after every field and layout is bound, because it sets text, visibility
        // and focus on them, and before the click listeners are attached.
        restoreSavedFields();

        etReligion.setOnClickListener(this);
        etCaste.setOnClickListener(this);
        etSubCaste.setOnClickListener(this);
        etSudhaJathakam.setOnClickListener(this);
        etDosham.setOnClickListener(this);
        etFamilyStatus.setOnClickListener(this);
        etFamilyType.setOnClickListener(this);
        etFamilyValues.setOnClickListener(this);
        etNakshatra.setOnClickListener(this);

        // Bound last, but before any click can start a request, so the error snackbar always has
        // an anchor.
        nextButton = findViewById(R.id.img_btn_next_three);
        nextButton.setOnClickListener(this);
    }
}
