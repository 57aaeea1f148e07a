/*
 * Flags Firebase notifications exchanged between the current user and a profile that was just
 * blocked. BlockUserResponse creates it before removing that profile from the activity list and
 * registers it for a single read of notifications whose receiver_fuid is the current uid.
 * onDataChange then sets is_deleted to 1 on each matching child instead of removing the node. A
 * cancelled read does nothing.
 */
package in.welnoren.friendly;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;

import model.NotificationData;
import models.UserProfile;

class BlockedMessagesListener implements ValueEventListener {
    final BlockUserResponse blockUserResponse;
    // The profiles as they were when blocking, before the blocked one is removed from the list
    final ArrayList<UserProfile> profiles;

    BlockedMessagesListener(BlockUserResponse blockUserResponse) {
        this.blockUserResponse = blockUserResponse;
        // The new ArrayList is a separate list, so blockUserResponse.position keeps indexing the
        // blocked profile after the activity list drops it.
        profiles = new ArrayList<>(blockUserResponse.mainActivity.profiles);
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot rootSnapshot : snapshot.getChildren()) {
            for (DataSnapshot child : snapshot.getChildren()) {
                NotificationData message = child.getValue(NotificationData.class);
                if (message != null) {
                    // A position outside the copied list skips the match, so an index of -1 or one
                    // past the end writes nothing.
                    if (blockUserResponse.position >= 0 && blockUserResponse.position < profiles.size()) {
                        // && binds tighter than ||, so this reads as (receiver is me and sender is
                        // the blocked uid) or (receiver is the blocked uid and sender is me). All
                        // uid comparisons ignore case.
                        if (message.getReceiver_fuid().equalsIgnoreCase(FirebaseAuth.getInstance().getUid()) &&
                                message.getSender_fuid().equalsIgnoreCase(profiles.get(blockUserResponse.position).getFirebaseUid()) ||
                                message.getReceiver_fuid().equalsIgnoreCase(profiles.get(blockUserResponse.position).getFirebaseUid()) &&
                                        message.getSender_fuid().equalsIgnoreCase(FirebaseAuth.getInstance().getUid())) {
                            // Mark only the matching notification as deleted
                            DatabaseReference deleteRef = child.getRef().child("is_deleted");
                            deleteRef.setValue(1);
                        }
                    }
                }
            }
        }
    }
}
