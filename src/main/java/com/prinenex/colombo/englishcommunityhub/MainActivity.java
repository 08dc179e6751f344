/*
 * Runs the main screen: it loads the pro flag, sets up the toolbar, connects Facebook login to
 * Firebase authentication, starts remote config and the update card, and offers the rating dialog.
 * A Facebook login result reaches onActivityResult and is passed to the callback manager. Its
 * access token is then exchanged for a Firebase credential. Firebase reports the signed-in user to
 * the auth state listener, which stores the name and photo in Variables, writes the user record
 * and redraws the user panel through updateUI. initFacebookAuth must run in onCreate, because
 * onStart, onStop and onDestroy use the objects it creates.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.prinenex.colombo.englishcommunityhub.fragments.CheckUpdateCardFragment;
import com.prinenex.colombo.englishcommunityhub.helpers.FireRemoteConfig;
import com.prinenex.colombo.englishcommunityhub.helpers.FirebaseHelper;

public class MainActivity extends BaseActivity {
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private final static int TIME_INTERVAL = 2000;

    private static final String TAG = MainActivity.class.getSimpleName();

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private AccessTokenTracker mFacebookAccessTokenTracker;
    CallbackManager mCallbackManager;
    private LoginButton mFacebookLoginButton;
    ProgressBar mProgressPB;
    /**
     * Time in milliseconds of the previous back press; it starts at 0, so the first press only
     * shows the hint.
     */
    private long mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mProgressPB = findViewById(R.id.user_panel_progress_PB);
        Variables.isPro = Config.with(this).isProUser();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAuth = FirebaseAuth.getInstance();
        // Runs before onStart so that mAuthListener exists when onStart registers it.
        initFacebookAuth();
        FireRemoteConfig.initFirebaseConfig();
        initCheckUpdateCard();
        showRatingDialog(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Variables.showLogs) {
            Log.d(TAG, "lifecycle - .onDestroy()");
        }
        Config.with(this).setInstalledVersion(8);
        // The tracker is created in initFacebookAuth, so this relies on onCreate having run.
        mFacebookAccessTokenTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the login button's registered callback receive the Facebook
        // login outcome.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // The screen exits only if this press falls within TIME_INTERVAL of the last one. For
        // example, presses at 10000 and 11500 ms give 10000 + 2000 > 11500, so the screen exits; a
        // second press at 12500 would only show the hint again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            CheckUpdateCardFragment.autoDismissCards(this);
            super.onBackPressed();
        } else
            Toast.makeText(this, "Tap back again to exit.", Toast.LENGTH_SHORT).show();
        // Each press restarts the window, so a late second press becomes the new first press.
        mBackPressed = System.currentTimeMillis();
    }

    public void initFacebookAuth(){
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // The listener fires on registration and after each sign-in or sign-out, so it
                // also restores the panel for a user who is already signed in.
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Variables.currentUserName = user.getDisplayName();
                    Uri photoUri = user.getPhotoUrl();

                    if (photoUri != null)
                        Variables.currentUserPhotoUrl = photoUri.toString();

                    new FirebaseHelper().writeNewUser(MainActivity.this,
                                                        user.getUid(),
                                                        user.getDisplayName(),
                                                        user.getEmail(),
                                                        photoUri != null ? photoUri.toString() : null);
                    // A signed-in user is drawn with false and a signed-out state with true, which
                    // controls the online panel and the progress bar in updateUI.
                    updateUI(false);
                } else updateUI(true);
            }
        };

        mCallbackManager = CallbackManager.Factory.create();

        mFacebookLoginButton = findViewById(R.id.button_facebook_login);
        // Only email and public profile access are requested from Facebook.
        mFacebookLoginButton.setReadPermissions("email", "public_profile");
        mFacebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only success continues into Firebase sign-in; cancel and error are ignored
                // silently.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }
            @Override
            public void onCancel() { }
            @Override
            public void onError(FacebookException exception) { }
        });

        mFacebookAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken accessToken) {
                // The old token is ignored; only the new state matters.
                onFacebookAccessTokenChange(accessToken);
            }
        };
    }

    private void handleFacebookAccessToken(final AccessToken token) {
        // Wraps the Facebook token string as a Firebase credential; the resulting user change
        // reaches mAuthListener, not this callback.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this,
                                    "You are logged in!\n\nPlease be kind to everyone, don't write offensive comments, and above all: don't write personal information.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void onFacebookAccessTokenChange(AccessToken token) {
        // A missing current token means the user logged out of Facebook, so Firebase is signed out
        // to match, which in turn makes the listener redraw the panel as offline.
        if (!isLoggedIn()) {
            FirebaseAuth.getInstance().signOut();
            Toast.makeText(this, "You signed out.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether a Facebook access token is currently present.
     */
    private boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop, so the panel is only updated while the screen is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    public void updateUI(boolean showProgressBar) {
        ImageView photo_imageView  = findViewById(R.id.user_panel_photo_IV);
        TextView name_textView     = findViewById(R.id.user_panel_name_TV);
        TextView reputation_textView = findViewById(R.id.user_panel_reputation_TV);
        TextView posts_count_textView = findViewById(R.id.user_panel_posts_count_TV);
        RelativeLayout user_online_RL  = findViewById(R.id.user_online_RL);
        RelativeLayout user_offline_RL  = findViewById(R.id.user_offline_RL);

        // The online branch fills the panel from the values in Variables that the auth listener
        // and other code store.
        if (userAuthenticated(false)) {
            user_offline_RL.setVisibility(View.GONE);
            // The online panel is made visible here only when the flag is true; otherwise its
            // visibility is left as it is.
            if (showProgressBar) user_online_RL.setVisibility(View.VISIBLE);
            setUserPhoto(photo_imageView, Variables.currentUserPhotoUrl, getUid());
            reputation_textView.setText("Reputation: " + Variables.currentUserReputation);
            posts_count_textView.setText("Posts: " + Variables.currentPostsCount);
            name_textView.setText(Variables.currentUserName);

        } else {
            user_offline_RL.setVisibility(View.VISIBLE);
            user_online_RL.setVisibility(View.GONE); }

        // The progress bar is hidden only when the flag is true, and the null check guards calls
        // made before onCreate has set it.
        if (showProgressBar && mProgressPB != null) mProgressPB.setVisibility(View.GONE);
    }
}
