/*
 * Carries out the middle step of clearing a chat history. On a single read of the own-first
 * messages it sets is_deleted to 1 on each message. It then starts a single read of the path in
 * chatId, handled by ChatClearedListener. The activity and the row's text view are kept for that
 * next step.
 */
package in.welnoren.friendly.Chat;

import android.widget.TextView;

import app.matrimony.AppUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Marks the messages of one side of the chat as deleted, then clears the other side
class DeleteHistoryListener implements ValueEventListener {
    final  ContactsActivity contactsActivity;
    final String chatId;
    final TextView messageView;

    DeleteHistoryListener(ContactsActivity contactsActivity, String chatId, TextView messageView) {
        this.contactsActivity = contactsActivity;
        this.chatId = chatId;
        this.messageView = messageView;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // On cancellation only the overlay is hidden. No message is shown, and the path in chatId
        // is not read.
        AppUtils.hideProgress(contactsActivity.progressLayout, contactsActivity);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
            messageSnapshot.getRef().child("is_deleted").setValue(1);
        }
        contactsActivity.database
                .getReference()
                .child("chats")
                .child(chatId)
                .child("messages")
                .addListenerForSingleValueEvent(new ChatClearedListener(this));
    }
}
