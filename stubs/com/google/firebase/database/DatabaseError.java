// Stand-in for Firebase Realtime Database's DatabaseError (not served here).
package com.google.firebase.database;

/** A failed database operation. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
