/*
 * Hosts a WebView whose address bar and page stay in step. Typing an address and pressing Go or
 * Enter loads it, and each page start writes the URL back into the bar. An extra_url from the
 * intent is loaded at once. The menu either sends the current page's URL and title to
 * NewPostActivity, or saves the page under user-favorites/<uid> after checking the user's
 * favorites count against a limit based on reputation.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.helpers.TiagoUtils;
import com.prinenex.colombo.englishcommunityhub.models.Favorite;

/**
 * In-app browser with an address bar. The page shown can be posted or kept as a favorite.
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * The favorite last opened from the favorites list.
     */
    public static String newFavUrl;

    private WebView mWebView;
    private EditText mAddressField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAddressField = findViewById(R.id.address_ET);
        mWebView = findViewById(R.id.web_view);
        // WebView has JavaScript turned off by default, and many pages need it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, and the address bar follows the page shown
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This also fires for redirects and followed links, so the bar shows the page
                // actually loading rather than the one typed.
                mAddressField.setText(url);
            }
        });

        mAddressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboards differ: some send IME_ACTION_GO, others an Enter key event, and event
                // is null for plain IME actions. && binds tighter than ||, so the key branch needs
                // a non-null Enter key-down; a press then loads once and not again on key-up.
                if (actionId == EditorInfo.IME_ACTION_GO || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    loadAddress(v.getText().toString().trim());
                    // true consumes the action; returning false lets the system handle other keys.
                    return true;
                }
                return false;
            }
        });

        // Empty from the bottom navigation: the user types an address
        String url = getIntent().getStringExtra("extra_url");
        if (url != null && !url.isEmpty()) loadAddress(url);
    }

    private void loadAddress(String address) {
        // An empty address, such as a bar holding only spaces after trim, loads nothing.
        if (address.isEmpty()) return;
        if (!address.contains("://")) address = "https://" + address;
        mAddressField.setText(address);
        mWebView.loadUrl(address);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_post_page:
                if (userAuthenticated(true))
                    startActivity(new Intent(this, NewPostActivity.class)
                            .putExtra(NewPostActivity.EXTRA_URL, mWebView.getUrl())
                            .putExtra(NewPostActivity.EXTRA_DESCRIPTION, mWebView.getTitle()));
                return true;
            case R.id.action_add_favorite:
                if (userAuthenticated(true)) addFavorite(mWebView.getTitle(), mWebView.getUrl());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Users who are not pro hold at most TiagoUtils.getFavoritesByReputation(reputation)
     * favorites.
     */
    private void addFavorite(final String title, final String url) {
        final DatabaseReference favoritesRef = getDatabaseRef().child("user-favorites").child(getUid());
        // Reads the list once rather than listening, because only the count at this moment
        // matters.
        favoritesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Pro users skip the check. Otherwise a count equal to the limit already blocks:
                // with a limit of 3 and 3 saved favorites, a fourth is refused.
                // currentUserReputation is the star total that FirebaseHelper.writeNewUser stored.
                if (!Variables.isPro && dataSnapshot.getChildrenCount()
                        >= TiagoUtils.getFavoritesByReputation(Variables.currentUserReputation)) {
                    Toast.makeText(WebViewActivity.this, "You have reached your favorites limit.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // push() gives every favorite a new unique key, so the same URL can be saved more
                // than once.
                favoritesRef.push().setValue(new Favorite(title, url).toMap());
                Toast.makeText(WebViewActivity.this, "Added to favorites.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "addFavorite:onCancelled", databaseError.toException());
            }
        });
    }
}
