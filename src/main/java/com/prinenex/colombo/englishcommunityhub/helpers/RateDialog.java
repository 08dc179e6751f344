/*
 * Decides when to ask the user for a rating and handles the answer. showAfter first builds the
 * dialog, then either shows it at once in forceShow mode or counts the launch in shared
 * preferences and shows it only after three days, enough launches and while canShowRatingDialog is
 * true. The OK button leads to a second prompt: a rating below upperBound offers an email to the
 * developer, a higher one offers the store page. Title, text, star colour and bound should be set
 * before showAfter, because build and onClick read them at that point.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.prinenex.colombo.englishcommunityhub.R;

/**
 * Displays a rate dialog window.
 * <p/>
 * Usage:
 * <pre>
 * new RateDialog(context, activity, false).showAfter(launchCount);
 * </pre>
 */
public class RateDialog implements DialogInterface.OnClickListener {

    private static final String TAG = RateDialog.class.getSimpleName();

    private static final String DEFAULT_TITLE = "How would you rate your experience so far?";
    private static final String DEFAULT_TEXT = "This will help us improve the app so you can enjoy it even more.";

    private static final String DEFAULT_POSITIVE = "OK";
    private static final String DEFAULT_NEGATIVE = "NOT NOW";
    private static final String DEFAULT_NEVER = "NEVER";
    private static final String ON_POSITIVE_RATING = "Would you review the app on Google Play to let other users know what you love about it?";
    private static final String ON_NEGATIVE_RATING = "Would you like to tell the developer how this app could be improved? It would be greatly appreciated.";

    private static final String SP_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String SP_LAUNCH_COUNT = "first_launch_count";
    private static final String SP_DISABLED = "disabled";

    private static final int DAYS_UNTIL_PROMPT = 3;

    /**
     * Static gate shared by all instances; it starts false, and while it is false the counted path
     * in showAfter never shows the dialog, though forceShow bypasses it.
     */
    public static boolean canShowRatingDialog = false;

    private final Activity activity;
    private final Context context;
    private final SharedPreferences sharedPrefs;
    /**
     * When true, showAfter shows the dialog at once and neither reads nor updates the launch
     * count, first-launch date or disabled flag.
     */
    private boolean forceShow = false;
    private RatingBar ratingBar;
    /**
     * 0 means unset, and build then replaces it with the star_color resource, so setStarColor(0)
     * behaves as if no colour had been set.
     */
    private int starColor;
    private AlertDialog alertDialog;
    private String title = null;
    private String rateText = null;
    /**
     * Ratings strictly below this count as negative; with the default 4, a rating of 4 or 5 leads
     * to the store prompt and 3.5 or less to the email prompt.
     */
    private int upperBound = 4;

    public RateDialog (Context context, Activity activity, boolean forceShow) {
        this.activity = activity;
        this.context = context;
        this.forceShow = forceShow;
        // The file is named after the package, and disable() reopens the same file.
        sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private void build () {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // main_LL is passed only so the inflated root gets layout parameters; attachToRoot false
        // keeps the view out of that layout so the dialog can hold it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, (RelativeLayout) activity.findViewById(R.id.main_LL), false);

        String msgTitle = title == null ? DEFAULT_TITLE : title;
        String msgText = rateText == null ? DEFAULT_TEXT : rateText;

        TextView textContent = view.findViewById(R.id.text_content);
        textContent.setText(msgText);

        ratingBar = view.findViewById(R.id.ratingBar);

        // A colour set through setStarColor is kept; otherwise the resource colour is used.
        if (starColor == 0) starColor = ContextCompat.getColor(context, R.color.star_color);

        // The cast requires the rating bar's progress drawable to be a layer list with at least
        // three layers; layers 1 and 2 get the star colour and layer 0 keeps its own.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(1).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);

        // Because the dialog is not cancelable, back or an outside touch cannot close it, and one
        // of the three buttons, all routed to onClick, must be pressed.
        alertDialog = builder.setTitle(msgTitle)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(DEFAULT_NEGATIVE, this)
                .setPositiveButton(DEFAULT_POSITIVE, this)
                .setNeutralButton(DEFAULT_NEVER, this)
                .create();
    }

    /**
     * Sets the flag that showAfter checks; apply writes in the background, and nothing in this
     * class clears the flag again.
     */
    private void disable () {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_DISABLED, true);
        editor.apply();
    }

