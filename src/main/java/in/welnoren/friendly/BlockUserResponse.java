/*
 * Handles the server reply to the block request sent by MainActivity.blockUser. When success is
 * the string "true" it shows the server message and starts a one-time Firebase read of
 * notifications received by the current user, so that BlockedMessagesListener can flag those
 * involving the blocked profile. It then removes that profile from the shown list and shows a
 * quote if the list is now empty. Any other reply, or JSON that fails to parse, only hides the
 * progress overlay.
 */
package in.welnoren.friendly;

import com.google.firebase.auth.FirebaseAuth;

import app.matrimony.AppUtils;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class BlockUserResponse implements Response.Listener<String> {
    final MainActivity mainActivity;
    final int position;

    BlockUserResponse(MainActivity mainActivity, int position) {
        this.mainActivity = mainActivity;
        this.position = position;
    }

    @Override
    public void onResponse(String response) {
        AppUtils.hideProgress(mainActivity.progressLayout, mainActivity);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                AppUtils.showSnackbar(mainActivity.mainLayout, jsonObject.getString("message"));
                // Mark notifications exchanged with the blocked profile as deleted
                mainActivity.notificationsRef = mainActivity.firebaseDatabase.getReference().child("notifications");
                // The listener copies the profile list in its constructor, which runs here before
                // the removal below. Because of that order, position still names the blocked
                // profile when the Firebase read completes later.
                mainActivity.notificationsRef.orderByChild("receiver_fuid").equalTo(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new BlockedMessagesListener(BlockUserResponse.this));
                // The bounds check guards against the list having changed while the request was in
                // flight, for example after loadProfiles cleared it.
                if (position >= 0 && position < mainActivity.profiles.size()) {
                    // Remove profile from profiles
                    mainActivity.profiles.remove(position);
                    // Update adapter
                    mainActivity.profileAdapter.notifyDataSetChanged();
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
