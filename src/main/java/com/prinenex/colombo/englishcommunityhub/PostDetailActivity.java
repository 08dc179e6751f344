/*
 * Displays one post, chosen by the static mPostKey, with live updates and a list of its comments
 * from post-comments/<key>. onCreate builds the database reference, the view holder and the button
 * handlers. onStart attaches a value listener that stores the post in mPost and rebinds the header
 * on every change, and onStop detaches it, so the post is watched only while the screen is
 * visible. The open-page and report buttons do nothing until the first snapshot has set mPost.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.dialogs.CommentFragmentDialog;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.models.Comment;
import com.prinenex.colombo.englishcommunityhub.models.Post;
import com.prinenex.colombo.englishcommunityhub.models.Report;
import com.prinenex.colombo.englishcommunityhub.viewholder.CommentViewHolder;
import com.prinenex.colombo.englishcommunityhub.viewholder.PostViewHolder;

/**
 * Shows the post whose key is mPostKey with its comments, and lets the user comment on it, open
 * its page or report it.
 */
public class PostDetailActivity extends BaseActivity {

    private static final String TAG = PostDetailActivity.class.getSimpleName();

    /**
     * Set by BaseActivity.openDetailsActivity; CommentFragmentDialog writes under this key.
     */
    public static String mPostKey;

    private DatabaseReference mPostReference;
    private ValueEventListener mPostListener;
    private PostViewHolder mPostViewHolder;
    /**
     * Null until the first snapshot arrives, and null again if the post is deleted; the button
     * handlers check for this.
     */
    private Post mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // mPostKey must already hold the post's key here, because the same key also drives the
        // comments path and the reports.
        mPostReference = getDatabaseRef().child("posts").child(mPostKey);
        mPostViewHolder = new PostViewHolder(findViewById(R.id.post_main_LL));

        findViewById(R.id.button_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user gets a toast instead of the comment dialog.
                if (userAuthenticated(true))
                    new CommentFragmentDialog().show(getSupportFragmentManager(), "comment");
            }
        });
        findViewById(R.id.button_open_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the post has loaded there is no URL to open, so the tap is ignored.
                if (mPost != null)
                    startActivity(new Intent(PostDetailActivity.this, WebViewActivity.class)
                            .putExtra("extra_url", mPost.websiteUrl));
            }
        });
        findViewById(R.id.button_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks come before the dialog because the report reads mPost's fields and
                // calls getUid.
                if (mPost != null && userAuthenticated(true)) showReportDialog();
            }
        });

        RecyclerView commentsRecycler = findViewById(R.id.comments_list);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps its own listener on post-comments/<key> and fills one row per comment
        // with the author and the text.
        commentsRecycler.setAdapter(new FirebaseRecyclerAdapter<Comment, CommentViewHolder>(Comment.class,
                R.layout.item_comment, CommentViewHolder.class, getDatabaseRef().child("post-comments").child(mPostKey)) {
            @Override
            protected void populateViewHolder(CommentViewHolder viewHolder, Comment comment, int position) {
                viewHolder.authorView.setText(comment.author);
                viewHolder.bodyView.setText(comment.text);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is made on each start and kept in mPostListener, so that onStop removes
        // exactly this instance.
        mPostListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPost = dataSnapshot.getValue(Post.class);
                // A missing or deleted post gives null; the screen then keeps whatever it last
                // showed.
                if (mPost == null) return;
                // null is passed as the star click listener on this screen.
                mPostViewHolder.bindToPost(mPost, null);
                // The star shows as checked only when a user is signed in and their uid is a key
                // in stars. The sign-in check comes first, so getUid is never called while signed
                // out.
                mPostViewHolder.starView.setImageDrawable(userAuthenticated(false) && mPost.stars.containsKey(getUid())
                        ? IconicsHelper.getCoolChecked(PostDetailActivity.this)
                        : IconicsHelper.getCoolUnchecked(PostDetailActivity.this));
                // Loads the author's photo on a background thread through
                // BaseActivity.setUserPhoto.
                setUserPhoto(mPostViewHolder.photo, mPost.photoUrl, mPost.uid);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        // Firebase delivers the current value right after the listener is attached, then again on
        // each change.
        mPostReference.addValueEventListener(mPostListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the add in onStart, so no callbacks reach a stopped screen and each start
        // adds exactly one listener.
        mPostReference.removeEventListener(mPostListener);
    }

    private void showReportDialog() {
        final String[] reasons = getResources().getStringArray(R.array.report_reasons);
        new AlertDialog.Builder(this)
                .setTitle("Report this post")
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row in reasons.
                        // Variables.currentUserName is whatever the sign-in flow last stored
                        // there.
                        Report report = new Report(getUid(), Variables.currentUserName, mPost.title,
                                mPost.body, mPostKey, reasons[which]);
                        // push() creates a new unique key under reports, so each report is stored
                        // as its own child.
                        getDatabaseRef().child("reports").push().setValue(report.toMap());
                        Toast.makeText(PostDetailActivity.this, "Report sent.", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
