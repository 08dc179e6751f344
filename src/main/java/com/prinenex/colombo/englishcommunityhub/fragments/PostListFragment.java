/*
 * Base class for post lists. A subclass supplies the Query through getQuery, and the fragment
 * binds each result into a PostViewHolder through a live Firebase adapter. Tapping a row opens its
 * details, and tapping the star toggles the signed-in user's star on the three copies of the post
 * in posts, user-posts and category-posts. The fragment must be hosted by a BaseActivity, which it
 * casts to for the database root and the shared helpers.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.helpers.FirebaseHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.models.Post;
import com.prinenex.colombo.englishcommunityhub.viewholder.PostViewHolder;

/**
 * A list of posts from the query of the subclass, last child on top.
 */
public abstract class PostListFragment extends Fragment {

    private DatabaseReference mDatabase;

    public PostListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mDatabase = ((BaseActivity) getActivity()).getDatabaseRef();
        RecyclerView recycler = rootView.findViewById(R.id.posts_list);

        // Queries sort ascending, so the list is reversed to put the most-starred or newest on top
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setReverseLayout(true);
        // With the layout reversed, stacking from the end anchors the first drawn row at the top
        // of the screen instead of the bottom.
        manager.setStackFromEnd(true);
        recycler.setLayoutManager(manager);

        recycler.setAdapter(new FirebaseRecyclerAdapter<Post, PostViewHolder>(Post.class, R.layout.item_post,
                PostViewHolder.class, getQuery(mDatabase)) {
            @Override
            protected void populateViewHolder(final PostViewHolder viewHolder, final Post model, int position) {
                final BaseActivity activity = (BaseActivity) getActivity();
                // getRef(position) is the reference behind this row, so its key is the post key
                // used in every copy of the post.
                final String postKey = getRef(position).getKey();

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openDetailsActivity(postKey);
                    }
                });

                // Sign-in is checked before getUid, which would throw while signed out.
                if (activity.userAuthenticated(false) && model.stars.containsKey(getUid())) {
                    viewHolder.starView.setImageDrawable(IconicsHelper.getCoolChecked(activity));
                } else {
                    viewHolder.starView.setImageDrawable(IconicsHelper.getCoolUnchecked(activity));
                }
                activity.setUserPhoto(viewHolder.photo, model.photoUrl, model.uid);

                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        FirebaseHelper fh = new FirebaseHelper();
                        // Each copy of the post is a separate node, so the star is toggled in all
                        // three, each in its own transaction. Only the first call may show the
                        // sign-in message, so a signed-out tap gives a single toast.
                        fh.onStarClicked(activity, mDatabase.child("posts").child(postKey), true);
                        fh.onStarClicked(activity, mDatabase.child("user-posts").child(model.uid).child(postKey), false);
                        fh.onStarClicked(activity, mDatabase.child("category-posts").child(model.category).child(postKey), false);
                    }
                });
            }
        });
        return rootView;
    }

    public String getUid() {
        // Needs a signed-in user, because getCurrentUser is null otherwise; callers check
        // userAuthenticated first.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Subclasses return the query to list, built on the production root that is passed in.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);
}
