// Stand-in for Firebase Realtime Database's Transaction (not served here).
package com.google.firebase.database;

/** A read-modify-write of one location (see DatabaseReference.runTransaction). */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** What the handler decided to write. */
    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
