package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Top Posts
 */
public class GlobalTopPostsFragment extends PostListFragment {

    public GlobalTopPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All posts ordered by number of stars
        // Children of "posts" sorted ascending by starCount, so the lowest-starred posts come
        // first.
        return databaseReference.child("posts")
                .orderByChild("starCount");
    }
}
