/*
 * Static helpers that each build a Bundle of parameters and log one named Firebase Analytics
 * event, using FirebaseAnalytics.getInstance with the given context.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's events through Firebase Analytics.
 */
public class FireAnalytics {

    // Prevent instantiation
    private FireAnalytics(){}

    public static void sendAboutScreenEvents(Context context, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // Every about-screen action is logged under one event name and is told apart only by its
        // action parameter.
        FirebaseAnalytics.getInstance(context).logEvent("about_screen", bundle);
    }

    public static void sendSimpleEvent(Context context, String event, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // The caller chooses the event name, which must follow the Analytics naming rules:
        // letters, digits and underscores, starting with a letter.
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void firePostEvent(Context context, String userName, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putString("category", category);
        FirebaseAnalytics.getInstance(context).logEvent("new_post", bundle);
    }

    public static void fireEventRating(Context context, String action, int rating) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // The rating is stored as a number, not text, so reports can aggregate it.
        bundle.putInt("rating", rating);
        FirebaseAnalytics.getInstance(context).logEvent("rating", bundle);
    }
}
