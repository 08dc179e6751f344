/*
 * Supplies the list query for the current user: every child under user-posts/<uid>, in default key
 * order.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyPostsFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All posts of the current user
        return databaseReference.child("user-posts")
                .child(getUid());
    }
}
