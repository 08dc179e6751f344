package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

import java.util.HashSet;

/**
 * Builds the result that Facebook's login screen hands back to the app's callback manager.
 */
public class FacebookLoginResult {

    public static Intent of(AccessToken token) {
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(token.getPermissions()), DefaultAudience.FRIENDS, "rerequest",
                token.getApplicationId(), "test-auth");
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
