package com.prinenex.colombo.englishcommunityhub.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.Config;
import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.Variables;
import com.prinenex.colombo.englishcommunityhub.helpers.FireAnalytics;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.TiagoUtils;

import hari.bounceview.BounceView;

/**
 * Card fragment to display context based functions to the user.
 * Can display an install button for another App, a button to show the changelog
 * and a button to be dismissed.
 * */

public class CheckUpdateCardFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = CheckUpdateCardFragment.class.getSimpleName();

    /* This value stands for the state of the Card Fragment,
    * starting with 0 as dismissed, in which case the Card will NOT be displayed. */
    private static final int STATE_DISMISSED = 0; // card hidden.
    private static final int STATE_FIRST_LAUNCH = 1; // saved version == 0.
    private static final int STATE_CHECKING = 2; // fetching version
    private static final int STATE_UPDATE = 3; // remote version > current version.
    private static final int STATE_CHANGELOG = 4; // saved version < current version.
    private static final int STATE_HANGMAN = 5; // hangman app isn't installed.

    private static final int STATE_BUY_PRO = 6;
    private static final int STATE_WATCH_AD = 7;
    private static final int STATE_ONE_TIME_OFFER = 9;

    /**
     * Static, so the state is shared by every instance, outlives view recreation, and can be read
     * by autoDismissCards() without an instance. It starts as dismissed.
     */
    private static int checkUpdateCardState = STATE_DISMISSED;
    public static boolean isFetchingNow;

    private CardView cardParentCV;
    private RelativeLayout buttonsLayoutRL;
    private TextView checkUpdateTitleTV;
    private TextView checkUpdateMessageTV;
    private TextView closeCardTV;
    private RelativeLayout cardContentRL;
    private ImageView signIV;
    private ImageView hangmanIV;
    static boolean handlerWasTriggered;

    public CheckUpdateCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_check_update_card,
                container, false);

        // Find Views:
        cardContentRL = rootView.findViewById(R.id.card_content_RL);
        closeCardTV = rootView.findViewById(R.id.close_card_TV);

        // Parent CardView Layout:
        cardParentCV = rootView.findViewById(R.id.card_parent_CV);
        signIV = rootView.findViewById(R.id.card_icon_IV); // check or download icon
        hangmanIV =  rootView.findViewById(R.id.hangman_IV);
        checkUpdateTitleTV = rootView.findViewById(R.id.card_title_TV);
        checkUpdateMessageTV = rootView.findViewById(R.id.card_text_TV);

        cardParentCV.setOnClickListener(this);
        closeCardTV.setOnClickListener(this);
        BounceView.addAnimTo(cardParentCV);
        BounceView.addAnimTo(closeCardTV);

        // On first launch no card is shown and nothing is fetched; otherwise the card's state
        // changes when the remote config fetch completes.
        displayCardInformation();

        return rootView;
    }


    /* Initializes the card: on first launch the UI is refreshed directly,
     * otherwise the remote config is fetched first.
     * */
    private void displayCardInformation() {

        // A user with no saved version gets no card on this launch, and the fetch is skipped.
        if(isItFirstLaunch()) {
            checkUpdateCardState = STATE_FIRST_LAUNCH;
            if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard.displayCardInformation() : is first launch, call updateUi()");
            updateUi();

        } else {
            if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard.displayCardInformation() : is NOT first launch, call fetchConfig()");

            fetchConfig();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_parent_CV:
                // The action depends on the state at tap time. In any other state the tap only
                // hides the card. Hiding does not reset checkUpdateCardState, so a later refresh
                // can show the card again.
                switch(checkUpdateCardState) {
                    case STATE_UPDATE:
                        TiagoUtils.with(getContext()).goToGooglePlay(getContext().getPackageName());
                        FireAnalytics.sendSimpleEvent(getContext(), "card_update_click", "downloaded");
                        break;
                    case STATE_CHANGELOG:
                        // Saving version 8 makes isItANewVersion() return false, so the changelog
                        // card is not offered again. The hosting activity must be a BaseActivity
                        // or the cast below throws a ClassCastException.
                        Config.with(getContext()).setInstalledVersion(8);
                        FireAnalytics.sendSimpleEvent(getContext(), "card_changelog_click", "downloaded");
                        ((BaseActivity)getActivity()).openChangelogActivity();
                        break;
                    case STATE_HANGMAN:
                        TiagoUtils.with(getContext()).goToGooglePlay("com.prinenex.hangmanmaster");
                        // With the flag off, isHangmanNotInstalled() stays false from now on
                        // unless testingHangManCard is set.
                        Config.with(getContext()).setShowHangmanButton(false);
                        FireAnalytics.sendSimpleEvent(getContext(), "card_hangman_click", "downloaded");
                        break;
                }
                cardParentCV.setVisibility(View.GONE);
                break;
            case R.id.close_card_TV:
                // For changelog and hangman, closing saves the same flags as tapping, but it opens
                // nothing.
                switch(checkUpdateCardState) {
                    case STATE_UPDATE:
                        FireAnalytics.sendSimpleEvent(getContext(), "card_update_closed", "closed");
                        break;
                    case STATE_CHANGELOG:
                        Config.with(getContext()).setInstalledVersion(8);
                        FireAnalytics.sendSimpleEvent(getContext(), "card_changelog_closed", "closed");
                        break;
                    case STATE_HANGMAN:
                        Config.with(getContext()).setShowHangmanButton(false);
                        FireAnalytics.sendSimpleEvent(getContext(), "card_hangman_closed", "closed");
                        Variables.testingHangManCard = false; // use for testing
                        break;
                    case STATE_ONE_TIME_OFFER:
                        FireAnalytics.sendSimpleEvent(getContext(), "card_offer_closed", "closed");
                        break;
                }
                cardParentCV.setVisibility(View.GONE);
                break;
        }
    }

    //  FIREBASE REMOTE CONFIG

    private void fetchConfig() {
        if(Variables.showLogs) Log.d(TAG, "cheguei mFirebaseRemoteConfig.fetch - start");

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // fetch() takes the interval in seconds: within an hour of the last fetch, no new network
        // fetch is made.
        final long cacheExpiration = 3600; // minimum fetch interval

        // This listener runs on success and on failure alike. After a failure, the last activated
        // value is read, or 0 when the key has none.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                if(Variables.showLogs) Log.d(TAG, "cheguei mFirebaseRemoteConfig.fetch - Fetch Succeeded");
                // After config data is successfully fetched, it must be activated before newly fetched
                // values are returned.
                mFirebaseRemoteConfig.activate();
            } else {
                if(Variables.showLogs) Log.d(TAG, "cheguei mFirebaseRemoteConfig.fetch - Fetch Failed");
            }

            // 8 is this build's version code. A remote value of 9 or more shows the update card. A
            // value of 8, a lower one, or a missing key (0) falls through to the changelog and
            // hangman checks.
            long versionNumber = mFirebaseRemoteConfig.getLong("version_number");

            // allow user to update:
            if(versionNumber > 8L) {
                checkUpdateCardState = STATE_UPDATE; // NEW VERSION
                updateUi();
            } else {
                onUpdateDoesNotExist();
            }
        });
    }

    private void onUpdateDoesNotExist() {
        // The fetch callback can arrive after the fragment is detached, when getContext() returns
        // null. If neither check below matches, the card is dismissed.
        if(!isAdded())return;

        // A pending changelog takes priority over the hangman offer.
        if(isItANewVersion()) checkUpdateCardState = STATE_CHANGELOG; // NEW CHANGELOG
        else if(isHangmanNotInstalled())
            checkUpdateCardState = STATE_HANGMAN;
        else checkUpdateCardState = STATE_DISMISSED;
        updateUi();
    }

    /* Check if the User is a new or old user,
     * 0 = new user (no installed version saved yet). */
    private boolean isItFirstLaunch() {
        // will be 0 if it doesn't exist:
        int lastVersion = Config.with(getContext()).getInstalledVersion();

        if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard.isItFirstLaunch() lastVersion "+lastVersion);
        if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard.isItFirstLaunch() BuildConfig.VERSION_CODE 8");

        return lastVersion == 0;
    }


    /* Evaluates if the current version was read and saved yet:
     * the saved version is lower than the current version. */
    private boolean isItANewVersion() {
        // will be 0 if it doesn't exist:
        int lastVersion = Config.with(getContext()).getInstalledVersion();
        if(Variables.showLogs) Log.d(TAG, "isItANewVersion() lastVersion: " + lastVersion
                + " BuildConfig.VERSION_CODE: 8");
        // For example, a saved 7 or 0 gives true, and a saved 8 gives false.
        return lastVersion < 8;
    }

    private boolean isHangmanNotInstalled() {
        // The testing flag forces the card whether or not the app is installed or the flag was
        // turned off.
        return Variables.testingHangManCard ||
                (!TiagoUtils.with(getContext()).isPackageInstalled("com.prinenex.hangmanmaster")
                && Config.with(getContext()).getShowHangmanButton()); // condition to show hangman button
    }

    /* Common refresh */
    private void updateUi() {
        // Use .post() to execute the refresh asynchronously
        new Handler().post(this::updateCheckUpdateCard);
    }


    // LOGIC TO DISPLAY THE CARD:

    /* Shows or hides the card and its contents according to checkUpdateCardState. */

    private void updateCheckUpdateCard() {
        if(Variables.showLogs) Log.d(TAG, "CheckUpdateCard.updateCheckUpdateCard() - "
                + "checkUpdateCardState: "+checkUpdateCardState);

        // The refresh is posted, so the fragment may have been detached since it was requested.
        if(!isAdded())return;

        // The switch applies the view for the current state. The block after it decides the final
        // visibility and sends the displayed event: dismissed, first launch or displayUpdateCard
        // false leave the card hidden.
        if(checkUpdateCardState == STATE_DISMISSED || checkUpdateCardState == STATE_FIRST_LAUNCH) {
            cardParentCV.setVisibility(View.GONE);
        }

        switch (checkUpdateCardState) {
            case STATE_CHECKING: // loading UI
                break;
            case STATE_UPDATE:
                signIV.setImageDrawable(IconicsHelper.getUpdateIcon(getContext()));
                checkUpdateTitleTV.setText("Update available!");
                checkUpdateMessageTV.setText("Tap this card to download the latest version " +
                        "and benefit from the latest features and improvements.");
                cardParentCV.setVisibility(View.VISIBLE);
                cardContentRL.setVisibility(View.VISIBLE);
                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_UPDATE");
                break;
            case STATE_CHANGELOG:
                signIV.setImageDrawable(IconicsHelper.getCheckIcon(getContext()));
                checkUpdateTitleTV.setText("Your app is up to date!");

                String checkUpdateMessage = getResources().getString(R.string.app_name)
                        + " is regularly updated to ensure you have the best experience. " +
                        "Tap this card to see all recent changes.";
                checkUpdateMessageTV.setText(checkUpdateMessage);
                cardParentCV.setVisibility(View.VISIBLE);
                cardContentRL.setVisibility(View.VISIBLE);
                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_CHANGELOG");
                break;
            case STATE_HANGMAN:
                hangmanIV.setVisibility(View.VISIBLE);
                cardParentCV.setVisibility(View.VISIBLE);
                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_HANGMAN");
                break;
        }

        /* Override the current display if an update is flagged as available. */

        if(Variables.updateAvailable) {
            // This is set after the switch, so a view already drawn for another state is replaced
            // by the update content below. The state stays STATE_UPDATE for later taps.
            checkUpdateCardState = STATE_UPDATE;
        }

        if(checkUpdateCardState != STATE_DISMISSED && checkUpdateCardState != STATE_FIRST_LAUNCH
                && Variables.displayUpdateCard) {

            // Hangman returns early so that its image is not hidden by the line after this block.
            if(checkUpdateCardState == STATE_HANGMAN) {
                FireAnalytics.sendSimpleEvent(getContext(), "card_hangman_displayed", "display");
                cardParentCV.setVisibility(View.VISIBLE);
                hangmanIV.setVisibility(View.VISIBLE);
                // the buttons layout is never looked up in this fragment
                if(buttonsLayoutRL != null) buttonsLayoutRL.setVisibility(View.GONE);

                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_DISMISSED");
                return;
            }

            hangmanIV.setVisibility(View.GONE); // hangman may have been visible at this point

            // While checking, the card stays hidden until a result arrives.
            if(checkUpdateCardState == STATE_CHECKING) {
                cardParentCV.setVisibility(View.GONE);
                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_CHECKING");

            } else {
                cardParentCV.setVisibility(View.VISIBLE);
            }

            if(checkUpdateCardState == STATE_UPDATE) {
                FireAnalytics.sendSimpleEvent(getContext(), "card_update_displayed", "display");
                cardParentCV.setVisibility(View.VISIBLE);
                signIV.setImageDrawable(IconicsHelper.getUpdateIcon(getContext()));
                checkUpdateTitleTV.setText("Update available!");
                checkUpdateMessageTV.setText("Tap this card to download the latest version " +
                        "and benefit from the latest features and improvements.");

                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_UPDATE");
            }

            if(checkUpdateCardState == STATE_CHANGELOG) {
                FireAnalytics.sendSimpleEvent(getContext(), "card_changelog_displayed", "display");
                cardParentCV.setVisibility(View.VISIBLE);
                signIV.setImageDrawable(IconicsHelper.getCheckIcon(getContext(), R.color.cool_active_color));
                checkUpdateTitleTV.setText("Your app is up to date!");

                String checkUpdateMessage = getResources().getString(R.string.app_name)
                        + " is regularly updated to ensure you have the best experience. " +
                        "Tap this card to see all recent changes.";

                checkUpdateMessageTV.setText(checkUpdateMessage);
                if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_UPDATE");
            }

        } else {
            cardParentCV.setVisibility(View.GONE);
            if(Variables.showLogs) Log.d(TAG, "updateCheckUpdateCard - STATE_DISMISSED");
        }
    }


    /* Saves the current version as installed and dismisses the Hangman card if shown. */
    public static void autoDismissCards(Context context) {

        // This is saved unconditionally, so afterwards isItFirstLaunch() and isItANewVersion()
        // both return false. The hangman check reads the static state, so it reflects the last
        // card evaluated by any instance.
        Config.with(context).setInstalledVersion(8);
        if(checkUpdateCardState == STATE_HANGMAN) {
            Config.with(context).setShowHangmanButton(false);
            FireAnalytics.sendSimpleEvent(context, "card_hangman_auto_dismiss", "closed");
        }
    }
}
