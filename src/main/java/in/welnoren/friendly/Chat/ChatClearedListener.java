package in.welnoren.friendly.Chat;

import app.matrimony.AppUtils;

import in.welnoren.friendly.R;

import p6.h_2;

// Marks the messages of the other side as deleted and reports the result
class ChatClearedListener implements h_2 {
    final  DeleteHistoryListener listener;

    ChatClearedListener(DeleteHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(p6.a_2 databaseError) {
        AppUtils.hideProgress(listener.contactsActivity.progressLayout, listener.contactsActivity);
    }

    @Override
    public void b(com.google.firebase.database.a_2 dataSnapshot) {
        dataSnapshot.e();
        for (com.google.firebase.database.a_2 ds : dataSnapshot.c()) {
            ds.f().y("is_deleted").C(1);
        }
        AppUtils.hideProgress(listener.contactsActivity.progressLayout, listener.contactsActivity);
        AppUtils.showSnackbar(listener.contactsActivity.contactLayout, "Chat history deleted for both");
        listener.messageView.setText(listener.contactsActivity.getResources()
                .getString(R.string.touch_here_to_start_messaging));
    }
}
