/*
 * Makes this device the target of admin notifications. After a single read of
 * app_alert_msgs/o_devp_fcm_token, it overwrites that node with the FCM token saved in
 * preferences, confirms with a dialog and hides the progress overlay that MenuItemHandler showed.
 */
package in.welnoren.friendly;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import app.matrimony.AppUtils;

import com.google.firebase.database.DatabaseError;

class FcmTokenUpdateListener implements ValueEventListener {
    final MenuItemHandler menuItemHandler;

    FcmTokenUpdateListener(MenuItemHandler menuItemHandler) {
        this.menuItemHandler = menuItemHandler;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Only the overlay is hidden, so a failed read leaves the stored token as it was and shows
        // no message.
        AppUtils.hideProgress(menuItemHandler.mainActivity.progressLayout, menuItemHandler.mainActivity);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The snapshot's value is ignored and only its reference is used as the write target. If
        // the fd_fcm_token preference is unset, an empty string is written.
        snapshot.getRef().setValue(AppUtils.getStringPref(menuItemHandler.mainActivity.context, "fd_fcm_token", ""));
        AppUtils.showAlertDialog(menuItemHandler.mainActivity.context, "Updated", "Notifications for admin (new user registration, updation, etc) " +
                "will be sent to this device.", "Okay", "#228B22");
        AppUtils.hideProgress(menuItemHandler.mainActivity.progressLayout, menuItemHandler.mainActivity);
    }
}
