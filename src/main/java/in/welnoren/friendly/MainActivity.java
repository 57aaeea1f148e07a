/*
 * Main screen of the app: a vertically paged ViewPager2 of user profiles loaded from the backend,
 * with per-profile actions and a slide-down menu. The static AppUtils.profileListMode selects both
 * the server endpoint and the header style. Mode 0 is the master_data feed, 1 and 2 are the
 * requested_by_you and requested_to_you lists, and 3 and 4 use the profile_view and your_profile
 * headers. Back and the menu switch between modes and reload. Each server call is a Volley POST
 * queued through ImageCache. Replies change the shared profiles list and adapter, and request
 * flows also write notification records to Firebase and send a push. MenuItemHandler and its
 * dialog listeners call back into the package-private members for block, report and unlink.
 */
package in.welnoren.friendly;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;
import app.matrimony.PageTransformer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import in.welnoren.friendly.Chat.ChatActivity;
import in.welnoren.friendly.Chat.ContactsActivity;
import in.welnoren.friendly.notifications.NotificationsActivity;
import in.welnoren.friendly.registration.PhotoUploadActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.UserProfile;

import model.NotificationData;

import push.PushNotification;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate over the profiles list. Each place that changes profiles notifies it
     * afterwards so the pager redraws.
     */
    ProfileAdapter profileAdapter;
    /**
     * Shared with ProfileAdapter, BlockUserResponse and BlockedMessagesListener. Positions passed
     * around the screen are indexes into this list, so they go stale whenever loadProfiles clears
     * and refills it.
     */
    final ArrayList<UserProfile> profiles = new ArrayList<>();
    /**
     * Set to this activity at the start of onCreate. It serves as the Context for dialogs,
     * preferences, toasts and the request queue.
     */
    Context context;
    /**
     * Overlay that AppUtils.showProgress shows before each request and that every response and
     * error path hides. It is package-private so the helper listeners can hide it too.
     */
    RelativeLayout progressLayout;
    private ViewPager2 viewPager;
    private ImageView backButton, slideUpIcon;
    private TextView headerText, myRequestsText, reqToMeText, notificationsText, quoteText, showCaseText, shareAppText, settingsText;
    LinearLayout menuLayout;
    /**
     * Root layout. It anchors the snackbars, and updateHeader changes its padding and background
     * for each mode.
     */
    RelativeLayout mainLayout;
    /**
     * True while menuLayout is shown. toggleMenu is the only code that flips it.
     */
    Boolean menuOpen = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Loaded once in onCreate and replayed on the tapped icon for each adapter action.
     */
    private Animation imageAnimation;
    private Button showCaseButton;
    private CardView showCaseCard;
    /**
     * Number of requests the user has sent. It is seeded from count_my_requests on each successful
     * load, then adjusted locally by sendRequest and cancelRequest so the menu label updates
     * without a reload.
     */
    private int requestCount = 0;
    // 0 means No search
    private String searchUserId = "0";
    /**
     * Obtained in onCreate. BlockUserResponse and MenuItemHandler use it, while the request
     * methods here call FirebaseDatabase.getInstance() directly.
     */
    FirebaseDatabase firebaseDatabase;
    /**
     * Shown by the page-change callback on every tenth page and cleared once an ad has been
     * displayed.
     */
    InterstitialAd adInterstitial;
    /**
     * Assigned by BlockUserResponse just before its notifications query.
     */
    DatabaseReference notificationsRef;
    /**
     * Set by the first Back press on the home feed and cleared 3 seconds later. A second press
     * inside that window finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * Builds the per-profile overflow menu. The chosen item goes to a MenuItemHandler that keeps
     * pos, so block, report and unlink all act on that index.
     */
    private void showTopMenu(int pos, ImageView btnMore) {
        PopupMenu popup = new PopupMenu(context, btnMore);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
        MenuItem adminItems = popup.getMenu().findItem(R.id.admin_items);
        // The admin items stay hidden unless the signed-in Firebase uid equals one of these two
        // fixed ids, ignoring case.
        if (FirebaseAuth.getInstance().getUid().equalsIgnoreCase("TI9H8gYuwlNm34AweIqfizruHjt2") ||
                FirebaseAuth.getInstance().getUid().equalsIgnoreCase("KweT2Y0ZHqXusb9ORXzhfN6wRzg2")) {
            adminItems.setVisible(true);
        }
        //adding click listener
        popup.setOnMenuItemClickListener(new MenuItemHandler(MainActivity.this, pos));
        //displaying the popup
        popup.show();
    }

    // position: Index of the profile whose photos are unlinked
    final void unlinkPhotos(int position) {
        // Asks the server to detach the photos of the profile at position. UnlinkConfirmListener
        // calls this. On success the profile is also dropped from the local list.
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest unlinkPhotos = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/UnlinkPhotos.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean removed = jsonObject.getString("success").equalsIgnoreCase("true");
                    // Both the title and the colour follow removed: "Photos removed" with #228B22
                    // on success, "Oops !" with #B22222 otherwise. The server message is the body
                    // either way.
                    AppUtils.showAlertDialog(context, removed ? "Photos removed" : "Oops !", jsonObject.getString("message"), "Okay", removed ? "#228B22" : "#B22222");
                    if (removed) {
                        // Condition to assure index is availability
                        if (position >= 0 && position < profiles.size()) {
                            // Remove profile from profiles
                            profiles.remove(position);
                            // Update adapter
                            profileAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    // An error without a message only hides the overlay and shows nothing.
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                // Volley calls getParams when it sends the request, not when the request is built
                // here. So profiles.get(position) reads the list at that later moment, and the
                // index must still be valid then.
                params.put("fd_user_id", String.valueOf(profiles.get(position).getUserId()));
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(unlinkPhotos);
    }

    /**
     * Applies the header look for the current profileListMode. Mode 0 hides the back arrow and
     * shows the app name on white with no padding. Modes 1 and 2 add 10px padding on Goldenrod or
     * SeaGreen. Modes 3 and 4 show the back arrow on white. Any other value leaves the header
     * unchanged.
     */
    private void updateHeader() {
        if (AppUtils.profileListMode == 0) {
            backButton.setVisibility(View.GONE);
            mainLayout.setPadding(0, 0, 0, 0);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            headerText.setText(getResources().getString(R.string.app_name));
        } else if (AppUtils.profileListMode == 1) {
            backButton.setVisibility(View.VISIBLE);
            mainLayout.setPadding(10, 10, 10, 10);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.Goldenrod));
            headerText.setText(getResources().getString(R.string.YourRequests));
        } else if (AppUtils.profileListMode == 2) {
            backButton.setVisibility(View.VISIBLE);
            mainLayout.setPadding(10, 10, 10, 10);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.SeaGreen));
            headerText.setText(getResources().getString(R.string.ReqToYou));
        } else if (AppUtils.profileListMode == 3) {
            backButton.setVisibility(View.VISIBLE);
            mainLayout.setPadding(0, 0, 0, 0);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            headerText.setText(context.getResources().getString(R.string.profile_view));
        } else if (AppUtils.profileListMode == 4) {
            backButton.setVisibility(View.VISIBLE);
            mainLayout.setPadding(0, 0, 0, 0);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            headerText.setText(context.getResources().getString(R.string.your_profile));
        }
    }

    /**
     * Shows a server-configured popup whose fields checkAlertMessages reads. Type AppUpdate shows
     * a dialog only for a version mismatch. Every other type always shows one, and its OK button
     * opens actionLink only when actionType is Link. Both kinds of dialog are built from the same
     * custom_dialog layout.
     */
    private void showAlertPopup(String alertTitle, String alertMessage, String okButtonText, String cancelButtonText, String severity, String actionType, String actionLink, String versionCode, String versionName) {
        if (actionType.equalsIgnoreCase("AppUpdate")) {
            // The server versionName is trimmed and compared ignoring case with the installed
            // version. A value that matches apart from surrounding spaces counts as equal, so no
            // popup appears.
            if (!versionName.trim().equalsIgnoreCase(AppUtils.getAppVersion(context))) {
                // Initialize dialog
                View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog dialog = builder.create();
                dialog.setView(dialogView);
                // The dialog is not cancelable, so Back or a tap outside cannot close it; only the
                // buttons wired below can.
                dialog.setCancelable(false);

                // Intialize view
                TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
                TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
                Button btnOkay = dialogView.findViewById(R.id.btn_okay);
                Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
                // Set texts
                btnCancel.setText(cancelButtonText);
                btnOkay.setText(okButtonText);
                txtHead.setText(alertTitle);
                txtMessage.setText(alertMessage);

                dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link of 4 characters or fewer, including an empty one, is not opened;
                        // OK then just closes the dialog.
                        if (actionLink.length() > 4) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionLink));
                            startActivity(i);
                        }
                        dialog.dismiss();
                    }
                });
                // With severity "Important" the cancel button is hidden and never gets a listener,
                // so OK is the only way to close the popup.
                if (severity.equals("Important")) {
                    btnCancel.setVisibility(View.GONE);
                } else {
                    dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
            }
        } else {
            // Initialize dialog
            View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            dialog.setCancelable(false);

            // Intialize view
            TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
            TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
            Button btnOkay = dialogView.findViewById(R.id.btn_okay);
            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            // Set texts
            btnCancel.setText(cancelButtonText);
            btnOkay.setText(okButtonText);
            txtHead.setText(alertTitle);
            txtMessage.setText(alertMessage);

            dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any action type other than Link, ignoring case, turns OK into a plain close.
                    if (actionType.equalsIgnoreCase("Link")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionLink));
                        startActivity(i);
                    }
                    dialog.dismiss();
                }
            });
            if (severity.equals("Important")) {
                btnCancel.setVisibility(View.GONE);
            } else {
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    // position: Index to open the profile of that profile
    private void openProfileView(int position) {
        // Hands the whole current list plus the tapped index to ProfileViewActivity, so that
        // screen can show the same profiles starting at position.
        Intent intent = new Intent(this, ProfileViewActivity.class);
        Bundle args = new Bundle();
        // The list is stored under "ARRAYLIST" inside an extra named "BUNDLE". The receiver must
        // use the same keys, and its elements must be serializable when the intent is marshalled.
        args.putSerializable("ARRAYLIST", profiles);
        intent.putExtra("BUNDLE", args);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Replaces the empty pager with a random quote and a swipe-to-refresh hint. loadProfiles hides
     * the quote again once a list arrives.
     */
    final void showQuote() {
        String refreshHint = "\n\n\n(Swipe down to refresh)";
        String quote = AppUtils.getRandomQuote() + refreshHint;
        quoteText.setText(quote);
        quoteText.setVisibility(View.VISIBLE);
    }

    // position: Index to accept the request from that profile
    private void acceptRequest(int position) {
        // Accepts the pending request from the profile at position. On a "true" reply it notifies
        // that user by push, records a notification in Firebase under a new push() key, and sets
        // the local status to Accepted. On any other reply it only hides the overlay.
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/accept_request.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        AppUtils.showSnackbar(mainLayout, jsonObject.getString("message"));
                        // The push goes to the profile's FCM token and names the current user from
                        // the fd_name preference, which is empty if unset.
                        PushNotification notification = new PushNotification(profiles.get(position).getFcmToken(), "Request accepted", AppUtils.getStringPref(context, "fd_name", "") + " accepted your request", context, MainActivity.this, String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)), null, "MainActivity", null, null, null, null);
                        notification.send();
                        // The record holds both users' Firebase uids. cancelRequest and
                        // BlockedMessagesListener later match on those uids to set is_deleted.
                        NotificationData notificationData = new NotificationData("Request accepted", AppUtils.getStringPref(context, "fd_name", "") + " accepted your request", "MainActivity", String.valueOf(profiles.get(position).getUserId()), String.valueOf(AppUtils.getIntPref(getApplicationContext(), "fd_user_id", 0)), "", new Date().getTime(), 0, FirebaseAuth.getInstance().getUid(), profiles.get(position).getFirebaseUid());
                        FirebaseDatabase.getInstance().getReference().child("notifications").push().setValue(notificationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
                        // Change request status to 'Accepted'
                        profiles.get(position).setStatus("Accepted");
                        // Update adapter
                        profileAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                // Direction matters: fd_requested_by is the other profile, who made the request,
                // and fd_user_id is the current user, who accepts it.
                params.put("fd_requested_by", String.valueOf(profiles.get(position).getUserId()));
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                return params;
            }
        };

        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    // Snackbar with a CHAT action that opens the chat with that profile
    private void showChatSnackbar(int position, String message) {
        // position is captured now but read only when CHAT is tapped, so it must still index the
        // same profile at that point.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).setAction("CHAT", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat(position);
            }
        });
        snackbar.show();
    }

    // position: Index to block that profile
    final void blockUser(int position) {
        // Sends the block request. BlockConfirmListener calls this with the menu's position. The
        // reply goes to BlockUserResponse, which removes the profile and flags the shared
        // notifications.
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest blockPerson = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/block_user.php", new BlockUserResponse(MainActivity.this, position), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_owner", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                // fd_target is added only when the list is non-empty. A block sent after the list
                // was cleared carries just the owner id.
                if (profiles.size() > 0) {
                    params.put("fd_target", String.valueOf(profiles.get(position).getUserId()));
                }
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(blockPerson);
    }

    /**
     * Withdraws a request the current user sent to the profile at position. Success here is the
     * integer 1. A successful reply clears the status and requestedBy, redraws only that item, and
     * then flags the Firebase notifications the user sent to that profile.
     */
    private void cancelRequest(int position) {
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/CancelRequest.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    AppUtils.showSnackbar(mainLayout, jsonObject.getString("message"));
                    // The server message is shown before success is checked, so the user sees it
                    // whatever the outcome.
                    if (jsonObject.getInt("success") == 1) {
                        // Decrease requestCount by one
                        requestCount--;
                        // For example, requestCount 1 becomes 0 and the label reads "(0)". A count
                        // already at 0 goes to -1, but the label still shows "(0)".
                        if (requestCount > 0) {
                            myRequestsText.setText(getResources().getString(R.string.YourRequests) + " (" + requestCount + ")");
                        } else {
                            myRequestsText.setText(getResources().getString(R.string.YourRequests) + " (" + 0 + ")");
                        }
                        // Reset request status
                        profiles.get(position).setStatus("");
                        profiles.get(position).setRequestedBy(0);
                        // Update adapter
                        profileAdapter.notifyItemChanged(position);
                    } else {
                        // Returning here and in the catch means the Firebase clean-up below runs
                        // only after a successful cancel.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Mark the notifications sent to this profile as deleted
                final String receiverFuid = profiles.get(position).getFirebaseUid();
                // receiverFuid is read before the asynchronous query starts, so the listener
                // matches against this uid even if the list changes before the results arrive.
                DatabaseReference notificationReference = FirebaseDatabase.getInstance().getReference().child("notifications");
                // Firebase filters by sender_fuid. The receiver match is then done in the loop
                // below, ignoring case.
                notificationReference.orderByChild("sender_fuid").equalTo(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            NotificationData message = child.getValue(NotificationData.class);
                            if (message != null) {
                                if (message.receiver_fuid.equalsIgnoreCase(receiverFuid)) {
                                    DatabaseReference deleteRef = child.getRef().child("is_deleted");
                                    deleteRef.setValue(1);
                                }
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_requested_by", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_requested_to", String.valueOf(profiles.get(position).getUserId()));
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reads the app_alert_msgs node once at startup. Each successful read caches the developer uid
     * and FCM token in preferences. When the node exists and j_is_active is "1", the popup fields
     * are passed on to showAlertPopup.
     */
    private void checkAlertMessages() {
        DatabaseReference dataRef = FirebaseDatabase.getInstance().getReference().child("app_alert_msgs");
        dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When a child is absent, getValue returns null and String.valueOf stores the text
                // "null".
                AppUtils.setStringPref(context, "devp_firebase_uid", String.valueOf(snapshot.child("n_devp_firebase_uid").getValue()));
                AppUtils.setStringPref(context, "devp_fcm_token", String.valueOf(snapshot.child("o_devp_fcm_token").getValue()));
                if (snapshot.exists()) {
                    // getValue().toString() throws on an absent child, so every child read in this
                    // block must exist whenever the alert is active.
                    String isActive = snapshot.child("j_is_active").getValue().toString();
                    if (isActive.equals("1")) {
                        String title = snapshot.child("e_popup_title").getValue().toString();
                        String message = snapshot.child("f_popup_msg").getValue().toString();
                        String mainButtonText = snapshot.child("g_popup_main_btn").getValue().toString();
                        String altButtonText = snapshot.child("h_popup_alt_btn").getValue().toString();
                        String severity = snapshot.child("i_severity").getValue().toString();
                        String actionType = snapshot.child("k_action_type").getValue().toString();
                        String actionLink = snapshot.child("l_action_link").getValue().toString();
                        String versionCode = snapshot.child("c_curr_version_code").getValue().toString();
                        String versionName = snapshot.child("d_curr_version_name").getValue().toString();
                        showAlertPopup(title, message, mainButtonText, altButtonText, severity, actionType, actionLink, versionCode, versionName);
                    }
                }
            }
        });
    }

    // position: Index to filter out that profile
    private void filterOut(final int position) {
        // Hides the profile at position from the user's feed on the server. On success it removes
        // the profile locally, shows a quote if the list is now empty, and sets
        // dont_show_filter_alert so that handleAction skips the confirmation from then on. On
        // failure it shows the server message.
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest filterPerson = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/FilterOut.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is compared here as the string "true", while loadProfiles,
                    // sendRequest and cancelRequest read it as an integer.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        // Never ask to confirmation when tapping on filter out
                        AppUtils.setBooleanPref(context, "dont_show_filter_alert", true);
                        // Remove profile from profiles
                        profiles.remove(position);
                        // Update adapter
                        profileAdapter.notifyDataSetChanged();
                        if (profiles.isEmpty()) {
                            showQuote();
                        }
                    } else {
                        AppUtils.showSnackbar(mainLayout, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_owner", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                if (profiles.size() > 0) {
                    params.put("fd_target", String.valueOf(profiles.get(position).getUserId()));
                }
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(filterPerson);
    }

    /**
     * Shows a blocking dialog for loadProfiles. updateType 0 (force_uninstall) offers to uninstall
     * this package; any other value (force_update) opens the store page. The cancel button is
     * hidden and the dialog is not cancelable, so its single button is the only way to close it,
     * and that button also dismisses it.
     */
    private void showUpdateDialog(int updateType) {
        // Initialize dialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        // Intialize view
        TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
        TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
        Button btnOkay = dialogView.findViewById(R.id.btn_okay);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);
        // Only 0 selects the uninstall variant. Both 1 and any other number give the update
        // variant.
        if (updateType == 0) {
            // Reinstall
            txtHead.setBackgroundColor(Color.parseColor("#B22222"));
            btnOkay.setText("Okay");
            txtHead.setText("Reinstall required");
            txtMessage.setText("Oops! Something went wrong. Please uninstall the app and reinstall it again from the Google Play Store. Very sorry for the inconvenience.");
            dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DELETE with a package: URI asks the system to uninstall that package.
                    // The dialog is dismissed either way, so a user who declines comes back to
                    // this screen.
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:in.welnoren.friendly"));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } else {
            // Update
            txtHead.setBackgroundColor(Color.parseColor("#006400"));
            btnOkay.setText("Update Now");
            txtHead.setText("Update Available");
            txtMessage.setText("There is a newer version of " + getResources().getString(R.string.app_name) + " is available. Please update it now.");
            dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for this package through any app that handles
                    // ACTION_VIEW for the URL.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.welnoren.friendly"));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Reloads the list for the current profileListMode. It is called from onCreate, from swipe
     * refresh on the home feed, from the menu, and from Back in modes 1 and 2. The header is
     * applied and the list cleared before the request, so a failed load leaves an empty pager
     * rather than the previous mode's profiles.
     */
    private void loadProfiles() {
        updateHeader();
        // First clear profiles to prevent wrong data load
        profiles.clear();
        // Notifying right after the clear redraws the pager as empty while the request is in
        // flight.
        profileAdapter.notifyDataSetChanged();
        headerText.setVisibility(View.VISIBLE);

        String webURL;
        // Modes 0, 3 and 4, and any other value, all load master_data. Only 1 and 2 have their own
        // endpoints.
        if (AppUtils.profileListMode == 0) {
            webURL = "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/master_data.php";
        } else if (AppUtils.profileListMode == 1) {
            webURL = "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/requested_by_you.php";
        } else if (AppUtils.profileListMode == 2) {
            webURL = "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/requested_to_you.php";
        } else {
            webURL = "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/master_data.php";
        }
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest listRequest = new StringRequest(Request.Method.POST, webURL, new Response.Listener<String>() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                // The refresh spinner is stopped here and in the error path, because a swipe may
                // have started this load.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 0 means not allowed to access the app, first upload valid pictures
                    if (jsonObject.getInt("valid_pic") == 0) {
                        // The checks run in this order: a failed photo check wins over a forced
                        // uninstall, which wins over a forced update. success is read only when
                        // none of them applies. A missing key makes getInt throw, which ends
                        // parsing in the catch.
                        showPhotoVerificationFailed();
                    } else if (jsonObject.getInt("force_uninstall") == 1) {
                        showUpdateDialog(0);
                    } else if (jsonObject.getInt("force_update") == 1) {
                        showUpdateDialog(1);
                    } else if (jsonObject.getInt("success") == 1) {
                        // Update count my requests
                        requestCount = jsonObject.getInt("count_my_requests");
                        // Only the sent-requests count is kept in requestCount, because
                        // sendRequest and cancelRequest change it locally. The received count is
                        // just displayed.
                        myRequestsText.setText(getResources().getString(R.string.YourRequests) + " (" + requestCount + ")");
                        // Update count requested to me
                        reqToMeText.setText(getResources().getString(R.string.ReqToYou) + " (" + jsonObject.getString("count_requested_to_me") + ")");
                        // data is read as a string and parsed again, and each element is re-parsed
                        // from its string form. So data may be a nested array or a string holding
                        // one.
                        JSONArray profilesArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < profilesArray.length(); i++) {
                            JSONObject profileJson = new JSONObject(profilesArray.getString(i));
                            // Every key below is required. org.json getInt and getDouble also
                            // coerce numeric strings, but a missing key throws and ends the loop
                            // in the catch.
                            int fd_user_id = profileJson.getInt("fd_user_id");
                            String fd_name = profileJson.getString("fd_name");
                            String fd_email = profileJson.getString("fd_email");
                            String fd_gender = profileJson.getString("fd_gender");
                            String fd_dob = profileJson.getString("fd_dob");
                            String fd_height = profileJson.getString("fd_height");
                            String fd_mrg_status = profileJson.getString("fd_mrg_status");
                            Double fd_loc_longitude = profileJson.getDouble("fd_loc_longitude");
                            Double fd_loc_latitude = profileJson.getDouble("fd_loc_latitude");
                            String fd_loc = profileJson.getString("fd_loc");
                            String fd_mother_tongue = profileJson.getString("fd_mother_tongue");
                            String fd_food_pref = profileJson.getString("fd_food_pref");
                            String fd_profession = profileJson.getString("fd_profession");
                            String fd_monthly_income = profileJson.getString("fd_monthly_income");
                            String fd_drink = profileJson.getString("fd_drink");
                            String fd_smoke = profileJson.getString("fd_smoke");
                            String fd_purpose = profileJson.getString("fd_purpose");
                            String fd_fav_line = profileJson.getString("fd_fav_line");
                            String fd_dp1 = profileJson.getString("fd_dp1");
                            String fd_dp2 = profileJson.getString("fd_dp2");
                            String fd_dp3 = profileJson.getString("fd_dp3");
                            String fd_dp4 = profileJson.getString("fd_dp4");
                            String fd_firebase_uid = profileJson.getString("fd_firebase_uid");
                            String fd_fcm_token = profileJson.getString("fd_fcm_token");
                            String fd_acct_updated_at = profileJson.getString("fd_acct_updated_at");
                            String fd_status = profileJson.getString("fd_status");
                            int fd_requested_by = profileJson.getInt("fd_requested_by");
                            int fd_requested_to = profileJson.getInt("fd_requested_to");
                            String fd_physical_status = profileJson.getString("fd_physical_status");
                            String fd_religion = profileJson.getString("fd_religion");
                            String fd_caste = profileJson.getString("fd_caste");
                            String fd_sub_caste = profileJson.getString("fd_sub_caste");
                            String fd_gothram = profileJson.getString("fd_gothram");
                            String fd_star = profileJson.getString("fd_star");
                            String fd_suddha_jathakam = profileJson.getString("fd_suddha_jathakam");
                            String fd_dosham = profileJson.getString("fd_dosham");
                            String fd_family_status = profileJson.getString("fd_family_status");
                            String fd_family_type = profileJson.getString("fd_family_type");
                            String fd_family_values = profileJson.getString("fd_family_values");
                            // The current profileListMode is passed as the first argument, so each
                            // profile carries the mode it was loaded under.
                            UserProfile profile = new UserProfile(AppUtils.profileListMode, fd_user_id, fd_name, fd_email, fd_gender, fd_dob, fd_height, fd_mrg_status, fd_loc_longitude, fd_loc_latitude, fd_loc, fd_mother_tongue, fd_profession, fd_monthly_income, fd_food_pref, fd_drink, fd_smoke, fd_purpose, fd_fav_line, fd_dp1, fd_dp2, fd_dp3, fd_dp4, fd_firebase_uid, fd_fcm_token, fd_acct_updated_at, fd_requested_by, fd_requested_to, fd_status, fd_physical_status, fd_religion, fd_caste, fd_sub_caste, fd_gothram, fd_star, fd_suddha_jathakam, fd_dosham, fd_family_status, fd_family_type, fd_family_values);
                            profiles.add(profile);
                        }
                        profileAdapter.notifyDataSetChanged();
                        // Hides any quote left by an earlier empty result.
                        quoteText.setVisibility(View.GONE);
                    } else {
                        // Reached when success is not 1. In a sub-list the user is told nothing
                        // was found and is sent back through onBackPressed, which returns modes 1
                        // and 2 to 0 and reloads. On the home feed a wait dialog and a quote are
                        // shown instead.
                        if (AppUtils.profileListMode > 0) {
                            Toast.makeText(MainActivity.this.context, "Sorry, profile not found!", Toast.LENGTH_SHORT).show();
                            MainActivity.this.onBackPressed();
                        } else {
                            AppUtils.showAlertDialog(MainActivity.this.context, "Please be patient!", "People are joining, till then please wait.", "Okay", "#228B22");
                            showQuote();
                        }
                        // Toggle menu
                        toggleMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                AppUtils.showErrorSnackbar(MainActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_gender", AppUtils.getStringPref(context, "fd_gender", ""));
                // searchUserId stays "0" unless onCreate took a value from the launching intent.
                params.put("fd_search_user_id", searchUserId);
                return params;
            }
        };

        ImageCache.getInstance(MainActivity.this).addToRequestQueue(listRequest);
    }

    /**
     * Routes an action from ProfileAdapter for the item at position. The tap animation runs first
     * whenever an icon is given. Actions match ignoring case; an unknown action does nothing
     * beyond the animation.
     */
    private void handleAction(int position, String action, ImageView iconView) {
        if (iconView != null) {
            iconView.startAnimation(imageAnimation);
        }
        if (action.equalsIgnoreCase("HandleRequest")) {
            // A status shorter than 5 characters, such as "", means there is no request yet, so
            // one is sent. The later branches compare requestedBy with the profile's own user id.
            // Equal means that profile asked the current user; different means the current user
            // asked them.
            if (profiles.get(position).getStatus().length() < 5) {
                sendRequest(position);
                // Requested by that profile: accept it
            } else if (profiles.get(position).getStatus().equalsIgnoreCase("Requested") && profiles.get(position).getRequestedBy() == profiles.get(position).getUserId()) {
                // The other user asked and the request is still pending, so this tap accepts it.
                acceptRequest(position);
            } else if (profiles.get(position).getStatus().equalsIgnoreCase("Requested") && profiles.get(position).getRequestedBy() != profiles.get(position).getUserId()) {
                // The current user's own pending request: the snackbar offers to cancel it.
                Snackbar snackbar = Snackbar.make(mainLayout, "Waiting for " + profiles.get(position).getName() + "'s response.", Snackbar.LENGTH_LONG);
                snackbar.setAction("Cancel Request", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelRequest(position);
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            } else if (profiles.get(position).getStatus().equalsIgnoreCase("Accepted") && profiles.get(position).getRequestedBy() != profiles.get(position).getUserId()) {
                // Acceptance in either direction ends in the same chat snackbar; only the message
                // differs.
                showChatSnackbar(position, "Congratulations! " + profiles.get(position).getName() + " has accepted your interest.");
            } else if (profiles.get(position).getStatus().equalsIgnoreCase("Accepted") && profiles.get(position).getRequestedBy() == profiles.get(position).getUserId()) {
                showChatSnackbar(position, "You have accepted their interest.");
            } else {
                // Any other status value falls through to a generic error snackbar.
                AppUtils.showSnackbar(mainLayout, getResources().getString(R.string.somethingWentWrong));
            }
        } else if (action.equalsIgnoreCase("FilterOut")) {
            // Once a filter-out has succeeded, filterOut sets this flag and later taps skip the
            // dialog.
            if (AppUtils.getBooleanPref(context, "dont_show_filter_alert", false)) {
                filterOut(position);
            } else {
                // Initialize dialog
                View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                final AlertDialog dialog = builder.create();
                dialog.setView(dialogView);
                dialog.setCancelable(false);

                // Intialize view
                TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
                TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
                Button btnOkay = dialogView.findViewById(R.id.btn_okay);
                // Set texts
                btnOkay.setText("Okay");
                txtHead.setText("Remove this profile");
                // The dialog is not cancelable. Both buttons close it, and only OK filters the
                // profile out.
                txtMessage.setText(profiles.get(position).getName() + " will be removed from your timeline.");
                dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterOut(position);
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else if (action.equalsIgnoreCase("MoreNLess")) {
            // MoreNLess opens the full profile viewer, and OpenInteractions below only toggles the
            // menu.
            openProfileView(position);
        } else if (action.equalsIgnoreCase("OpenChat")) {
            openChat(position);
        } else if (action.equalsIgnoreCase("OpenInteractions")) {
            toggleMenu();
        } else if (action.equalsIgnoreCase("TopMenu")) {
            // iconView also serves as the popup's anchor here.
            showTopMenu(position, iconView);
        }
    }

    /**
     * Shown when loadProfiles receives valid_pic 0. The dialog ignores Back. OK clears the four
     * stored image preferences before opening PhotoUploadActivity, and Cancel just closes it. The
     * next load shows it again for as long as the server reports 0.
     */
    private void showPhotoVerificationFailed() {
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        // Intialize view
        TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
        TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
        txtHead.setBackgroundColor(getResources().getColor(R.color.DarkRed));
        Button btnOkay = dialogView.findViewById(R.id.btn_okay);
        // Set texts
        btnOkay.setText("Okay");
        txtHead.setText("Photo verification failed !");
        txtMessage.setText(getResources().getString(R.string.photoReUpload));
        dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear all 4 image preferences and then open photo upload
                AppUtils.setStringPref(context, "img1", null);
                AppUtils.setStringPref(context, "img2", null);
                AppUtils.setStringPref(context, "img3", null);
                AppUtils.setStringPref(context, "img4", null);
                startActivity(new Intent(context, PhotoUploadActivity.class));
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the chosen report reason for the profile at position. ReportItemListener calls this.
     * The list is left as it is. A "true" reply shows a thank-you dialog with the server message;
     * otherwise only the overlay is hidden.
     */
    final void reportUser(String report, final int position) {
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/report_user.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        AppUtils.showAlertDialog(context, "Thanks for letting us know", jsonObject.getString("message"), "Okay", "#228B22");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_owner", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                // Target and reason are both omitted when the list is empty, so the request then
                // carries only the owner id.
                if (profiles.size() > 0) {
                    params.put("fd_target", String.valueOf(profiles.get(position).getUserId()));
                    params.put("fd_reason", report);
                }
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    // position: Index to open the chat for that position
    private void openChat(final int position) {
        // A Firebase uid shorter than 5 characters, such as an empty one, blocks chatting, and no
        // request is sent.
        if (profiles.get(position).getFirebaseUid().length() < 5) {
            Snackbar.make(mainLayout, "Sorry, user not allowed chatting !", Snackbar.LENGTH_SHORT).show();
        } else {
            AppUtils.showProgress(progressLayout, MainActivity.this);
            // The server saves the pair as contacts first. ChatActivity opens only when that call
            // returns success 1.
            StringRequest openChat = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/save_contact.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AppUtils.hideProgress(progressLayout, MainActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Messages of 4 characters or fewer are not toasted, so an empty message
                        // stays silent.
                        if (jsonObject.getString("message").length() > 4) {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        if (jsonObject.getInt("success") == 1) {
                            String fd_dp = "";
                            // Picks the first of image1 to image4 whose value is longer than 5
                            // characters. If none is, ChatActivity gets an empty fd_dp1.
                            if (profiles.get(position).getImage1().length() > 5) {
                                fd_dp = profiles.get(position).getImage1();
                            } else if (profiles.get(position).getImage2().length() > 5) {
                                fd_dp = profiles.get(position).getImage2();
                            } else if (profiles.get(position).getImage3().length() > 5) {
                                fd_dp = profiles.get(position).getImage3();
                            } else if (profiles.get(position).getImage4().length() > 5) {
                                fd_dp = profiles.get(position).getImage4();
                            }
                            Intent intent = new Intent(context, ChatActivity.class);
                            // All extras are strings, including the numeric user id converted
                            // here.
                            intent.putExtra("fd_user_id", String.valueOf(profiles.get(position).getUserId()));
                            intent.putExtra("fd_name", profiles.get(position).getName());
                            intent.putExtra("fd_dp1", fd_dp);
                            intent.putExtra("fd_firebase_uid", profiles.get(position).getFirebaseUid());
                            intent.putExtra("fd_fcm_token", profiles.get(position).getFcmToken());
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.hideProgress(progressLayout, MainActivity.this);
                    // Unlike the other calls, errors here go to showErrorSnackbar, and only when
                    // the error has a message.
                    if (error.getMessage() != null) {
                        AppUtils.showErrorSnackbar(MainActivity.this, error);
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("fd_auth", "YOUR_FD_AUTH");
                    params.put("fd_owner_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                    params.put("fd_owner_fuid", FirebaseAuth.getInstance().getUid());
                    params.put("fd_contact_user_id", String.valueOf(profiles.get(position).getUserId()));
                    params.put("fd_contact_fuid", profiles.get(position).getFirebaseUid());
                    return params;
                }
            };
            ImageCache.getInstance(context).addToRequestQueue(openChat);
        }
    }

    // position: Index to send the request to that profile
    private void sendRequest(int position) {
        // Sends an interest request to the profile at position. On success (integer 1) it
        // increments requestCount and its label, pushes a "New request" notification and writes a
        // matching Firebase record. It then marks the item Requested with the current user as
        // requester.
        AppUtils.showProgress(progressLayout, MainActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/apps/swayamvaram/swayamvaram_api/v1.0/SendRequest.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown whatever the outcome; only success 1 changes
                    // local state.
                    AppUtils.showSnackbar(mainLayout, jsonObject.getString("message"));
                    if (jsonObject.getInt("success") == 1) {
                        // Increase requestCount by one
                        requestCount++;
                        myRequestsText.setText(getResources().getString(R.string.YourRequests) + " (" + requestCount + ")");
                        PushNotification notification = new PushNotification(profiles.get(position).getFcmToken(), "New request", AppUtils.getStringPref(context, "fd_name", "") + " sent you a request.", context, MainActivity.this, String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)), null, "MainActivity", null, null, null, null);
                        notification.send();
                        NotificationData notificationData = new NotificationData("New request", AppUtils.getStringPref(context, "fd_name", "") + " sent you a request.", "MainActivity", String.valueOf(profiles.get(position).getUserId()), String.valueOf(AppUtils.getIntPref(getApplicationContext(), "fd_user_id", 0)), "", new Date().getTime(), 0, FirebaseAuth.getInstance().getUid(), profiles.get(position).getFirebaseUid());
                        FirebaseDatabase.getInstance().getReference().child("notifications").push().setValue(notificationData).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
                        // Change request status to be pending
                        profiles.get(position).setStatus("Requested");
                        // requestedBy is set to the current user's id rather than the profile's,
                        // which makes handleAction route the next tap to the cancel-request
                        // snackbar.
                        profiles.get(position).setRequestedBy(AppUtils.getIntPref(context, "fd_user_id", 0));
                        // Update adapter
                        profileAdapter.notifyItemChanged(position);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, MainActivity.this);
                if (error.getMessage() != null) {
                    AppUtils.showAlertDialog(context, "Oops !", error.getMessage(), "Close", "#B22222");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_FD_AUTH");
                params.put("fd_requested_by", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_requested_to", String.valueOf(profiles.get(position).getUserId()));
                return params;
            }
        };
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Shows or hides menuLayout with a slide animation (translate_animation_top to open,
     * translate_animation_bottom to close) and flips menuOpen to match.
     */
    private void toggleMenu() {
        if (!menuOpen) {
            // Show menu
            menuLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_top);
            menuLayout.startAnimation(animation);
            menuOpen = true;
        } else {
            // hide menu
            menuLayout.setVisibility(View.GONE);
            Animation animationBottom = AnimationUtils.loadAnimation(this, R.anim.translate_animation_bottom);
            menuLayout.startAnimation(animationBottom);
            menuOpen = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back first closes the menu if it is open, then acts by mode. The home feed needs two presses
     * within 3000 ms: a press at 0 s shows the toast, a second at 2 s finishes, but one at 4 s
     * only shows the toast again. Modes 1 and 2 return to mode 0, re-enable swipe refresh and
     * reload. Modes 3 and 4 set mode 1 and let the framework go back. Any other mode is set to 1
     * without leaving.
     */
    @Override
    public void onBackPressed() {
        // Close menu if open
        if (menuOpen) {
            toggleMenu();
        }
        updateHeader();
        if (AppUtils.profileListMode == 0) {
            if (exitPending) {
                finish();
            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                exitPending = true;
                // new Handler() uses the current thread's looper, here the main thread, so the
                // reset runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
            }
        } else if (AppUtils.profileListMode == 1 || AppUtils.profileListMode == 2) {
            // Swipe refresh was disabled while a sub-list was shown, so it is turned back on
            // before the feed reloads.
            AppUtils.profileListMode = 0;
            swipeRefresh.setEnabled(true);
            loadProfiles();
        } else if (AppUtils.profileListMode == 3 || AppUtils.profileListMode == 4) {
            AppUtils.profileListMode = 1;
            exitPending = false;
            // Modes 3 and 4 defer to the framework's Back handling after the mode is set to 1.
            super.onBackPressed();
        } else {
            AppUtils.profileListMode = 1;
            exitPending = false;
        }
    }

    /**
     * Handles the menu entries and the back arrow. Every click toggles the menu first, so
     * ivMinimize, which has no branch of its own, only opens or closes it. The two request lists
     * switch mode and reload; the other entries start activities or the share chooser.
     */
    @Override
    public void onClick(View v) {
        Intent intentMenu;
        toggleMenu();
        if (v.getId() == R.id.tvInbox) {
            intentMenu = new Intent(context, ContactsActivity.class);
            startActivity(intentMenu);
        } else if (v.getId() == R.id.tvMyReq) {
            // Switching mode before loadProfiles matters, because loadProfiles reads the mode for
            // both the header and the endpoint.
            AppUtils.profileListMode = 1;
            loadProfiles();
        } else if (v.getId() == R.id.tvReqToMe) {
            AppUtils.profileListMode = 2;
            loadProfiles();
        } else if (v.getId() == R.id.tvNotifications) {
            intentMenu = new Intent(context, NotificationsActivity.class);
            startActivity(intentMenu);
        } else if (v.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvShareApp) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String shareMessage = "Check out the free " + getResources().getString(R.string.app_name) + " app. I found it the best among all matrimony apps.\n";
                shareMessage = shareMessage + "Download: " + getResources().getString(R.string.app_play_store_link);
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // The surrounding try logs a failure to build or start the share intent instead of
                // crashing.
                startActivity(Intent.createChooser(intent, "Share this App"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tvSettings) {
            intentMenu = new Intent(this, SettingsActivity.class);
            startActivity(intentMenu);
        }
    }

    /**
     * Sets up the screen in a fixed order: context and views first, then the adapter, and only
     * then loadProfiles. That order matters because loadProfiles calls
     * profileAdapter.notifyDataSetChanged and needs the adapter to exist. Alert messages are
     * checked last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Forces the light theme regardless of the system night-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = MainActivity.this;
        // Block screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        firebaseDatabase = FirebaseDatabase.getInstance();
        // The ad SDK initializes asynchronously, and the completion status is not inspected.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Subscribes the device to the "all" messaging topic on every launch.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        Bundle bundle = getIntent().getExtras();
        // Whenever the activity starts with extras, fd_participant_user_id becomes the search id.
        // Bundle.getString returns null if that key is absent.
        if (bundle != null) {
            searchUserId = bundle.getString("fd_participant_user_id");
        }
        viewPager = findViewById(R.id.viewPager);
        mainLayout = findViewById(R.id.rl_main);
        quoteText = findViewById(R.id.tvQuote);
        progressLayout = findViewById(R.id.rlProgressBar);
        menuLayout = findViewById(R.id.ll_menu);
        headerText = findViewById(R.id.tvMainHeader);
        backButton = findViewById(R.id.ivBack);
        swipeRefresh = findViewById(R.id.swipeRl);
        imageAnimation = AnimationUtils.loadAnimation(context, R.anim.imageview_animation);
        backButton.setOnClickListener(this);

        findViewById(R.id.ivMinimize).setOnClickListener(this);
        findViewById(R.id.tvInbox).setOnClickListener(this);
        myRequestsText = findViewById(R.id.tvMyReq);
        myRequestsText.setOnClickListener(this);
        reqToMeText = findViewById(R.id.tvReqToMe);
        reqToMeText.setOnClickListener(this);
        notificationsText = findViewById(R.id.tvNotifications);
        notificationsText.setOnClickListener(this);
        shareAppText = findViewById(R.id.tvShareApp);
        shareAppText.setOnClickListener(this);
        settingsText = findViewById(R.id.tvSettings);
        settingsText.setOnClickListener(this);

        slideUpIcon = findViewById(R.id.ivSlideUp);

        showCaseButton = findViewById(R.id.vButton);
        showCaseCard = findViewById(R.id.CShowCase);
        showCaseText = findViewById(R.id.tvShowCaseAnimation);

        // The custom transformer and vertical orientation make profiles page up and down.
        viewPager.setPageTransformer(new PageTransformer());
        // Vertical paging
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // On the home feed the header disappears once scrolling starts; loadProfiles makes
                // it visible again.
                if (AppUtils.profileListMode == 0) {
                    headerText.setVisibility(View.GONE);
                }
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // On every 10th page, show the interstitial ad if one is loaded
                if (position % 10 == 0) {
                    // Positions 0, 10, 20 and so on qualify, including 0. The content callback is
                    // attached after show() is called.
                    if (adInterstitial != null) {
                        // Show interstitial ad
                        adInterstitial.show(MainActivity.this);
                        adInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            // Nulling the field once the ad has shown means each loaded ad appears
                            // at most once. Later multiples of 10 skip the ad until a new one is
                            // assigned.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Show the ad only once
                                adInterstitial = null;
                            }
                        });
                    }
                }
                super.onPageSelected(position);
            }
        };

        // Adapter actions are forwarded to handleAction; the second callback has no body.
        profileAdapter = new ProfileAdapter(profiles, this, new ProfileAdapter.ProfileActionListener() {
            @Override
            public void onAction(int position, String action, ImageView iconView) {
                handleAction(position, action, iconView);
            }
        }, new ProfileAdapter.AdapterCallback() {
        }, this);

        viewPager.setAdapter(profileAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        loadProfiles();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads only on the home feed. In other modes it stops the spinner
                // and disables itself until Back returns to mode 0.
                if (AppUtils.profileListMode == 0) {
                    loadProfiles();
                } else {
                    // Avoid glitching issue
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        checkAlertMessages();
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
    protected void onResume() {
        super.onResume();
    }
}