    /**
     * Tries the market: scheme first and, when no installed app handles it, opens the https store
     * page instead.
     */
    private void openMarket () {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Every part of the mailto URI goes through Uri.encode, so spaces and line breaks in the
     * subject and body stay intact; the body starts with the current rating, e.g. Rating: 2.5.
     */
    private void sendEmail () {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String subject = context.getResources().getString(R.string.app_name) + " v" + "1.2";
        intent.setData(Uri.parse("mailto:" + Uri.encode("developer@mail.example") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode("Rating: " + ratingBar.getRating() + "\n" + "Message:\n\n ")));
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Shows the dialog once the app has been launched at least the given number of times
     * and DAYS_UNTIL_PROMPT days have passed since the first launch
     *
     * @param launchesUntilPrompt minimum launch count
     */
    public void showAfter (int launchesUntilPrompt) {
        // Built on every call and before any check, so ratingBar and alertDialog exist for onClick
        // whichever path follows.
        build();

        if (forceShow) {
            alertDialog.show();
            return;
        }

        // Check if the dialog was disabled by the user
        if (sharedPrefs.getBoolean(SP_DISABLED, false)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Increment launch counter
        int launchCount = sharedPrefs.getInt(SP_LAUNCH_COUNT, 0);
        // The count is incremented before the comparison below, so with launchesUntilPrompt 5 the
        // fifth counted call is the first that can show the dialog.
        editor.putInt(SP_LAUNCH_COUNT, ++launchCount);

        // Get date of first launch
        Long launchDate = sharedPrefs.getLong(SP_FIRST_LAUNCH_DATE, 0);
        // 0 means no first launch is recorded, either on first use or after the reset below, so
        // the current time becomes the new start.
        if (launchDate == 0) {
            launchDate = System.currentTimeMillis();
            editor.putLong(SP_FIRST_LAUNCH_DATE, launchDate);
        }

        // Wait at least n days until showing the prompt
        long millisecondsToWait = DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L;
        if (System.currentTimeMillis() < launchDate + millisecondsToWait) {
            // The incremented count is still saved, so launches during the waiting period count
            // towards the threshold.
            editor.apply();
            return;
        }
        // Check if the app has been launched over n times
        if (launchCount >= launchesUntilPrompt && canShowRatingDialog) {
            alertDialog.show();

            // Reset variables
            editor.putInt(SP_LAUNCH_COUNT, 0);
            editor.putLong(SP_FIRST_LAUNCH_DATE, 0);
        }

        editor.apply();
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The float rating is compared with the int bound, so with bound 4 a rating of 3.5
                // is negative and 4.0 positive; either way the dialog is disabled once the
                // follow-up prompt has opened.
                if (ratingBar.getRating() < upperBound){
                    onNegativeReview();
                    disable();
                } else {
                    onPositiveReview();
                    disable();
                    alertDialog.hide();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                FireAnalytics.fireEventRating(
                        context, "not now", -1);

                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Only the count is reset, not the first-launch date, so the three-day wait has
                // already passed and the prompt returns after launchesUntilPrompt more launches.
                editor.putInt(SP_LAUNCH_COUNT, 0);
                editor.apply();
                alertDialog.hide();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                FireAnalytics.fireEventRating(
                        context, "never", -1);
                // Permanent opt-out: after this, every later showAfter returns early unless
                // forceShow is set.
                disable();
                alertDialog.hide();
                break;
        }
    }

    private void onNegativeReview(){
        //feedback
        AlertDialog negativeReviewDialog = new AlertDialog.Builder(context).create();
        negativeReviewDialog.setTitle("Share your thoughts");
        negativeReviewDialog.setMessage(ON_NEGATIVE_RATING);

        negativeReviewDialog.setButton(DialogInterface.BUTTON_POSITIVE, "GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                FireAnalytics.fireEventRating(
                        context, "emailing", (int) ratingBar.getRating());

                sendEmail();
                dialog.dismiss();
            }
        });

        negativeReviewDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO, THANKS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                FireAnalytics.fireEventRating(
                        context, "not emailing", (int) ratingBar.getRating());
                dialog.dismiss();
            }
        });
        negativeReviewDialog.show();
    }

    private void onPositiveReview(){
        // Google play review
        ratingBar.isIndicator();
        // Same shape as the negative follow-up, but GO opens the store listing instead of an
        // email.
        AlertDialog positiveReviewDialog = new AlertDialog.Builder(context).create();
        positiveReviewDialog.setTitle("Share your thoughts");
        positiveReviewDialog.setMessage(ON_POSITIVE_RATING);
        positiveReviewDialog.setButton(DialogInterface.BUTTON_POSITIVE, "GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                FireAnalytics.fireEventRating(
                        context, "google play", (int) ratingBar.getRating());

                openMarket();
                dialog.dismiss();
            }
        });

        positiveReviewDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO, THANKS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                FireAnalytics.fireEventRating(
                        context, "not google play", (int) ratingBar.getRating());
                dialog.dismiss();
            }
        });
        positiveReviewDialog.show();
    }

    /**
     * Sets the dialogs title
     *
     * @param title dialog title
     * @return this
     */
    public RateDialog setTitle (String title) {
        // Only stored here; build reads it during the next showAfter, and null there falls back to
        // DEFAULT_TITLE.
        this.title = title;
        return this;
    }

    /**
     * Sets the dialog text
     *
     * @param rateText dialog text
     * @return this
     */
    public RateDialog setRateText (String rateText) {
        this.rateText = rateText;
        return this;
    }

    /**
     * Sets the star color
     *
     * @param starColor color
     * @return this
     */
    public RateDialog setStarColor (int starColor) {

        this.starColor = starColor;
        return this;
    }

    /**
     * Sets the minimum rating that counts as a positive review
     *
     * @param upperBound minimum positive rating
     * @return this
     */
    public RateDialog setUpperBound (int upperBound) {

        // onClick reads the field directly, so the new bound applies from the next button press.
        this.upperBound = upperBound;
        return this;
    }
}
