/*
 * Lets the user write a comment on the post currently open in PostDetailActivity. Pressing Enter
 * or D-pad center, or tapping the submit button, runs validateComment. That check rejects empty
 * text, short text and heavy profanity with an error on the field, warns about moderate words, and
 * then calls writeNewComment. The write reads the user's record once under production/users/uid.
 * If the record and the signed-in auth user both exist, it pushes a Comment under
 * production/post-comments for the post key, then clears the field and dismisses the dialog.
 * mDatabase is only assigned in onCreateView, so submission depends on the view having been
 * created.
 */
package com.prinenex.colombo.englishcommunityhub.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.PostDetailActivity;
import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.helpers.DialogHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.PrepareText;
import com.prinenex.colombo.englishcommunityhub.models.Comment;
import com.prinenex.colombo.englishcommunityhub.models.User;

public class CommentFragmentDialog extends AppCompatDialogFragment {

    /**
     * String variable for log messages
     */
    private static final String TAG = CommentFragmentDialog.class.getSimpleName();

    private DatabaseReference mDatabase;
    private static final String REQUIRED_COMMENT = "Please write something here.";
    private static final String REQUIRED_LONGER_COMMENT = "Please write a longer comment.";
    private static final String PROFANITY_HEAVY = "Please don't use this kind of vocabulary, as it might offend other users.";
    private EditText mCommentField;
    private Button mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only removes the title bar.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialog = inflater.inflate(R.layout.dialog_comment, container, false);
        // Every read and write in this dialog is under the "production" child of the database
        // root.
        mDatabase = FirebaseDatabase.getInstance().getReference()
                .child("production");
        TextView helpTV = dialog.findViewById(R.id.comment_help_TV);
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTipDialog(getActivity(), "Comments",
                        PrepareText.getCommentHelpText(), IconicsHelper.getHelpIcon(getActivity()));
            }
        });
        mCommentField = dialog.findViewById(R.id.field_name);
        mCommentField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down event triggers validation, so one Enter press is not handled
                // twice. Returning true consumes the key, so Enter does not insert a newline.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            validateComment();
                            return true;
                    }
                }
                // Any other key falls through to normal EditText handling, so typing still works.
                return false;
            }
        });
        mSubmitButton = dialog.findViewById(R.id.submit_BT);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateComment();
            }
        });

        return dialog;
    }

    private void validateComment() {
        // Trimmed before checking, so "  hi  " counts as 2 characters and gets the longer-comment
        // error.
        String text = mCommentField.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            mCommentField.setError(REQUIRED_COMMENT);
            return;
        }
        // Anything under 5 trimmed characters is rejected; "hello" with 5 passes.
        if (text.length() < 5) {
            mCommentField.setError(REQUIRED_LONGER_COMMENT);
            return;
        }
        //HEAVY Profanity filter
        boolean containsHeavyProfanities = false;
        // Lowercased once; the lists are matched as substrings, so a listed word inside a longer
        // word also matches.
        String lowerText = text.toLowerCase();
        // Stops at the first heavy match, and any match blocks the post.
        for (String heavyWord : getResources().getStringArray(R.array.profanity_heavy_list)) {
            if (lowerText.contains(heavyWord)) {
                containsHeavyProfanities = true;
                break;
            }
        }
        if (containsHeavyProfanities) {
            mCommentField.setError(PROFANITY_HEAVY);
            return;
        }
        //MODERATE Profanity filter: warns once per matching word
        for (String moderateWord : getResources().getStringArray(R.array.profanity_moderate_list)) {
            if (lowerText.contains(moderateWord)) {
                Toast.makeText(getActivity(), "Please don't use offensive language, " +
                        "otherwise your post will be deleted and you might be banned from using this app.", Toast.LENGTH_SHORT).show();
            }
        }
        writeNewComment();
    }


    /**
     * Hiding the submit button while the user read is in flight keeps a second tap from starting
     * another write.
     */
    private void setEditingEnabled(boolean enabled) {
        mCommentField.setEnabled(enabled);
        if (enabled) {
            mSubmitButton.setVisibility(View.VISIBLE);
        } else {
            mSubmitButton.setVisibility(View.GONE);
        }
    }

    private void writeNewComment() {
        setEditingEnabled(false);
        Toast.makeText(getActivity(), "Posting comment...", Toast.LENGTH_SHORT).show();
        // The cast requires the host activity to be a BaseActivity, otherwise a ClassCastException
        // is thrown.
        final String uid = ((BaseActivity) getActivity()).getUid();
        // The post key is read from PostDetailActivity's static field at submit time, not when the
        // dialog opens.
        final DatabaseReference commentsReference = mDatabase.child("post-comments").child(PostDetailActivity.mPostKey);

        // A single-value listener fires once and is then removed, so later changes to the user
        // record do not repost.
        mDatabase.child("users").child(uid).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user value
                        User user = dataSnapshot.getValue(User.class);
                        // With no user record nothing is written, and the dialog stays open with
                        // the text intact.
                        if (user == null) {
                            // User is null, error out
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Error: could not fetch user.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            // If no auth user is signed in, nothing is written and no message is
                            // shown, but editing is re-enabled below.
                            if (currentUser != null) {
                                String author = currentUser.getDisplayName();
                                // The photo URL is optional and is stored as null when the profile
                                // has none.
                                String photoUrl = currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;

                                // The raw field text is stored, not the trimmed string that was
                                // validated, so surrounding spaces are kept.
                                String content = mCommentField.getText().toString();
                                Comment comment = new Comment(uid, author, content, photoUrl);
                                // push() creates a new unique child key for each comment. The
                                // write is not awaited, so the dialog closes before it completes.
                                commentsReference.push().setValue(comment);

                                // Clear the field
                                mCommentField.setText(null);
                                // Dismiss the Dialog fragment; on the missing-user error it stays
                                // open with the typed comment.
                                getDialog().dismiss();
                            }
                        }
                        // Runs on every path through onDataChange, so the field and button come
                        // back even after the error toast.
                        setEditingEnabled(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read, editing is only re-enabled; no message is shown.
                        setEditingEnabled(true);
                    }
                });
    }

}
