/*
 * Builds the home screen: a two-column grid of post categories, a bottom navigation bar, and a
 * card showing the newest post. onCreateView wires the views and then calls initLatestPost, which
 * shows a progress bar and reads the post with the greatest key once from the database. The read's
 * callback stores the result in post and postKey and calls onPostRetrieved, which fills the card,
 * sets the star icon and attaches the star and card listeners. The host activity must be a
 * BaseActivity, because the database reference, authentication checks, dialogs and photo loading
 * are all reached through casts to it. Category taps and post selection reach other screens
 * through static fields on Variables.
 */
package com.prinenex.colombo.englishcommunityhub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.prinenex.colombo.englishcommunityhub.AllPostsListActivity;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.Variables;
import com.prinenex.colombo.englishcommunityhub.WebViewActivity;
import com.prinenex.colombo.englishcommunityhub.adapters.CategoriesRecyclerAdapter;
import com.prinenex.colombo.englishcommunityhub.helpers.FirebaseHelper;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.models.Post;

/**
 * Receives category taps from the adapter through onItemClick, since onCreateView registers this
 * fragment as the adapter's listener.
 */
public class MainActivityFragment extends Fragment implements CategoriesRecyclerAdapter.OnItemClickListener {

    private static final String TAG = MainActivityFragment.class.getSimpleName();
    private DatabaseReference mDatabase;
    private LoginButton mFacebookLoginButton;

    private CategoriesRecyclerAdapter myCategoriesRecyclerAdapter;

    /**
     * Views of the latest-post card, looked up once in onCreateView and filled in by
     * onPostRetrieved.
     */
    private ImageView photo, mCategoryIV;
    private TextView titleView, authorView, urlView, numStarsView, bodyView;
    private ImageView starView;
    private LinearLayout mStarLayout;

    /**
     * The progress bar and content layout always toggle in opposite directions: onFetchingPost
     * shows the bar and hides the content, and onPostRetrieved does the reverse.
     */
    ProgressBar postProgressPB;
    RelativeLayout postContentRL;
    CardView postCardCV;

    /**
     * Starts as an empty Post so onPostRetrieved has an object to read when the query returns no
     * children; otherwise it is replaced by the value read.
     */
    Post post = new Post();
    /**
     * Stays null until a post is read; onPostRetrieved checks it before attaching listeners, and
     * the star click and detail view use it to address the post.
     */
    String postKey;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        if (Variables.showLogs)
            Log.d(TAG, "lifecycle: onCreateView()");

        // Facebook Login Button
        mFacebookLoginButton = rootView.findViewById(R.id.button_facebook_login);

        // Filter text
        Variables.filterText = "";

        // Latest post views
        titleView = rootView.findViewById(R.id.post_title);
        authorView = rootView.findViewById(R.id.post_author);
        urlView = rootView.findViewById(R.id.post_url);
        starView = rootView.findViewById(R.id.star);
        mCategoryIV = rootView.findViewById(R.id.post_category_IV);
        photo = rootView.findViewById(R.id.post_author_photo);
        numStarsView = rootView.findViewById(R.id.post_num_stars);
        bodyView = rootView.findViewById(R.id.post_body);
        mStarLayout = rootView.findViewById(R.id.star_layout);
        postContentRL = rootView.findViewById(R.id.include_post_content);
        postProgressPB = rootView.findViewById(R.id.include_post_progress_PB);
        postCardCV = rootView.findViewById(R.id.include_post_card_CV);

        // The cast throws ClassCastException unless the host is a BaseActivity; this one reference
        // serves both the latest-post read and the star transactions.
        mDatabase = ((BaseActivity) getActivity()).getDatabaseRef();

        // Initialize Category Adapter
        RecyclerView rv = rootView.findViewById(R.id.recycleview);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv.setFocusable(false);
        myCategoriesRecyclerAdapter = new CategoriesRecyclerAdapter(getActivity());
        myCategoriesRecyclerAdapter.setOnItemClickListener(this);
        rv.setAdapter(myCategoriesRecyclerAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());

