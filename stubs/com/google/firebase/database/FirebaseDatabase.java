// Stand-in for Firebase Realtime Database (not served here): an in-memory tree per process.
package com.google.firebase.database;

/** Entry point: the process has one database, whose root getReference() names. */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
