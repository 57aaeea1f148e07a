package in.welnoren.friendly;

import com.google.firebase.database.DataSnapshot;

import app.matrimony.AppUtils;

import p6.a_2;

class FcmTokenUpdateListener implements p6.h_2 {
    final MenuItemHandler menuItemHandler;

    FcmTokenUpdateListener(MenuItemHandler menuItemHandler) {
        this.menuItemHandler = menuItemHandler;
    }

    @Override
    public void a(a_2 error) {
        AppUtils.hideProgress(menuItemHandler.mainActivity.progressLayout, menuItemHandler.mainActivity);
    }

    @Override
    public void b(DataSnapshot snapshot) {
        snapshot.f().C(AppUtils.getStringPref(menuItemHandler.mainActivity.context, "fd_fcm_token", ""));
        AppUtils.showAlertDialog(menuItemHandler.mainActivity.context, "Updated", "Notifications for admin (new user registration, updation, etc) " +
                "will be sent to this device.", "Okay", "#228B22");
        AppUtils.hideProgress(menuItemHandler.mainActivity.progressLayout, menuItemHandler.mainActivity);
    }
}