        // Each name is added at index 0, so if the adapter inserts at that index the final order
        // is the reverse of these calls, with reading at position 0 and other at position 8.
        // onItemClick looks the tapped position up in R.array.categories_list, so that array must
        // list the categories in the same order.
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_other));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_videos));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_teaching));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_practice));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_grammar));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_vocabulary));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_writing));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_listening));
        myCategoriesRecyclerAdapter.add(0, getString(R.string.cat_reading));

        // Bottom Navigation
        BottomNavigationView bottomNavigationView = rootView
                .findViewById(R.id.bottom_navigation);

        // Set icons to bottom navigation
        Menu menu = bottomNavigationView.getMenu();
        menu.findItem(R.id.action_favorites).setIcon(IconicsHelper.getFavsIcon(getActivity()));
        menu.findItem(R.id.action_my_posts).setIcon(IconicsHelper.getMyPostsIcon(getActivity()));
        menu.findItem(R.id.action_browser).setIcon(IconicsHelper.getBrowserIcon(getActivity()));

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Favorites and my posts first call userAuthenticated(true) and do nothing
                        // further when it returns false; the browser item opens with an empty
                        // extra_url.
                        switch (item.getItemId()) {
                            case R.id.action_browser:
                                startActivity(new Intent(
                                        getActivity(),
                                        WebViewActivity.class)
                                        .putExtra("extra_url", ""));
                                break;
                            case R.id.action_favorites:
                                if (((BaseActivity) getActivity())
                                        .userAuthenticated(true)) {
                                    ((BaseActivity) getActivity())
                                            .showFavsDialog();
                                }
                                break;
                            case R.id.action_my_posts:
                                if (((BaseActivity) getActivity())
                                        .userAuthenticated(true)) {
                                    startActivity(new Intent(getActivity(),
                                            AllPostsListActivity.class)
                                            .putExtra("show_personal", true));
                                }
                                break;
                        }
                        // Returning true for every item, including unmatched IDs, shows the tapped
                        // item as selected.
                        return true;
                    }
                });

        // Get latest post
        initLatestPost();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The position indexes R.array.categories_list directly, so a position past the array's end
     * throws ArrayIndexOutOfBoundsException. The chosen name is passed on through the static
     * Variables.currentCategory, which RecentPostsByCategoryFragment's query reads.
     */
    @Override
    public void onItemClick(CategoriesRecyclerAdapter.ItemHolder item, int position) {
        Variables.currentCategory = getResources()
                .getStringArray(R.array.categories_list)[position];

        startActivity(new Intent(getActivity(), AllPostsListActivity.class));
    }

    /**
     * Ordering keys ascending and keeping limitToLast(1) selects the single child with the
     * greatest key. The listener fires once and is then removed, so the card does not update when
     * new posts arrive.
     */
    private void initLatestPost() {
        onFetchingPost();

        // Get latest post
        mDatabase.child("posts").orderByKey().limitToLast(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The read can return after the fragment is detached, when getActivity()
                        // returns null.
                        if (!isAdded()) return;

                        // Given limitToLast(1), the loop runs at most once. With no posts it runs
                        // zero times, so post keeps its earlier value and postKey stays null, yet
                        // onPostRetrieved still runs and hides the progress bar.
                        if (dataSnapshot != null) {
                            for (DataSnapshot postSnapshot : dataSnapshot
                                    .getChildren()) {
                                // Get Post object
                                post = postSnapshot.getValue(Post.class);

                                // record key
                                postKey = postSnapshot.getRef().getKey();
                            }
                        }

                        onPostRetrieved();
                    }

                    // This handler only logs, so the progress bar from onFetchingPost stays
                    // visible and the content stays hidden.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Getting Post failed, log a message
                        Log.w(TAG, "getUser:onCancelled",
                                databaseError.toException());
                    }
                });
    }

    private void onFetchingPost() {
        postProgressPB.setVisibility(View.VISIBLE);
        postContentRL.setVisibility(View.GONE);
    }

    /**
     * Publishes post as Variables.selectedPost, fills the card and swaps the progress bar for the
     * content. The star shows as checked only when userAuthenticated(false) returns true and the
     * post's stars map contains the current user's uid. Because && stops at a false first operand,
     * getCurrentUser is not called when that check fails.
     */
    private void onPostRetrieved() {
        // Set Selected Post (Global Variable)
        Variables.selectedPost = post;

        titleView.setText(post.title);
        authorView.setText(post.author);
        urlView.setText(post.websiteUrl);
        numStarsView.setText(String.valueOf(post.starCount));
        bodyView.setText(post.body);

        postProgressPB.setVisibility(View.GONE);
        postContentRL.setVisibility(View.VISIBLE);

        // Set category icon
        mCategoryIV.setImageDrawable(
                IconicsHelper.getCategoryIcon(getActivity(), post.category, 60));

        // Determine if the current user has already starred this
        // post and set star image accordingly
        if (((BaseActivity)getActivity()).userAuthenticated(false) &&
                post.stars.containsKey(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            starView.setImageDrawable(IconicsHelper.getCoolChecked(getActivity()));
        } else {
            starView.setImageDrawable(IconicsHelper.getCoolUnchecked(getActivity()));
        }

        ((BaseActivity) getActivity()).setUserPhoto(photo, post.photoUrl, post.uid);

        // With no post read there is nothing to star or open, so no listener is attached.
        if (postKey == null) return;

        // Click listeners
        mStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three references are built at click time from post and postKey, addressing
                // the same post under posts, category-posts/<category> and user-posts/<uid>.
                DatabaseReference globalPostRef = mDatabase.child("posts")
                        .child(postKey);
                DatabaseReference categoryPostRef = mDatabase.child("category-posts")
                        .child(post.category)
                        .child(postKey);
                DatabaseReference userPostRef = mDatabase.child("user-posts")
                        .child(post.uid)
                        .child(postKey);

                // Only star_layout is handled; this listener is set only on mStarLayout, which was
                // found by that ID, so the case always matches.
                switch (v.getId()) {
                    case R.id.star_layout:
                        // A new FirebaseHelper is created on each click, and only the global posts
                        // reference is passed true as the third argument.
                        FirebaseHelper fh = new FirebaseHelper();

                        // Run three transactions
                        fh.onStarClicked(getActivity(), globalPostRef, true);
                        fh.onStarClicked(getActivity(), userPostRef, false);
                        fh.onStarClicked(getActivity(), categoryPostRef, false);

                        break;
                }
            }
        });

        // Card listeners are attached only after a post has been retrieved, so taps during loading
        // or with no post do nothing.
        setupLatestPostListeners();
    }

    /**
     * Runs each time onPostRetrieved finds a key, replacing any listeners already set on the card.
     */
    private void setupLatestPostListeners() {
        // Open detailed view when pressed
        postCardCV.setOnClickListener(new View.OnClickListener() {
            // postKey is non-null here because onPostRetrieved returns before calling
            // setupLatestPostListeners when it is null.
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).openDetailsActivity(postKey);
            }
        });

        postCardCV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the in-app browser with the post's website URL, unlike the bottom bar's
                // browser item, which passes an empty one.
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("extra_url", post.websiteUrl));

                Variables.selectedPost = post;
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
    }
}
