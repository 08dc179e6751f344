/*
 * Robolectric tests of MainActivity's home screen: the single card that offers an update, the
 * changelog or the Hangman app, plus the About screen, the rate dialog and the double back press
 * to exit. Remote config values are published by writing them to a temporary properties file,
 * naming it in a system property, then fetching and activating. After each test an empty file is
 * published, so no value carries over into the next test. The installed version saved through
 * Config decides which card appears, so each test starts home with the version it needs.
 */
package com.prinenex.colombo.englishcommunityhub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class HomeCardsTest extends AppFixture {

    /**
     * fetch(0) asks for fresh values however recently they were fetched, and idling lets fetch and
     * activate finish before the caller builds home.
     */
    private static void publish(String values) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), values.getBytes());
        System.setProperty("remote.config.file", file.getPath());
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        idle();
    }

    @After
    public void unpublish() throws Exception {
        publish("");
    }

    private static MainActivity home(int savedVersion) {
        // A version of 0 or less saves nothing, leaving the state of a first launch.
        if (savedVersion > 0) Config.with(org.robolectric.RuntimeEnvironment.getApplication()).setInstalledVersion(savedVersion);
        return start(MainActivity.class);
    }

    private static View card(MainActivity home, int id) {
        return home.findViewById(R.id.check_update_card_container).findViewById(id);
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) card(home, id)).getText().toString();
    }

    private static void assertStore(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void firstLaunchShowsNoCard() {
        MainActivity home = home(0);
        assertEquals(View.GONE, card(home, R.id.card_parent_CV).getVisibility());
    }

    @Test
    public void publishedVersionShowsUpdateCardOpeningOwnStorePage() throws Exception {
        // Publishing 9 while 8 is saved as installed marks an update as available and makes the
        // card offer the store page.
        publish("version_number=9");
        MainActivity home = home(8);

        assertTrue(Variables.updateAvailable);
        assertEquals(View.VISIBLE, card(home, R.id.card_parent_CV).getVisibility());
        assertEquals("Update available!", text(home, R.id.card_title_TV));
        card(home, R.id.card_parent_CV).performClick();
        assertStore(shadowOf(home).getNextStartedActivity(), home.getPackageName());
        // Clicking the card both opens the app's own store page and hides the card.
        assertEquals(View.GONE, card(home, R.id.card_parent_CV).getVisibility());
    }

    @Test
    public void changelogCardOpensTheChangelog() {
        MainActivity home = home(7);
        assertEquals("Your app is up to date!", text(home, R.id.card_title_TV));

        card(home, R.id.card_parent_CV).performClick();
        idle();

        // Opening the changelog saves 8 as the installed version, so a saved 7 gets this card only
        // until it is clicked.
        assertEquals(8, Config.with(home).getInstalledVersion());
        assertEquals(home.getString(R.string.changelog_text), message(latestDialog()));
        assertEquals(View.GONE, card(home, R.id.card_parent_CV).getVisibility());
    }

    @Test
    public void hangmanCardOpensItsStorePageAndIsNotOfferedAgain() {
        // With 8 saved and no update published, the card offers the Hangman app.
        MainActivity home = home(8);
        assertEquals(View.VISIBLE, card(home, R.id.card_parent_CV).getVisibility());
        assertEquals(View.VISIBLE, card(home, R.id.hangman_IV).getVisibility());

        card(home, R.id.card_parent_CV).performClick();

        assertStore(shadowOf(home).getNextStartedActivity(), "com.prinenex.hangmanmaster");
        assertFalse(Config.with(home).getShowHangmanButton());
        // After the click the Hangman flag is saved as off, so a fresh home with the same version
        // shows no card.
        assertEquals(View.GONE, card(home(8), R.id.card_parent_CV).getVisibility());
    }

    @Test
    public void closeHidesTheCardAndSavesItsChoice() {
        MainActivity home = home(7);
        // Closing the changelog card saves the version just as clicking it would, but opens
        // nothing.
        card(home, R.id.close_card_TV).performClick();
        assertEquals(View.GONE, card(home, R.id.card_parent_CV).getVisibility());
        assertEquals(8, Config.with(home).getInstalledVersion());
        assertNull(shadowOf(home).getNextStartedActivity());

        home = home(8);
        assertEquals(View.VISIBLE, card(home, R.id.hangman_IV).getVisibility());
        // Closing the Hangman card turns its flag off instead.
        card(home, R.id.close_card_TV).performClick();
        assertEquals(View.GONE, card(home, R.id.card_parent_CV).getVisibility());
        assertFalse(Config.with(home).getShowHangmanButton());
    }

    @Test
    public void installedHangmanGetsNoCard() {
        PackageInfo hangman = new PackageInfo();
        hangman.packageName = "com.prinenex.hangmanmaster";
        // Registering the Hangman package with the shadow package manager makes it count as
        // installed, and version 8 then shows no card at all.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hangman);
        assertEquals(View.GONE, card(home(8), R.id.card_parent_CV).getVisibility());
    }

    @Test
    public void aboutOpensFromHomeMenuAndItsLibrariesToggle() {
        MainActivity home = home(8);
        shadowOf(home).clickMenuItem(R.id.action_about);
        AboutActivity about = startNext(home, AboutActivity.class);
        View libraries = about.findViewById(R.id.libraries_RL);
        View content = about.findViewById(R.id.libraries_content_LL);
        TextView hint = about.findViewById(R.id.libraries_hint_TV);

        libraries.performClick();
        // Advancing the looper a second lets any delayed work of the toggle run before the
        // visibility, hint text and the arrow's 180-degree rotation are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("click to hide", hint.getText().toString());
        assertEquals(180f, about.findViewById(R.id.toggle_libraries_button_TV).getRotation(), 0f);

        TextView licence = ((ViewGroup) content).getChildAt(0).findViewById(R.id.display_licence_TV);
        ((Spanned) licence.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(licence);
        assertEquals(about.getString(R.string.apache_license), message(latestDialog()));

        libraries.performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("click to expand", hint.getText().toString());

        ((ViewGroup) about.findViewById(R.id.about_buttons_LL)).getChildAt(0).findViewById(R.id.about_button_CV).performClick();
        assertStore(shadowOf(about).getNextStartedActivity(), "com.example.hangmanmaster");
    }

    /**
     * Opens the rate dialog through showRatingDialog(true), checks it is showing, and sets the
     * star count the buttons will act on.
     */
    private static AlertDialog rate(MainActivity home, float stars) {
        home.showRatingDialog(true);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        return dialog;
    }

    @Test
    public void lowRatingOffersFeedbackEmailAndDisablesThePrompt() {
        MainActivity home = home(8);
        // Three stars then the positive button lead to a second dialog, whose positive button
        // starts a chooser around an ACTION_SENDTO intent.
        press(rate(home, 3), DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getBoolean("disabled", false));
    }

    @Test
    public void ratingButtonsStoreWhatRateDialogSays() {
        MainActivity home = home(8);
        SharedPreferences prefs = home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE);
        // The first start of home counted one launch and recorded a launch date.
        assertEquals(1, prefs.getInt("first_launch_count", 0));
        assertTrue(prefs.getLong("first_launch_date", 0) > 0);

        // Negative at two stars resets the launch count to 0 and leaves the prompt enabled.
        press(rate(home, 2), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getInt("first_launch_count", -1));
        assertFalse(prefs.getBoolean("disabled", false));

        // Four stars then positive twice open the app's store page and disable the prompt, where
        // three stars led to mail instead.
        press(rate(home, 4), DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertStore(shadowOf(home).getNextStartedActivity(), home.getPackageName());
        assertTrue(prefs.getBoolean("disabled", false));

        // Enables the prompt again, so the next step shows that the neutral button alone disables
        // it.
        prefs.edit().putBoolean("disabled", false).commit();
        press(rate(home, 0), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("disabled", false));
    }

    @Test
    public void backOnceWarnsTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity home = home(8);
        // The first press only warns; the sleep then pushes the next press past the two seconds,
        // so it warns again instead of exiting.
        home.onBackPressed();
        assertEquals("Tap back again to exit.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the real clock
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A third press comes right after the second warning, within the window, so home finishes;
        // leaving this way also saves the Hangman flag as off.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(Config.with(home).getShowHangmanButton());
    }
}
