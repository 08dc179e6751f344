/*
 * Filters posts to children whose category equals Variables.currentCategory. That field is read
 * when the query is built, so it must be set first.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.prinenex.colombo.englishcommunityhub.Variables;

public class RecentPostsByCategoryFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All posts by category
        return databaseReference.child("posts")
                .orderByChild("category")
                .equalTo(Variables.currentCategory);
    }
}
