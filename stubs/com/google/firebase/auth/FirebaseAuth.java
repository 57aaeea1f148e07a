// Stands in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): signs in one user
// per process. A phone number always gives the same uid (28 characters, like Firebase's).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile String uid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's uid, null when signed out. */
    public String getUid() {
        return uid;
    }

    /** The signed-in user, null when signed out. */
    public FirebaseUser getCurrentUser() {
        String current = uid;
        return current == null ? null : new FirebaseUser(current);
    }

    /** Signs out. */
    public void signOut() {
        uid = null;
    }

    /** Signs in the uid of this number (spaces and dashes ignored) and completes with it. */
    public Task<String> signInWithPhoneNumber(String phoneNumber) {
        String number = phoneNumber.replaceAll("[^0-9+]", "");
        uid = UUID.nameUUIDFromBytes(("phone:" + number).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        return Tasks.forResult(uid);
    }

    /** For tests: signs in the given uid. */
    public static void signInAs(String uid) {
        FirebaseAuth.uid = uid;
    }
}
