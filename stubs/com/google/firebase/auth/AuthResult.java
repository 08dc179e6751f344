// Stand-in for Firebase Auth's AuthResult (not served here).
package com.google.firebase.auth;

/** The outcome of a sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
