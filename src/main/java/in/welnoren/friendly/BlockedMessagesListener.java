package in.welnoren.friendly;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import p6.a_2;

import messages.ChatMessage2;

class BlockedMessagesListener implements p6.h_2 {
    final BlockUserResponse blockUserResponse;

    BlockedMessagesListener(BlockUserResponse blockUserResponse) {
        this.blockUserResponse = blockUserResponse;
    }

    @Override
    public void a(a_2 error) {

    }

    @Override
    public void b(DataSnapshot snapshot) {
        for (DataSnapshot rootSnapshot : snapshot.c()) {
            for (DataSnapshot child : snapshot.c()) {
                ChatMessage2 message = child.h(ChatMessage2.class);
                if (message != null) {
                    if (blockUserResponse.position >= 0 && blockUserResponse.position < blockUserResponse.mainActivity.profiles.size()) {
                        if (message.getReceiver_fuid().equalsIgnoreCase(FirebaseAuth.getInstance().h()) &&
                                message.getSender_fuid().equalsIgnoreCase(blockUserResponse.mainActivity.profiles.get(blockUserResponse.position).getFirebaseUid()) ||
                                message.getReceiver_fuid().equalsIgnoreCase(blockUserResponse.mainActivity.profiles.get(blockUserResponse.position).getFirebaseUid()) &&
                                        message.getSender_fuid().equalsIgnoreCase(FirebaseAuth.getInstance().h())) {
                            // Mark only the matching notification as deleted
                            DatabaseReference deleteRef = child.f().y("is_deleted");
                            deleteRef.C(1);
                        }
                    }
                }
            }
        }
    }
}
