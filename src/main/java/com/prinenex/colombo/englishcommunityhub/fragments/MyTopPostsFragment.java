package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyTopPostsFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All my top posts
        // Same node as MyPostsFragment, ordered by starCount ascending, so the most-starred posts
        // come last.
        return databaseReference.child("user-posts")
                .child(getUid())
                .orderByChild("starCount");
    }
}
