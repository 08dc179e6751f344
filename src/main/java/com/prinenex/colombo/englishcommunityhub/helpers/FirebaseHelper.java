package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.MainActivity;
import com.prinenex.colombo.englishcommunityhub.Variables;
import com.prinenex.colombo.englishcommunityhub.models.Post;
import com.prinenex.colombo.englishcommunityhub.models.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes to the production node, the same one BaseActivity.getDatabaseRef() returns.
 */
public class FirebaseHelper {

    private static final String TAG = FirebaseHelper.class.getSimpleName();

    private final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference()
            .child("production");

    /**
     * Writes users/<uid>, then counts the user's posts and their stars into Variables and
     * refreshes the home screen's user panel.
     */
    public void writeNewUser(final Context context, String uid, String name, String email, String photoUrl) {
        mDatabase.child("users").child(uid).setValue(new User(name, email, photoUrl));

        mDatabase.child("user-posts").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int reputation = 0;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    reputation += postSnapshot.getValue(Post.class).starCount;
                }
                Variables.currentPostsCount = (int) dataSnapshot.getChildrenCount();
                Variables.currentUserReputation = reputation;
                ((MainActivity) context).updateUI(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "writeNewUser:onCancelled", databaseError.toException());
            }
        });
    }

    /**
     * Writes the post under one new key to posts, user-posts/<uid> and
     * category-posts/<category> in a single update.
     */
    public void writeNewPost(String uid, String photoUrl, String name, String title, String body,
                             String url, String category) {
        String key = mDatabase.child("posts").push().getKey();
        Map<String, Object> postValues = new Post(uid, photoUrl, name, title, body, url, category).toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/posts/" + key, postValues);
        childUpdates.put("/user-posts/" + uid + "/" + key, postValues);
        childUpdates.put("/category-posts/" + category + "/" + key, postValues);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Toggles the signed-in user's star on one copy of a post. Signed out, nothing changes and
     * the user is told to sign in when showMessage is true.
     */
    public void onStarClicked(Context context, DatabaseReference postRef, boolean showMessage) {
        if (!((BaseActivity) context).userAuthenticated(showMessage)) return;
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post post = mutableData.getValue(Post.class);
                if (post == null) return Transaction.success(mutableData);

                if (post.stars.containsKey(uid)) {
                    // Unstar the post and remove self from stars
                    post.starCount = post.starCount - 1;
                    post.stars.remove(uid);
                } else {
                    // Star the post and add self to stars
                    post.starCount = post.starCount + 1;
                    post.stars.put(uid, true);
                }
                mutableData.setValue(post);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (databaseError != null) Log.w(TAG, "postTransaction:onComplete", databaseError.toException());
            }
        });
    }
}
