/*
 * Gives every screen that extends it the Firebase identity, the database root and a sign-in check.
 * It also holds shared actions: loading a user's photo on a background thread, opening post
 * details, showing the favorites, changelog and rating dialogs, inserting the update card and
 * handling the About menu item. getUid reads the current user directly, so callers check
 * userAuthenticated before using it. Post details are handed over through the static
 * PostDetailActivity.mPostKey, which openDetailsActivity sets before starting that screen.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prinenex.colombo.englishcommunityhub.dialogs.FavsDialogFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.CheckUpdateCardFragment;
import com.prinenex.colombo.englishcommunityhub.helpers.DialogHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.RateDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * Shared by the app's screens: the signed-in user, the database node and the common actions.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Launches counted before the rating prompt may show.
     */
    private static final int LAUNCHES_UNTIL_RATING_PROMPT = 5;

    public String getUid() {
        // getCurrentUser returns null when nobody is signed in, so this throws
        // NullPointerException in that case.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Every screen reads and writes under the production node.
     */
    public DatabaseReference getDatabaseRef() {
        return FirebaseDatabase.getInstance().getReference().child("production");
    }

    /**
     * Whether a Firebase user is signed in; if not and showMessage is true, the user is told to
     * sign in first.
     */
    public boolean userAuthenticated(boolean showMessage) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) return true;
        if (showMessage)
            Toast.makeText(this, "Please sign in with Facebook first.", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Shows the default user icon, then the picture at url once it is loaded off the main thread.
     */
    public void setUserPhoto(final ImageView imageView, final String url, String uid) {
        imageView.setImageDrawable(IconicsHelper.getUserIcon(this));
        // A null or empty url keeps the default icon and starts no thread.
        if (url == null || url.isEmpty()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network I/O on the main thread throws NetworkOnMainThreadException, so the
                // download runs on a worker thread. Try-with-resources closes the stream on every
                // path.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode, which leaves the
                    // default icon in place. Views may only be changed on the UI thread, so the
                    // bitmap is posted back with runOnUiThread.
                    if (bitmap != null) runOnUiThread(new Runnable() {
                        @Override
                        public void run() { imageView.setImageBitmap(bitmap); }
                    });
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a network error, is only logged with
                    // the uid, and the default icon stays.
                    Log.w(TAG, "setUserPhoto: " + uid, e);
                }
            }
        }).start();
    }

    public void showFavsDialog() {
        new FavsDialogFragment().show(getSupportFragmentManager(), "favorites");
    }

    public void deleteFavorite(DatabaseReference databaseReference) {
        // Removes the node at the given reference together with all of its children; the caller
        // chooses which favorite that is.
        databaseReference.removeValue();
    }

    public void openDetailsActivity(String postKey) {
        // This is set before startActivity because PostDetailActivity.onCreate reads it to build
        // its database paths.
        PostDetailActivity.mPostKey = postKey;
        startActivity(new Intent(this, PostDetailActivity.class));
    }

    public void openChangelogActivity() {
        DialogHelper.simpleAlertDialog(this, "What's new", getString(R.string.changelog_text));
    }

    public void showRatingDialog(boolean forceShow) {
        new RateDialog(this, this, forceShow).showAfter(LAUNCHES_UNTIL_RATING_PROMPT);
    }

    public void initCheckUpdateCard() {
        // Replaces whatever is already in check_update_card_container, so repeated calls do not
        // stack cards. The current layout must contain that id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.check_update_card_container, new CheckUpdateCardFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            // Returning true marks the item as handled; other ids fall through to the superclass,
            // and subclasses such as WebViewActivity reach this method through super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
