// Stand-in for Firebase Auth's AuthCredential (not served here).
package com.google.firebase.auth;

/** A Facebook access token to sign in with. */
public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
