// Stand-in for Firebase Auth's FirebaseUser (not served here).
package com.google.firebase.auth;

import android.net.Uri;

/** The signed-in user; the email is never known here. */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
