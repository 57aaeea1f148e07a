/*
 * Shows one user's profile on a screen that cannot be captured. onCreate takes a serialized
 * profile list and an index from the launching intent, picks one UserProfile, and fills the text
 * views from its getters in a single pass; nothing is reloaded afterwards. Fields whose stored
 * text is the literal word "null" are shown as "Not Mentioned", while a mother tongue of "other"
 * hides its row. Age, distance and last-seen text come from AppUtils helpers, and the back arrow
 * goes through the normal back handling.
 */
package in.welnoren.friendly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import models.UserProfile;
import app.matrimony.AppUtils;

public class ProfileViewActivity extends AppCompatActivity {
    Context context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView; placed after it, the framework throws at runtime.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);
        // setDefaultNightMode is process-wide, not limited to this screen, so every AppCompat
        // activity is held to the light theme from here on.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        // FLAG_SECURE keeps the profile out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // Preconditions: the launcher must put a Bundle under "BUNDLE" holding an ArrayList of
        // UserProfile under "ARRAYLIST"; without them this line or the next cast throws. A missing
        // "position" extra falls back to the first entry, index 0.
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        int position = intent.getIntExtra("position", 0);
        UserProfile profile = (UserProfile) ((ArrayList) bundle.getSerializable("ARRAYLIST")).get(position);
        TextView tvName = findViewById(R.id.tvName);
        // A TextView set to marquee in its layout only scrolls while selected, so a long "name,
        // age" heading can scroll instead of being cut off.
        tvName.setSelected(true);
        TextView tvMaritalStatus = findViewById(R.id.tvMaritalStatus);
        TextView tvFavLine = findViewById(R.id.tvFavLine);
        TextView tvDistance = findViewById(R.id.tvDistance);
        TextView tvMotherTongue = findViewById(R.id.tvMotherTongue);
        TextView tvFood = findViewById(R.id.tvFood);
        TextView tvDrink = findViewById(R.id.tvDrink);
        TextView tvSmoke = findViewById(R.id.tvSmoke);
        TextView tvPhysicallyChallenged = findViewById(R.id.tvPhysicallyChallenged);
        ImageView backButton = findViewById(R.id.backBtnPv);
        TextView tvProfession = findViewById(R.id.tvProfession);
        TextView tvIncome = findViewById(R.id.tvIncome);
        TextView tvReligion = findViewById(R.id.tvReligion);
        TextView tvCaste = findViewById(R.id.tvCaste);
        TextView tvSubCaste = findViewById(R.id.tvSubCaste);
        TextView tvGothram = findViewById(R.id.tvGothram);
        TextView tvNakshtra = findViewById(R.id.tvNakshtra);
        TextView tvSuddhaJathakam = findViewById(R.id.tvSuddhaJathakam);
        TextView tvDosham = findViewById(R.id.tvDosham);
        TextView tvFamilyStatus = findViewById(R.id.tvFamilyStatus);
        TextView tvFamilyType = findViewById(R.id.tvFamilyType);
        TextView tvFamilyValues = findViewById(R.id.tvFamilyValues);
        TextView tvLastSeen = findViewById(R.id.tvLastSeen);
        TextView tvHeight = findViewById(R.id.tvHeight);
        // The date of birth must be "year-month-day" joined by hyphens; for example "1990-04-15"
        // splits into 1990, 4 and 15. Any other shape throws NumberFormatException or
        // ArrayIndexOutOfBoundsException during parsing.
        String userDob = profile.getDob();
        int birthYear = Integer.parseInt(userDob.split("-")[0]);
        int birthMonth = Integer.parseInt(userDob.split("-")[1]);
        int birthDay = Integer.parseInt(userDob.split("-")[2]);
        String gender = profile.getGender();
        // Any gender other than exactly "Male" or "Female" (case matters) leaves the letter empty,
        // so the heading shows only the number; if calculateAge returns 34, that is "<name>, 34"
        // instead of "<name>, M34".
        String genderLetter = "";
        if (gender.equals("Male")) {
            genderLetter = "M";
        } else if (gender.equals("Female")) {
            genderLetter = "F";
        }
        String genderAndAge = genderLetter + AppUtils.calculateAge(birthYear, birthMonth, birthDay);
        tvName.setText(profile.getName()+", "+genderAndAge);
        tvMaritalStatus.setText(profile.getMaritalStatus());
        tvHeight.setText("Height: " + profile.getHeight());
        tvFavLine.setText("Bio: " + profile.getBio());
        tvFavLine.setSelected(true);
        // The distance text is whatever AppUtils.getDistanceKm builds from the profile's
        // coordinates, wrapped as "location (distance away)".
        tvDistance.setText(profile.getLocation() + " (" + AppUtils.getDistanceKm(this.context, profile.getLatitude(), profile.getLongitude()) + " away)");
        // "other" in any letter case hides the row entirely rather than printing it.
        if (!profile.getMotherTongue().equalsIgnoreCase("other")) {
            tvMotherTongue.setText("First Language: " + profile.getMotherTongue());
        } else {
            tvMotherTongue.setVisibility(View.GONE);
        }
        tvFood.setText(profile.getFood());
        tvDrink.setText("Drinks: " + profile.getDrink());
        tvSmoke.setText("Smoking: " + profile.getSmoking());
        // Absent values arrive as the four-letter text "null", compared case-insensitively; this
        // and each check below swap it for "Not Mentioned" under the same label. A real Java null
        // from a getter would throw here instead.
        if (profile.getPhysicalStatus().equalsIgnoreCase("null")) {
            tvPhysicallyChallenged.setText("Physical Status: Not Mentioned");
        } else {
            tvPhysicallyChallenged.setText("Physical Status: " + profile.getPhysicalStatus());
        }
        tvProfession.setText("Profession: " + profile.getProfession());
        tvIncome.setText("Monthly Income: " + profile.getIncome());
        if (profile.getReligion().equalsIgnoreCase("null")) {
            tvReligion.setText("Religion: Not Mentioned");
        } else {
            tvReligion.setText("Religion: " + profile.getReligion());
        }
        if (profile.getCaste().equalsIgnoreCase("null")) {
            tvCaste.setText("Caste: Not Mentioned");
        } else {
            tvCaste.setText("Caste: " + profile.getCaste());
        }

        if (profile.getSubCaste().equalsIgnoreCase("null")) {
            tvSubCaste.setText("Sub-Caste: Not Mentioned");
        } else {
            tvSubCaste.setText("Sub-Caste: " + profile.getSubCaste());
        }

        if (profile.getGothram().equalsIgnoreCase("null")) {
            tvGothram.setText("Gothram: Not Mentioned");
        } else {
            tvGothram.setText("Gothram: " + profile.getGothram());
        }

        if (profile.getNakshatra().equalsIgnoreCase("null")) {
            tvNakshtra.setText("Star/Nakshatra: Not Mentioned");
        } else {
            tvNakshtra.setText("Star/Nakshatra: " + profile.getNakshatra());
        }

        if (profile.getSuddhaJathakam().equalsIgnoreCase("null")) {
            tvSuddhaJathakam.setText("Suddha Jathakam: Not Mentioned");
        } else {
            tvSuddhaJathakam.setText("Suddha Jathakam: " + profile.getSuddhaJathakam());
        }

        if (profile.getDosham().equalsIgnoreCase("null")) {
            tvDosham.setText("Dosham: Not Mentioned");
        } else {
            tvDosham.setText("Dosham: " + profile.getDosham());
        }
        if (profile.getFamilyStatus().equalsIgnoreCase("null")) {
            tvFamilyStatus.setText("Status: Not Mentioned");
        } else {
            tvFamilyStatus.setText("Status: " + profile.getFamilyStatus());
        }

        if (profile.getFamilyType().equalsIgnoreCase("null")) {
            tvFamilyType.setText("Type: Not Mentioned");
        } else {
            tvFamilyType.setText("Type: " + profile.getFamilyType());
        }
        if (profile.getFamilyValues().equalsIgnoreCase("null")) {
            tvFamilyValues.setText("Values: Not Mentioned");
        } else {
            tvFamilyValues.setText("Values: " + profile.getFamilyValues());
        }
        // The raw last-seen value is passed to AppUtils.getTimeAgo, which produces the relative
        // text shown after "Online: ".
        tvLastSeen.setText("Online: " + AppUtils.getTimeAgo(profile.getLastSeen()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through onBackPressed makes the arrow behave exactly like the system
                // back key.
                ProfileViewActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
