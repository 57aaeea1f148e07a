/*
 * Signup screen with four photo slots, ivPhoto1 to ivPhoto4, mapped to positions 1 to 4. Tapping a
 * slot starts an image picker with the position as its request code. onActivityResult hands the
 * picked image to uploadPhoto, which reads it into memory and sends it through Retrofit as a
 * multipart request. A successful reply's message is saved as img<position>, and showPhoto loads
 * that URL into the slot with Glide. Next opens MainActivity only when img1 and img2 are both
 * saved, so slots 3 and 4 are optional.
 */
package in.welnoren.friendly.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;

import in.welnoren.friendly.MainActivity;
import in.welnoren.friendly.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.matrimony.ApiClient;
import app.matrimony.ApiResponse;
import app.matrimony.AppUtils;
import app.matrimony.UploadApi;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last signup step: up to four photos, positions 1 to 4. Each picked image is uploaded and its URL
 * stored as img<position>; two photos (img1 and img2) finish the profile.
 */
public class PhotoUploadActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    /**
     * Index is the position minus one, so position 1 uses photoViews[0].
     */
    private final ImageView[] photoViews = new ImageView[4];
    private ImageButton nextButton;
    private RelativeLayout progressBar;

    private void showPhoto(int position) {
        // A missing preference returns null and leaves the slot as the layout drew it. For
        // example, position 3 reads img3 and loads it into photoViews[2].
        String url = AppUtils.getStringPref(context, "img" + position, null);
        if (url != null) {
            Glide.with(context).load(url).into(photoViews[position - 1]);
        }
    }

    private static RequestBody textPart(String value) {
        // Wraps a plain form value as its own multipart text part.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void uploadPhoto(final int position, Uri uri) {
        byte[] bytes;
        try {
            // The whole image is copied into memory in 8192-byte reads before any upload starts.
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
            AppUtils.showSnackbar(nextButton, "Could not read the photo.");
            return;
        }
        String userId = String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0));
        // For example, user id 42 and position 2 give "42_2.jpg". With no stored id the default 0
        // gives "0_2.jpg".
        String fileName = userId + "_" + position + ".jpg";
        MultipartBody.Part picture = MultipartBody.Part.createFormData("file", fileName,
                RequestBody.create(MediaType.parse("image/*"), bytes));

        // Shown only after the read succeeds, so a read failure never leaves the overlay up.
        AppUtils.showProgress(progressBar, this);
        // Retrofit may call back on a background thread, so results go through runOnUiThread.
        ApiClient.getClient().create(UploadApi.class)
                .uploadPicture(picture, textPart(userId), textPart(fileName), textPart(String.valueOf(position)))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Retrofit gives no body for a non-2xx reply, and then the HTTP
                                // status message is shown instead.
                                ApiResponse body = response.body();
                                if (body != null && body.isSuccess()) {
                                    AppUtils.hideProgress(progressBar, PhotoUploadActivity.this);
                                    // The reply's message is taken as the picture URL and replaces
                                    // any earlier photo at this position.
                                    AppUtils.setStringPref(context, "img" + position, body.getMessage());
                                    showPhoto(position);
                                } else {
                                    uploadFailed(body != null ? body.getMessage() : response.message());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, final Throwable t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFailed(t.getMessage());
                            }
                        });
                    }
                });
    }

    /**
     * Shared by the rejected-reply path and the network-failure path so both hide the overlay
     * before showing the message.
     */
    private void uploadFailed(String message) {
        AppUtils.hideProgress(progressBar, this);
        AppUtils.showSnackbar(nextButton, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the photo's position, 1 to 4.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A cancelled pick does not return RESULT_OK, so nothing is uploaded and the slot
            // stays as it was.
            uploadPhoto(requestCode, data.getData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_btn_next_photos) {
            // Only the first two positions are required; a photo in slot 3 or 4 does not count
            // toward them.
            if (AppUtils.getStringPref(context, "img1", null) != null && AppUtils.getStringPref(context, "img2", null) != null) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                AppUtils.showSnackbar(nextButton, "Please upload at least two photos.");
            }
            return;
        }
        // Matches the tapped view to its slot, so i = 0 starts the picker with request code 1.
        for (int i = 0; i < photoViews.length; i++) {
            if (v == photoViews[i]) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, i + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        context = this;

        photoViews[0] = findViewById(R.id.ivPhoto1);
        photoViews[1] = findViewById(R.id.ivPhoto2);
        photoViews[2] = findViewById(R.id.ivPhoto3);
        photoViews[3] = findViewById(R.id.ivPhoto4);
        nextButton = findViewById(R.id.img_btn_next_photos);
        progressBar = findViewById(R.id.rlProgressBar);

        // Loads any photos saved earlier, so reopening the screen shows the uploads already done.
        for (int i = 0; i < photoViews.length; i++) {
            photoViews[i].setOnClickListener(this);
            showPhoto(i + 1);
        }
        nextButton.setOnClickListener(this);
    }
}
