// Stands in for Firebase Realtime Database's DatabaseError. The in-memory tree never fails a read,
// so nothing here makes one; a test may.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
