package in.welnoren.friendly;

import com.google.firebase.auth.FirebaseAuth;

import app.matrimony.AppUtils;

import j1.p_2;

import org.json.JSONException;
import org.json.JSONObject;

class BlockUserResponse implements p_2.b_2<String> {
    final MainActivity mainActivity;
    final int position;

    BlockUserResponse(MainActivity mainActivity, int position) {
        this.mainActivity = mainActivity;
        this.position = position;
    }

    @Override
    public void a(String response) {
        AppUtils.hideProgress(mainActivity.progressLayout, mainActivity);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                AppUtils.showSnackbar(mainActivity.mainLayout, jsonObject.getString("message"));
                // Mark notifications exchanged with the blocked profile as deleted
                mainActivity.notificationsRef = mainActivity.firebaseDatabase.e().y("notifications");
                mainActivity.notificationsRef.m("receiver_fuid").j(FirebaseAuth.getInstance().h()).b(new BlockedMessagesListener(BlockUserResponse.this));
                if (position >= 0 && position < mainActivity.profiles.size()) {
                    // Remove profile from profiles
                    mainActivity.profiles.remove(position);
                    // Update adapter
                    mainActivity.profileAdapter.h();
                }
                if (mainActivity.profiles.isEmpty()) {
                    mainActivity.showQuote();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
