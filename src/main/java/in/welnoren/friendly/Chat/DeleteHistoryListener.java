package in.welnoren.friendly.Chat;

import android.widget.TextView;

import app.matrimony.AppUtils;

import p6.h_2;

// Marks the messages of one side of the chat as deleted, then clears the other side
class DeleteHistoryListener implements h_2 {
    final  ContactsActivity contactsActivity;
    final String chatId;
    final TextView messageView;

    DeleteHistoryListener(ContactsActivity activity, String chatId, TextView view) {
        this.contactsActivity = activity;
        this.chatId = chatId;
        this.messageView = view;
    }

    @Override
    public void a(p6.a_2 databaseError) {
        AppUtils.hideProgress(contactsActivity.progressLayout, contactsActivity);
    }

    @Override
    public void b(com.google.firebase.database.a_2 dataSnapshot) {
        dataSnapshot.e();
        for (com.google.firebase.database.a_2 ds : dataSnapshot.c()) {
            ds.f().y("is_deleted").C(1);
        }
        contactsActivity.database
                .e()
                .y("chats")
                .y(chatId)
                .y("messages")
                .b(new ChatClearedListener(this));
    }
}
