/*
 * Builds the about screen: click handlers for the contact row, privacy text and logo, a list of
 * suggested-app cards, and a collapsible libraries section. Taps on the contact row, privacy text,
 * logo and app cards set userHasInteracted and log an event through FireAnalytics. onDestroy reads
 * that flag and logs "No action" when none of them happened. The libraries section starts hidden,
 * and refreshToggleLibraries applies librariesTabToggled to its visibility, hint text and arrow
 * rotation. Entry uses a left-in slide, and leaving through up or back uses the mirrored right-out
 * slide.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;

import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.prinenex.colombo.englishcommunityhub.helpers.AnimHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.DialogHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.FireAnalytics;
import com.prinenex.colombo.englishcommunityhub.helpers.TiagoUtils;

public class AboutActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawable resources can be used through AppCompat wrappers.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays false unless one of the tracked taps happens; the libraries toggle and the licence
     * links never set it.
     */
    private boolean userHasInteracted = false;
    private TextView toggleLibrariesTV, librariesHintTV;
    private LinearLayout librariesContentLL;
    private ScrollView scrollView;

    /**
     * False means collapsed, which matches the GONE visibility and hint text set in onCreate.
     */
    private boolean librariesTabToggled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because a LayoutInflater accepts only one factory and
        // AppCompat installs its own during super.onCreate. Handing the Iconics factory the
        // AppCompat delegate keeps AppCompat's view handling while adding icon support.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The previous screen stays still while this one slides in; the up and back paths use the
        // reverse pair.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_no_animation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("About (v1.2)");

        // Kept in fields because refreshToggleLibraries still needs these views after onCreate
        // returns.
        scrollView = findViewById(R.id.scrollView);
        toggleLibrariesTV = findViewById(R.id.toggle_libraries_button_TV);
        librariesHintTV = findViewById(R.id.libraries_hint_TV);

        LinearLayout emailLL = findViewById(R.id.email_LL);
        RelativeLayout librariesRL = findViewById(R.id.libraries_RL);
        librariesContentLL = findViewById(R.id.libraries_content_LL);
        ImageView logoIV = findViewById(R.id.logoIV);
        TextView privacyTV = findViewById(R.id.privacy_TV);

        emailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userHasInteracted = true;
                FireAnalytics.sendAboutScreenEvents(AboutActivity.this, "Email developer");
                TiagoUtils.emailDeveloper(AboutActivity.this);
            }
        });

        // The collapsed state is set in code so the view always agrees with librariesTabToggled
        // starting at false.
        librariesContentLL.setVisibility(View.GONE);
        librariesHintTV.setText("click to expand");
        librariesRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state and then re-renders it, so two taps bring the section
                // back to collapsed.
                librariesTabToggled = !librariesTabToggled;
                refreshToggleLibraries();
            }
        });

        privacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userHasInteracted = true;
                FireAnalytics.sendAboutScreenEvents(AboutActivity.this, "Visit privacy policy");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/policy")));
            }
        });

        logoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiagoUtils.with(AboutActivity.this).openInExternalBrowser("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                userHasInteracted = true;
                FireAnalytics.sendAboutScreenEvents(AboutActivity.this, "Visit dev page");
            }
        });

        // Apps that are not installed yet are listed first, installed ones after them
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.hangmanmaster"))
            addAction("Hangman Masters", ContextCompat.getDrawable(this, R.drawable.img_icon_hangman), "com.example.hangmanmaster");
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.esldailyshot"))
            addAction("English Pills", ContextCompat.getDrawable(this, R.drawable.img_icon_pills), "com.example.esldailyshot");
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.tspeak"))
            addAction("Quick Pronunciation", ContextCompat.getDrawable(this, R.drawable.img_icon_quick_pron), "com.example.tspeak");
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.onlyjokes"))
            addAction("Only Jokes", ContextCompat.getDrawable(this, R.drawable.img_icon_jokes), "com.example.onlyjokes");
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.quickvocabnotes"))
            addAction("Quick Vocabulary", ContextCompat.getDrawable(this, R.drawable.img_icon_notes), "com.example.quickvocabnotes");
        if (!TiagoUtils.with(this).isPackageInstalled("com.example.questionprompt"))
            addAction("Questionary", ContextCompat.getDrawable(this, R.drawable.img_icon_prompt), "com.example.questionprompt");

        // This second pass repeats the same six checks with the opposite condition, so every app
        // gets exactly one card. Because addAction appends, call order sets the on-screen order.
        // For example, if only the second package is installed, the cards read 1, 3, 4, 5, 6 and
        // then 2.
        if (TiagoUtils.with(this).isPackageInstalled("com.example.hangmanmaster"))
            addAction("Hangman Masters", ContextCompat.getDrawable(this, R.drawable.img_icon_hangman), "com.example.hangmanmaster");
        if (TiagoUtils.with(this).isPackageInstalled("com.example.esldailyshot"))
            addAction("English Pills", ContextCompat.getDrawable(this, R.drawable.img_icon_pills), "com.example.esldailyshot");
        if (TiagoUtils.with(this).isPackageInstalled("com.example.tspeak"))
            addAction("Quick Pronunciation", ContextCompat.getDrawable(this, R.drawable.img_icon_quick_pron), "com.example.tspeak");
        if (TiagoUtils.with(this).isPackageInstalled("com.example.onlyjokes"))
            addAction("Only Jokes", ContextCompat.getDrawable(this, R.drawable.img_icon_jokes), "com.example.onlyjokes");
        if (TiagoUtils.with(this).isPackageInstalled("com.example.quickvocabnotes"))
            addAction("Quick Vocabulary", ContextCompat.getDrawable(this, R.drawable.img_icon_notes), "com.example.quickvocabnotes");
        if (TiagoUtils.with(this).isPackageInstalled("com.example.questionprompt"))
            addAction("Questionary", ContextCompat.getDrawable(this, R.drawable.img_icon_prompt), "com.example.questionprompt");

        // These rows go into the hidden libraries container, so they appear only after the header
        // is tapped.
        addLibrary("Android Iconics", "Copyright (c) 2016 Mike Penz", getString(R.string.apache_license));
        addLibrary("Android Checkout", "Copyright (c) 2016 serso aka se.solovyev", getString(R.string.apache_license));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag lives on the instance, so an activity that is recreated starts again at false.
        if (!userHasInteracted)
            FireAnalytics.sendAboutScreenEvents(this, "No action");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow reports android.R.id.home; any other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called after finish so the exit uses this pair instead of the default
                // transition.
                overridePendingTransition(R.anim.trans_no_animation, R.anim.trans_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a mailto URI whose address, subject and body are each passed through Uri.encode so
     * spaces and newlines survive. The subject is the app name plus a version tag. ACTION_SENDTO
     * with mailto data limits the chooser to apps that handle email.
     */
    private void sendEmail() {
        userHasInteracted = true;
        FireAnalytics.sendAboutScreenEvents(AboutActivity.this, "Email developer");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String subjectEmail = getResources().getString(R.string.app_name) + " v1.2";
        String dataParams =
                "mailto:" + Uri.encode("developer@mail.example") +
                        "?subject=" + Uri.encode(subjectEmail) +
                        "&body=" + Uri.encode("Message:\n\n ");
        intent.setData(Uri.parse(dataParams));
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Inflates one app card into the buttons container and appends it at the end. Passing the
     * parent with attachToRoot false gives the card the parent's layout params without attaching
     * it, and addView then attaches it exactly once.
     */
    private void addAction(final String name, final Drawable icon, final String package_name) {

        final LinearLayout mainLL = findViewById(R.id.about_buttons_LL);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View button = inflater.inflate(R.layout.include_about_app_button, mainLL, false);
        CardView mainCardView = button.findViewById(R.id.about_button_CV);
        ImageView iconIV = button.findViewById(R.id.icon_IV);
        TextView titleTV = button.findViewById(R.id.text_TV);

        iconIV.setImageDrawable(icon);
        // The listener captures package_name, so each card opens its own package.
        mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSuggestedAction(package_name);
            }
        });
        titleTV.setText(name);
        mainLL.addView(button);
    }

    /**
     * Sends the package name to TiagoUtils.goToGooglePlay and then logs "Download " followed by
     * the package name, such as "Download com.example.tspeak".
     */
    private void performSuggestedAction(final String packageName) {
        TiagoUtils.with(this).goToGooglePlay(packageName);
        userHasInteracted = true;
        FireAnalytics.sendAboutScreenEvents(this, "Download " + packageName);
    }

    /**
     * Appends one library row with its name, author and a "Read licence" link that opens the
     * licence text in a dialog.
     */
    private void addLibrary(final String lib_name, final String author, final String licence_text) {
        final LinearLayout mainLL = findViewById(R.id.libraries_content_LL);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View library_button = inflater.inflate(R.layout.include_about_libs_button, mainLL, false);
        TextView libNameTV = library_button.findViewById(R.id.lib_name_TV);
        TextView authorNameTV = library_button.findViewById(R.id.author_name_TV);
        TextView licenceTV = library_button.findViewById(R.id.display_licence_TV);

        SpannableString readLicenceSS = new SpannableString("Read licence");

        ClickableSpan readLicenceSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                DialogHelper.simpleAlertDialog(AboutActivity.this, lib_name, licence_text);
            }
        };

        // The span covers the whole text, from 0 to its length, so any part of "Read licence" is
        // tappable.
        readLicenceSS.setSpan(readLicenceSpan, 0, readLicenceSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        licenceTV.setMovementMethod(LinkMovementMethod.getInstance());
        licenceTV.setText(readLicenceSS, TextView.BufferType.SPANNABLE);

        libNameTV.setText(lib_name);
        authorNameTV.setText(author);
        mainLL.addView(library_button);
    }

    /**
     * Applies librariesTabToggled to the content visibility, the hint text and the arrow rotation,
     * then scrolls to the bottom.
     */
    private void refreshToggleLibraries() {
        if (librariesTabToggled) {
            librariesContentLL.setVisibility(View.VISIBLE);
            librariesHintTV.setText("click to hide");
            AnimHelper.rotateView(toggleLibrariesTV, true, true);
        } else {
            librariesContentLL.setVisibility(View.GONE);
            librariesHintTV.setText("click to expand");
            AnimHelper.rotateView(toggleLibrariesTV, false, true);
        }

        // Posting defers the scroll until after the next layout pass, so the height of newly shown
        // content is counted. This also runs after collapsing.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the exit uses the right-out slide that mirrors the
        // entry animation.
        overridePendingTransition(R.anim.trans_no_animation, R.anim.trans_right_out);
    }
}
