// Stands in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a fresh key that sorts after the ones made before. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.newKey());
    }

    /** Writes a value, or an object as the tree of its fields (null removes); done when it returns. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.set(path, FirebaseDatabase.toTree(FirebaseDatabase.GSON.toJsonTree(value)));
        return Tasks.forResult(null);
    }
}
