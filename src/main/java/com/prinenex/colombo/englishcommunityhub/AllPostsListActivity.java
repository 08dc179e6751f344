/*
 * Shows a two-tab pager of post lists. When EXTRA_SHOW_PERSONAL is true it uses the personal pair
 * (my top posts and my recent posts); otherwise it uses the category top and recent fragments. The
 * toolbar title comes from the shared Variables.currentCategory. TabLayout takes its labels from
 * the adapter's getPageTitle. The floating button opens WebViewActivity at a search page with a
 * hint toast, but only after the authentication check passes.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.prinenex.colombo.englishcommunityhub.fragments.CategoryTopPostsFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.MyPostsFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.MyTopPostsFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.RecentPostsByCategoryFragment;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;

public class AllPostsListActivity extends BaseActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes this activity, returning to whatever screen launched it.
        finish();
        return false;
    }

    /**
     * If this extra is missing or false, the category tabs are shown.
     */
    public static final String EXTRA_SHOW_PERSONAL = "show_personal";
    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_posts_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(Variables.currentCategory);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getIntent().getBooleanExtra(EXTRA_SHOW_PERSONAL, false)) {
            // getCount reads mFragments while getPageTitle indexes mFragmentNames, so both arrays
            // must keep the same length and order.
            mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                // Both fragments are created as soon as the adapter is built. Index 0 is the
                // top-posts tab and index 1 is the recent-posts tab.
                private final Fragment[] mFragments = new Fragment[]{
                        new MyTopPostsFragment(),
                        new MyPostsFragment(),
                };
                // getString is usable here because this initializer runs inside onCreate, after
                // super.onCreate.
                private final String[] mFragmentNames = new String[]{
                        getString(R.string.heading_my_top_posts),
                        getString(R.string.heading_my_recent_posts)
                };

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public int getCount() {
                    return mFragments.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mFragmentNames[position];
                }
            };
        } else {
            // The structure is the same as the personal adapter; only the fragments and headings
            // differ.
            mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                private final Fragment[] mFragments = new Fragment[]{
                        new CategoryTopPostsFragment(),
                        new RecentPostsByCategoryFragment(),
                };
                private final String[] mFragmentNames = new String[]{
                        getString(R.string.heading_global_top_posts),
                        getString(R.string.heading_global_recent)
                };

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public int getCount() {
                    return mFragments.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mFragmentNames[position];
                }
            };
        }

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page, so two tabs appear, labelled from
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab_newPost = findViewById(R.id.fab_new_post);
        fab_newPost.setImageDrawable(IconicsHelper.getPenIcon(this));
        fab_newPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing unless userAuthenticated(true) returns true. The toast is
                // shown right after startActivity, so it appears over the web view.
                if (userAuthenticated(true)) {
                    // The start page is passed under the extra key "extra_url".
                    startActivity(new Intent(AllPostsListActivity.this, WebViewActivity.class).putExtra("extra_url", "https://www.google.com"));
                    Toast.makeText(AllPostsListActivity.this, "Search the page you want or click the address bar to write the page url.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
