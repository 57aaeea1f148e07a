// Stands in for Firebase Authentication's FirebaseUser: the signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** The uid. */
    public String getUid() {
        return uid;
    }
}
