/*
 * Base class for the Robolectric tests: before each test it starts Facebook's init provider,
 * clears the Facebook token and profile, signs out of Firebase, wipes the whole database and
 * resets the static Variables fields, so no test sees another's state. Helpers then build state
 * the way the app would: a Facebook session, a Firebase sign-in with its users/ record, and posts
 * written through FirebaseHelper. Database writes and listeners complete on the main looper, so
 * each helper ends by idling it. read() relies on that to return a filled snapshot, and
 * startNext() launches the intent an activity has just fired.
 */
package com.prinenex.colombo.englishcommunityhub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.helpers.FirebaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts each test as the host does (Facebook's provider started), signed out, with an empty
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    /**
     * Points at the production child, where helpers write and read; it is set afresh in each setUp
     * after the root has been cleared.
     */
    protected DatabaseReference db;

    @Before
    public void setUpApp() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FirebaseAuth.getInstance().signOut();
        // Clears the root, not just production, so data left under any path by an earlier test is
        // gone before the reference below is taken.
        FirebaseDatabase.getInstance().getReference().removeValue();
        db = FirebaseDatabase.getInstance().getReference().child("production");
        Variables.currentUserName = null;
        Variables.currentUserReputation = 0;
        Variables.currentPostsCount = 0;
        Variables.currentCategory = null;
        Variables.updateAvailable = false;
        Variables.testingHangManCard = false;
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The Facebook session that Facebook's login leaves: a current token and profile.
     */
    protected static AccessToken facebookSession(String userId, String name) {
        // The token lists the email and public_profile permissions, and its string is built from
        // the user id, so each id gives a distinct credential.
        AccessToken token = new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, name, null, null, name, null));
        return token;
    }

    /**
     * Signs in through Facebook and Firebase as MainActivity does, with the users/ record written.
     */
    protected void signIn(String userId, String name) {
        AccessToken token = facebookSession(userId, name);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        Variables.currentUserName = name;
        db.child("users").child(userId).setValue(new com.prinenex.colombo.englishcommunityhub.models.User(name, null, null));
        idle();
    }

    /**
     * As signIn, but Facebook's profile is not loaded, so the Firebase user has no photo.
     */
    protected void signInWithoutPhoto(String userId, String name) {
        AccessToken token = facebookSession(userId, name);
        // Clears the profile that facebookSession just set, so the sign-in below runs without one;
        // unlike signIn, this leaves Variables.currentUserName as setUp left it.
        Profile.setCurrentProfile(null);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        // Idles between the sign-in and the users/ write, so the sign-in finishes first.
        idle();
        db.child("users").child(userId).setValue(new com.prinenex.colombo.englishcommunityhub.models.User(name, null, null));
        idle();
    }

    /**
     * A finger held on the view past the long-press timeout, then lifted.
     */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper one second lets the long-press timeout fire while the finger is
        // still down; the UP event reuses the same down time, so both events belong to one
        // gesture.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected void writePost(String uid, String author, String title, String category) {
        new FirebaseHelper().writeNewPost(uid, "", author, title, "A useful page about " + title,
                "https://" + title.toLowerCase().replace(' ', '-') + ".example", category);
        idle();
    }

    /**
     * The value stored at a path under production, read as the app reads it.
     */
    protected DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back its snapshot; it stays null if
        // the read is cancelled or has not completed by the time idle() returns.
        final DataSnapshot[] result = new DataSnapshot[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) { result[0] = dataSnapshot; }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
        idle();
        return result[0];
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), activityClass), activityClass);
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the activity that the given one last asked for.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test if the activity asked for a different class, and throws if it started
        // none.
        org.junit.Assert.assertEquals(activityClass.getName(), next.getComponent().getClassName());
        return start(next, activityClass);
    }
}
