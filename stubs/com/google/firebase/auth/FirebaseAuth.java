// Stand-in for Firebase Auth (not served here): signs in the user of Facebook's current session.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** One signed-in user (or none) per process; state listeners are called on the main thread. */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser user;

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    /**
     * Signs in the Facebook user whose current access token the credential holds: uid from the
     * token, name and photo from Facebook's current profile if any. Other tokens fail the task.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null || !token.getToken().equals(credential.token))
                throw new IllegalArgumentException("The credential is not the current Facebook session's");
            Profile profile = Profile.getCurrentProfile();
            String name = profile == null ? null : profile.getName();
            Uri photo = profile == null ? null : withoutToken(profile.getProfilePictureUri(200, 200));
            FirebaseUser signedIn = new FirebaseUser(token.getUserId(), name, photo);
            user = signedIn;
            notifyListeners();
            return Tasks.forResult(() -> signedIn);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** Facebook's picture address without its access_token parameter, as the app stores it in shared data. */
    private static Uri withoutToken(Uri uri) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames())
            if (!name.equals("access_token")) builder.appendQueryParameter(name, uri.getQueryParameter(name));
        return builder.build();
    }

    public void signOut() {
        user = null;
        notifyListeners();
    }

    /** The listener is called once after this returns, and on every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) post(listener);
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
