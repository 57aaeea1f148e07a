/*
 * Finishes clearing a chat history. It reads the second chat path's messages once and sets
 * is_deleted to 1 on each one. It then hides the progress overlay, confirms with a snackbar and
 * resets the row's last-message text. It reaches the activity and that text view through the
 * DeleteHistoryListener that created it.
 */
package in.welnoren.friendly.Chat;

import app.matrimony.AppUtils;

import in.welnoren.friendly.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Marks the messages of the other side as deleted and reports the result
class ChatClearedListener implements ValueEventListener {
    final  DeleteHistoryListener listener;

    ChatClearedListener(DeleteHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        AppUtils.hideProgress(listener.contactsActivity.progressLayout, listener.contactsActivity);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
            messageSnapshot.getRef().child("is_deleted").setValue(1);
        }
        AppUtils.hideProgress(listener.contactsActivity.progressLayout, listener.contactsActivity);
        AppUtils.showSnackbar(listener.contactsActivity.contactLayout, "Chat history deleted for both");
        // The row goes back to the placeholder text that ContactsAdapter shows before any message
        // arrives.
        listener.messageView.setText(listener.contactsActivity.getResources()
                .getString(R.string.touch_here_to_start_messaging));
    }
}
