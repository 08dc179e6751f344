/*
 * Lets a signed-in user write and submit a post made of a title, a description, a web address and
 * a category, with the address and title optionally filled in from intent extras. The submit
 * button or the Enter key on the description runs validatePost, which checks the fields and
 * profanity lists and asks for a category before calling submitPost. submitPost disables editing,
 * reads the user's database record once, and only if that record exists writes the post with the
 * current Firebase user's name, photo and id, logs an analytics event and closes the screen.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.helpers.FireAnalytics;
import com.prinenex.colombo.englishcommunityhub.helpers.FirebaseHelper;
import com.prinenex.colombo.englishcommunityhub.models.User;

public class NewPostActivity extends BaseActivity {

    private static final String TAG = "NewPostActivity";
    private static final String REQUIRED_TITLE = "Please write a title to help identify the web page.";
    private static final String REQUIRED_DESCRIPTION = "Please write a short description to let other users know the main features of the web page you found.";
    private static final String REQUIRED_URL = "Please write the page address.";
    private static final String PROFANITY_HEAVY = "Please don't use this kind of vocabulary, as it might offend other users.";
    /**
     * Intent extra keys read in onCreate: the URL extra fills the address field, and the
     * description extra fills the title field.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_DESCRIPTION = "extra_description";

    private EditText mNameField;
    private EditText mDescriptionField;
    private EditText mUrlField;
    private FloatingActionButton mSubmitButton;
    private Button mCategoriesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        mUrlField = findViewById(R.id.field_url);
        mDescriptionField = findViewById(R.id.field_body);
        mNameField = findViewById(R.id.field_name);
        mSubmitButton = findViewById(R.id.fab_submit_comment);
        mCategoriesButton = findViewById(R.id.category_BT);


        // Assumes the launching intent carries an extras bundle; the empty default leaves the
        // field blank when the key is absent.
        String urlExtra = getIntent().getExtras().getString(EXTRA_URL, "");

        if (urlExtra != null)
            mUrlField.setText(urlExtra);
        String descriptionExtra = getIntent().getExtras().getString(EXTRA_DESCRIPTION,"");

        if (descriptionExtra != null)
            mNameField.setText(descriptionExtra);


        mCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { showCategoriesMenu(); }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { validatePost(); }
        });

        // Submit post by pressing Enter or the D-pad center key
        mDescriptionField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter or D-pad center submits; returning true consumes it,
                // so no newline is inserted.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    validatePost();
                    return true;
                } return false; } });
    }

    private void showCategoriesMenu() {
        final String[] categories = getResources().getStringArray(R.array.categories_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a category");
        builder.setItems(categories, new DialogInterface.OnClickListener() {
            // The chosen name becomes the button text, which validatePost later reads back as the
            // category.
            public void onClick(DialogInterface dialog, int which) { mCategoriesButton.setText(categories[which]); }
        });
        builder.show();
    }

    private void validatePost() {
        final String title = mNameField.getText().toString().trim();
        final String body = mDescriptionField.getText().toString().trim();
        // The address is lowercased before checking and storing, so the stored URL is always
        // lowercase.
        final String url = mUrlField.getText().toString().trim().toLowerCase();
        final String category = mCategoriesButton.getText().toString().trim();

        if (url.length() < 7) mUrlField.setError(REQUIRED_URL);
        else if (TextUtils.isEmpty(title)) mNameField.setError(REQUIRED_TITLE);
        else if (body.length() < 5) mDescriptionField.setError(REQUIRED_DESCRIPTION);
        else {
            // Heavy-list words are matched as substrings of the lowercased description and block
            // the post with a field error.
            for (String swearWord : getResources().getStringArray(R.array.profanity_heavy_list)) {
                if (body.toLowerCase().contains(swearWord)) {
                    mDescriptionField.setError(PROFANITY_HEAVY);
                    return; } }

            // Moderate-list words only warn: one toast per matching word, and posting continues.
            for (String swearWord : getResources().getStringArray(R.array.profanity_moderate_list))
                if (body.toLowerCase().contains(swearWord))
                    Toast.makeText(this, "Please don't use offensive language, " +
                            "otherwise your post will be deleted and you might be banned from using this app.", Toast.LENGTH_SHORT).show();
            // A category counts as chosen only when the button text differs from its initial
            // label; otherwise the picker reopens instead of posting.
            if (TextUtils.isEmpty(category) || getString(R.string.category_bt_initial_text).equals(category)) {
                showCategoriesMenu();
                Toast.makeText(this, "Select a category.", Toast.LENGTH_SHORT).show();
            }
            else submitPost(title, body, url, category); } }

    private void submitPost(final String title, final String body, final String url, final String category) {
        setEditingEnabled(false);
        Toast.makeText(this, "Posting...", Toast.LENGTH_SHORT).show();

        final String userId = getUid();
        // The user record is read once only to confirm that it exists; the post's name, photo and
        // id come from the Firebase user instead.
        getDatabaseRef().child("users").child(userId).addListenerForSingleValueEvent(
            new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user == null) {
                        Log.e(TAG, "User " + userId + " is unexpectedly null");
                        Toast.makeText(NewPostActivity.this, "Error: could not fetch user.", Toast.LENGTH_SHORT).show();
                    } else {
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (firebaseUser != null) {
                            String userName = firebaseUser.getDisplayName();
                            String userImageUrl = firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null;
                            String uid = firebaseUser.getUid();

                            new FirebaseHelper().writeNewPost(uid, userImageUrl, userName, title, body, url, category);

                            FireAnalytics.firePostEvent(NewPostActivity.this, userName, category);
                            // Finishes only once the post is written. Otherwise, and on cancel,
                            // the activity stays open with editing turned back on.
                            finish();
                        }
                    }
                    // Runs on every path, including after finish, so a failed lookup leaves the
                    // form usable again.
                    setEditingEnabled(true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                    setEditingEnabled(true);
                }
            });
    }

    /**
     * Only the address and description fields and the submit button are toggled; the title field
     * and category button keep their state.
     */
    private void setEditingEnabled(boolean enabled) {
        mUrlField.setEnabled(enabled);
        mDescriptionField.setEnabled(enabled);

        if (enabled) mSubmitButton.show();
        else mSubmitButton.hide();
    }
}
