/*
 * Signs in from the home screen by handing MainActivity a Facebook login result, then checks the
 * Firebase user, the stored user record and the user panel, and that clearing the Facebook token
 * signs out again. signInFromHome first asserts the panel shows its signed-out state, so every
 * test begins from a signed-out home before logging in.
 */
package com.prinenex.colombo.englishcommunityhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.FacebookLoginResult;
import com.google.firebase.auth.FirebaseAuth;
import com.prinenex.colombo.englishcommunityhub.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppFixture {

    private MainActivity signInFromHome() {
        MainActivity home = start(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_offline_RL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_online_RL).getVisibility());

        AccessToken token = facebookSession("fb-1", "Ada Lovelace");
        // The result goes through onActivityResult with Facebook's login request code, the path
        // the SDK's callback manager handles.
        home.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, FacebookLoginResult.of(token));
        idle();
        return home;
    }

    @Test
    public void facebookLoginSignsInWritesTheUserAndFillsThePanel() {
        writePost("fb-1", "Ada Lovelace", "Phrasal verbs", "Vocabulary");
        String key = read("posts").getChildren().iterator().next().getKey();
        // Gives the user's copy of the post a starCount of 3, which the panel must show as
        // reputation, next to a post count of 1.
        db.child("user-posts/fb-1/" + key + "/starCount").setValue(3);

        MainActivity home = signInFromHome();

        assertEquals("fb-1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are logged in!"));
        User user = read("users/fb-1").getValue(User.class);
        assertEquals("Ada Lovelace", user.username);
        assertEquals(View.GONE, home.findViewById(R.id.user_offline_RL).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_online_RL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_panel_progress_PB).getVisibility());
        assertEquals("Ada Lovelace", ((TextView) home.findViewById(R.id.user_panel_name_TV)).getText().toString());
        assertEquals("Reputation: 3", ((TextView) home.findViewById(R.id.user_panel_reputation_TV)).getText().toString());
        assertEquals("Posts: 1", ((TextView) home.findViewById(R.id.user_panel_posts_count_TV)).getText().toString());
    }

    @Test
    public void losingTheFacebookTokenSignsOut() {
        MainActivity home = signInFromHome();

        // Clearing the current token must sign out of Firebase too, with a toast and the offline
        // panel shown again.
        AccessToken.setCurrentAccessToken(null);
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("You signed out.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_offline_RL).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_online_RL).getVisibility());
    }
}
