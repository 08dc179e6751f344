/*
 * Lists the first 100 children of posts in ascending key order; any posts beyond those 100 are
 * left out.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class RecentPostsFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // First 100 posts in key order
        return databaseReference.child("posts")
                .limitToFirst(100);
    }
}
