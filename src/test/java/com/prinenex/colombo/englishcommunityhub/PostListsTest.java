/*
 * Drives the home screen, the tabbed post lists and the latest-post card under Robolectric,
 * checking row order, which activity each tap starts, and star toggling in all three stored copies
 * of a post. Helpers seed posts with a chosen star count, then read back the rows a RecyclerView
 * has laid out, sorted by their top edge so they read in screen order. Each test seeds its data
 * before starting the activity it examines, and calls idle() after clicks or writes before
 * asserting on what they change.
 */
package com.prinenex.colombo.englishcommunityhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.prinenex.colombo.englishcommunityhub.fragments.GlobalTopPostsFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.PostListFragment;
import com.prinenex.colombo.englishcommunityhub.fragments.RecentPostsFragment;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PostListsTest extends AppFixture {

    /**
     * Writes a post through writePost, takes the last key under posts as the new one, and
     * overwrites starCount in each of the three locations holding the post so top-post order can
     * be set at will; returns that key.
     */
    private String post(String uid, String title, String category, int stars) {
        writePost(uid, uid + " name", title, category);
        String key = null;
        // Keeps the last child's key; push keys sort in creation order, so the newest post comes
        // last.
        for (DataSnapshot s : read("posts").getChildren()) key = s.getKey();
        // The post is held under posts, user-posts/uid and category-posts/category; each gets the
        // same starCount, matching what the star tests later check in all three copies.
        for (String copy : new String[]{"posts/", "user-posts/" + uid + "/", "category-posts/" + category + "/"})
            db.child(copy + key + "/starCount").setValue(stars);
        idle();
        return key;
    }

    /**
     * Seeds Idioms (5 stars, Vocabulary), then Tenses (9, Grammar), then Synonyms (2, Vocabulary).
     * Most starred first gives Tenses, Idioms, Synonyms; newest first gives Synonyms, Tenses,
     * Idioms.
     */
    private void threePosts() {
        post("fb-1", "Idioms", "Vocabulary", 5);
        post("fb-2", "Tenses", "Grammar", 9);
        post("fb-2", "Synonyms", "Vocabulary", 2);
    }

    /**
     * Finds the tab's fragment through the pager adapter and returns its posts list; the fragment
     * must already have a view, so the activity must be started first.
     */
    private static RecyclerView list(AllPostsListActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.container);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.posts_list);
    }

    private static List<View> rowViews(AllPostsListActivity a, int tab) {
        return rowViews(list(a, tab));
    }

    private static List<View> rowViews(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order is layout order, not adapter order, so sorting by top edge gives on-screen
        // order.
        rows.sort(Comparator.comparingInt(View::getTop));
        // Only laid-out rows are children, so this fails if the list has not laid out every item.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static List<String> rows(AllPostsListActivity a, int tab) {
        return rows(list(a, tab));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rowViews(list)) titles.add(((TextView) row.findViewById(R.id.post_title)).getText().toString());
        return titles;
    }

    private static String tab(AllPostsListActivity a, int i) {
        return ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).getText().toString();
    }

    /**
     * Clicks the n-th tile; its holder exists only if the grid has laid out position n.
     */
    private static void tapTile(MainActivity home, int n) {
        RecyclerView grid = home.findViewById(R.id.recycleview);
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    private static IconicsDrawable icon(View v, int id) {
        return (IconicsDrawable) ((ImageView) v.findViewById(id)).getDrawable();
    }

    private static int starColor(View v) {
        return icon(v, R.id.star).getColor();
    }

    /**
     * Adds the fragment into the host's content view and commits at once so its view exists, then
     * idles before reading its rows.
     */
    private static List<String> hosted(MainActivity host, PostListFragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return rows((RecyclerView) fragment.getView().findViewById(R.id.posts_list));
    }

    @Test
    public void globalTopAndRecentListAllPostsWhenHosted() {
        threePosts();
        MainActivity host = start(MainActivity.class);
        assertEquals(Arrays.asList("Tenses", "Idioms", "Synonyms"), hosted(host, new GlobalTopPostsFragment()));
        assertEquals(Arrays.asList("Synonyms", "Tenses", "Idioms"), hosted(host, new RecentPostsFragment()));
    }

    @Test
    public void eachTileOfTheGridOpensItsCategory() {
        MainActivity home = start(MainActivity.class);
        RecyclerView grid = home.findViewById(R.id.recycleview);
        String[] categories = home.getResources().getStringArray(R.array.categories_list);
        // Nine tiles; the loop then checks each against the categories resource array.
        assertEquals(9, grid.getAdapter().getItemCount());
        for (int n = 0; n < categories.length; n++) {
            tapTile(home, n);
            TextView label = grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.categoryTV);
            assertEquals(label.getText().toString(), Variables.currentCategory);
            assertEquals(categories[n], Variables.currentCategory);
            // Each tap must start the list activity; getNextStartedActivity consumes the intent,
            // so the next pass sees only its own tap.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(AllPostsListActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void categoryTabsListItsPostsMostStarredAndNewestOnTop() {
        threePosts();
        MainActivity home = start(MainActivity.class);
        // Tile 3 must be Vocabulary, per the title assertion below; its posts are Idioms (5 stars)
        // and Synonyms (2).
        tapTile(home, 3);

        AllPostsListActivity list = startNext(home, AllPostsListActivity.class);
        assertEquals("Vocabulary", list.getSupportActionBar().getTitle());
        assertEquals("Top posts", tab(list, 0));
        assertEquals("Recent", tab(list, 1));
        assertEquals(Arrays.asList("Idioms", "Synonyms"), rows(list, 0));
        assertEquals(Arrays.asList("Synonyms", "Idioms"), rows(list, 1));
        rowViews(list, 0).get(0).performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The first key under posts is Idioms, written first, so a click on the top row must pass
        // that key.
        assertEquals(read("posts").getChildren().iterator().next().getKey(), PostDetailActivity.mPostKey);
    }

    @Test
    public void myPostsAreRefusedSignedOutAndListedSignedIn() {
        MainActivity home = start(MainActivity.class);
        // Signed out, the button only shows a toast and starts nothing.
        home.findViewById(R.id.action_my_posts).performClick();
        idle();
        assertEquals("Please sign in with Facebook first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // fb-1 owns Podcasts (4 stars) and Stories (2); fb-2's Essays must not appear in fb-1's
        // lists.
        post("fb-1", "Podcasts", "Listening", 4);
        post("fb-2", "Essays", "Writing", 7);
        post("fb-1", "Stories", "Reading", 2);
        signIn("fb-1", "Ada");
        home.findViewById(R.id.action_my_posts).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Starts the list with the intent the tap produced.
        AllPostsListActivity list = start(next, AllPostsListActivity.class);
        assertEquals("My top posts", tab(list, 0));
        assertEquals("My recent posts", tab(list, 1));
        assertEquals(Arrays.asList("Podcasts", "Stories"), rows(list, 0));
        assertEquals(Arrays.asList("Stories", "Podcasts"), rows(list, 1));
    }

    @Test
    public void latestPostCardShowsTheNewestPostAndOpensIt() {
        post("fb-2", "Old news", "Reading", 3);
        // The newest post is the one the card must show; one star from fb-1 matches its starCount
        // of 1 and should color the star active for signed-in fb-1.
        String key = post("fb-2", "Phrasal verbs", "Vocabulary", 1);
        db.child("posts/" + key + "/stars/fb-1").setValue(true);
        signIn("fb-1", "Ada");
        MainActivity home = start(MainActivity.class);

        View card = home.findViewById(R.id.include_post_card_CV);
        assertEquals("Phrasal verbs", ((TextView) card.findViewById(R.id.post_title)).getText().toString());
        assertEquals("fb-2 name", ((TextView) card.findViewById(R.id.post_author)).getText().toString());
        assertEquals("https://phrasal-verbs.example", ((TextView) card.findViewById(R.id.post_url)).getText().toString());
        assertEquals("A useful page about Phrasal verbs", ((TextView) card.findViewById(R.id.post_body)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.post_num_stars)).getText().toString());
        assertEquals(ContextCompat.getColor(home, R.color.cool_active_color), starColor(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.include_post_content).getVisibility());
        assertEquals(FontAwesome.Icon.faw_book, icon(card, R.id.post_category_IV).getIcon());
        assertEquals(CommunityMaterial.Icon.cmd_account_circle, icon(card, R.id.post_author_photo).getIcon());

        // A tap opens the detail screen with this post's key.
        card.performClick();
        assertEquals(key, PostDetailActivity.mPostKey);
        assertEquals(PostDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A long press opens the post's URL in WebViewActivity instead.
        longPress(card);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://phrasal-verbs.example", browser.getStringExtra("extra_url"));
        // Each gesture started exactly one activity; nothing else is queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withNoPostTheCardIgnoresTaps() {
        // With no posts the card has nothing to open, so tapping its star or the card starts
        // nothing.
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.star_layout).performClick();
        home.findViewById(R.id.include_post_card_CV).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void latestPostArrivingAfterTheFragmentIsGoneIsDropped() {
        post("fb-2", "Phrasal verbs", "Vocabulary", 1);
        // Built with create() only, so the activity is never started or resumed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        TextView title = home.findViewById(R.id.post_title);
        FragmentManager fragments = home.getSupportFragmentManager();
        // The main fragment is removed before idling, so data delivered on idle must leave the
        // title empty.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.fragment_main)).commitNow();
        idle();
        assertEquals("", title.getText().toString());
    }

    @Test
    public void starFromTheCardThenUnstarFromAListRowInAllThreeCopies() {
        // Starts at 4 stars, so starring gives 5 and unstarring returns to 4.
        String key = post("fb-2", "Phrasal verbs", "Vocabulary", 4);
        String[] copies = {"posts/", "user-posts/fb-2/", "category-posts/Vocabulary/"};
        signIn("fb-1", "Ada");
        MainActivity home = start(MainActivity.class);
        // Signed in as fb-1, tapping the card's star raises starCount and records fb-1 under stars
        // in every copy.
        home.findViewById(R.id.star_layout).performClick();
        idle();
        for (String c : copies) {
            // Stored numbers read back as Long, hence 5L rather than 5.
            assertEquals(5L, read(c + key + "/starCount").getValue());
            assertEquals(true, read(c + key + "/stars/fb-1").getValue());
        }

        // Sets the shared category directly instead of tapping a tile, as the tile taps above do.
        Variables.currentCategory = "Vocabulary";
        AllPostsListActivity list = start(AllPostsListActivity.class);
        View row = rowViews(list, 0).get(0);
        assertEquals(ContextCompat.getColor(list, R.color.cool_active_color), starColor(row));
        row.findViewById(R.id.star_layout).performClick();
        idle();
        for (String c : copies) {
            assertEquals(4L, read(c + key + "/starCount").getValue());
            // The whole stars node must be gone once fb-1's only entry is removed, not left as an
            // empty map.
            assertNull(read(c + key + "/stars").getValue());
        }
        // Reads the row again after the change, expecting the inactive star color.
        assertEquals(ContextCompat.getColor(list, R.color.color_text_secondary), starColor(rowViews(list, 0).get(0)));
    }

    @Test
    public void starSignedOutChangesNothingAndAsksOnceToSignIn() {
        String key = post("fb-2", "Phrasal verbs", "Vocabulary", 4);
        MainActivity home = start(MainActivity.class);
        // Counts toasts before the tap so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.star_layout).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Please sign in with Facebook first.", ShadowToast.getTextOfLatestToast());
        // Nothing is written: every copy keeps 4 stars and no stars node appears.
        for (String c : new String[]{"posts/", "user-posts/fb-2/", "category-posts/Vocabulary/"}) {
            assertEquals(4L, read(c + key + "/starCount").getValue());
            assertNull(read(c + key + "/stars").getValue());
        }
    }
}
