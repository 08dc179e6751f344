/*
 * Builds the post list's query for the currently selected category, sorting its posts by star
 * count.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.prinenex.colombo.englishcommunityhub.Variables;

/**
 * Top Posts
 */
public class CategoryTopPostsFragment extends PostListFragment {

    public CategoryTopPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // The category is read when the query is built, and Firebase sorts ascending, so the
        // lowest-starred posts come first.
        return databaseReference.child("category-posts")
                .child(Variables.currentCategory)
                .orderByChild("starCount");
    }
}
