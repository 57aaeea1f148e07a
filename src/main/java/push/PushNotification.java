package push;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push message to one device. The data part names the screen to open and the extras
 * WelcomeActivity passes on to it when the notification is tapped; null values are left out.
 */
public class PushNotification {
    private final String token, title, body;
    private final Context context;
    private final Activity activity;
    private final JSONObject data = new JSONObject();

    public PushNotification(String token, String title, String body, Context context, Activity activity,
                            String userId, String firebaseUid, String targetActivity, String image,
                            String name, String photoUrl, String fcmToken) {
        this.token = token;
        this.title = title;
        this.body = body;
        this.context = context;
        this.activity = activity;
        try {
            data.put("target_activity", targetActivity);
            data.put("fd_user_id", userId);
            data.put("fd_firebase_uid", firebaseUid);
            // The sender: the chat partner on ChatActivity, the profile to show on MainActivity.
            data.put("fd_participant_user_id", userId);
            data.put("image", image);
            data.put("fd_name", name);
            data.put("fd_dp1", photoUrl);
            data.put("fd_fcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void send() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send",
                response -> {
                }, error -> AppUtils.showErrorSnackbar(activity, error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("to", token);
                params.put("title", title);
                params.put("body", body);
                params.put("data", data.toString());
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(request);
    }
}
