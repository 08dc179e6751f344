/*
 * Robolectric tests of the in-app browser and what it hands on: posting the shown page through
 * NewPostActivity, adding a favorite, and the favorites list reached from the home screen's bottom
 * navigation. A shadow WebView makes every page report the same title, so the title the browser
 * passes to the post form is known in advance. Each test signs in through AppFixture, then checks
 * the outcome by reading back the database under production, and checks the toasts and dialogs
 * shown through Robolectric's shadows.
 */
package com.prinenex.colombo.englishcommunityhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinenex.colombo.englishcommunityhub.models.Favorite;
import com.prinenex.colombo.englishcommunityhub.models.Post;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installs the shadow below for every WebView in this class's tests.
 */
@Config(shadows = BrowserPostFavoritesTest.TitledWebView.class)
public class BrowserPostFavoritesTest extends AppFixture {

    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        @Implementation
        protected String getTitle() { return "Page title"; }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the browser directly at a URL passed under the extra_url key, the same key the
     * favorites list uses when it opens a favorite.
     */
    private static WebViewActivity browse(String url) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_url", url), WebViewActivity.class);
    }

    /**
     * Opens the post form as the browser would, with the URL and title extras, then fills the body
     * field by hand.
     */
    private static NewPostActivity newPost(String url, String title, String body) {
        NewPostActivity a = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewPostActivity.class)
                .putExtra(NewPostActivity.EXTRA_URL, url).putExtra(NewPostActivity.EXTRA_DESCRIPTION, title), NewPostActivity.class);
        ((EditText) a.findViewById(R.id.field_body)).setText(body);
        return a;
    }

    /**
     * Pushes count favorites straight into the database; push keys grow with time, so with a count
     * of 2, Fav 1 is the newer one.
     */
    private void addFavorites(int count) {
        for (int i = 0; i < count; i++)
            db.child("user-favorites/fb-1").push().setValue(new Favorite("Fav " + i, "https://fav" + i + ".example").toMap());
        idle();
    }

    @Test
    public void pageTypedInTheBrowserIsPostedToAllThreeCopies() {
        signIn("fb-1", "Ada Lovelace");
        Variables.currentCategory = "Listening";
        AllPostsListActivity list = start(AllPostsListActivity.class);
        list.findViewById(R.id.fab_new_post).performClick();
        WebViewActivity browser = startNext(list, WebViewActivity.class);
        WebView web = browser.findViewById(R.id.web_view);
        // Started from the list's new-post button with no URL extra, the browser loads the default
        // search page.
        assertEquals("https://www.google.com", shadowOf(web).getLastLoadedUrl());

        EditText address = browser.findViewById(R.id.address_ET);
        address.setText("Example.org/Podcasts");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://Example.org/Podcasts", shadowOf(web).getLastLoadedUrl());

        shadowOf(browser).clickMenuItem(R.id.action_post_page);
        NewPostActivity post = startNext(browser, NewPostActivity.class);
        assertEquals("https://Example.org/Podcasts", text(post, R.id.field_url));
        assertEquals("Page title", text(post, R.id.field_name));
        ((EditText) post.findViewById(R.id.field_body)).setText("Daily podcasts for learners");
        post.findViewById(R.id.category_BT).performClick();
        // Picks position 1 of the category dialog, which the next check shows is Listening.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Listening", text(post, R.id.category_BT));
        post.findViewById(R.id.fab_submit_comment).performClick();
        idle();

        assertTrue(post.isFinishing());
        String key = read("posts").getChildren().iterator().next().getKey();
        for (String path : new String[]{"posts/", "user-posts/fb-1/", "category-posts/Listening/"}) {
            assertEquals(1, read(path).getChildrenCount());
            Post p = read(path + key).getValue(Post.class);
            // All three copies carry the same fields; the stored URL is lower-cased even though
            // the browser loaded it with capitals, and a new post starts with zero stars.
            assertEquals("fb-1 Ada Lovelace Page title Daily podcasts for learners https://example.org/podcasts Listening 0",
                    p.uid + " " + p.author + " " + p.title + " " + p.body + " " + p.websiteUrl + " " + p.category + " " + p.starCount);
            // signIn loaded a Facebook profile, so the post carries a photo URL.
            assertNotNull(p.photoUrl);
        }
    }

    @Test
    public void newPostRefusesBadFieldsAndAsksForACategory() {
        signIn("fb-1", "Ada Lovelace");
        NewPostActivity a = newPost("a.co/x", "Title", "A good page");
        a.findViewById(R.id.fab_submit_comment).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.field_url)).getError());

        a = newPost("https://ok.example", " ", "A good page");
        a.findViewById(R.id.fab_submit_comment).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.field_name)).getError());

        // A body of four letters padded with spaces is refused, as is one containing the offensive
        // word in the next case.
        a = newPost("https://ok.example", "Title", " abcd ");
        a.findViewById(R.id.fab_submit_comment).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.field_body)).getError());

        a = newPost("https://ok.example", "Title", "What a BASTARD page");
        a.findViewById(R.id.fab_submit_comment).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.field_body)).getError());

        a = newPost("https://ok.example", "Title", "A good page");
        a.findViewById(R.id.fab_submit_comment).performClick();
        idle();
        // With every field valid but no category picked, submit shows a toast, opens the category
        // dialog with its nine choices, and writes nothing.
        assertEquals("Select a category.", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        assertEquals(9, latestDialog().getListView().getCount());
        assertFalse(a.isFinishing());
        assertNull(read("posts").getValue());
    }

    @Test
    public void favoritesAreAddedUpToTheReputationLimit() {
        signIn("fb-1", "Ada Lovelace");
        // With reputation 10 and five favorites stored, the first add is allowed and the second is
        // refused, so the limit works out to six here.
        Variables.currentUserReputation = 10;
        addFavorites(5);
        WebViewActivity browser = browse("https://fav.example/new");
        shadowOf(browser).clickMenuItem(R.id.action_add_favorite);
        idle();
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        Favorite last = null;
        for (com.google.firebase.database.DataSnapshot s : read("user-favorites/fb-1").getChildren())
            last = s.getValue(Favorite.class);
        // The last child read is the newest push, stored with the shadow's page title and the
        // browsed URL.
        assertEquals("Page title https://fav.example/new", last.title + " " + last.websiteUrl);

        shadowOf(browser).clickMenuItem(R.id.action_add_favorite);
        idle();
        assertEquals("You have reached your favorites limit.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, read("user-favorites/fb-1").getChildrenCount());
    }

    @Test
    public void signedOutBrowserActionsAskToSignIn() {
        WebViewActivity browser = browse("https://fav.example");
        // Counts toasts from this point, so any shown while the browser started are left out.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(browser).clickMenuItem(R.id.action_post_page);
        shadowOf(browser).clickMenuItem(R.id.action_add_favorite);
        idle();
        // Each action showed the sign-in toast, started nothing, and wrote no favorite.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Please sign in with Facebook first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertNull(read("user-favorites").getValue());
    }

    @Test
    public void favoritesListOpensAndDeletesNewestOnTop() {
        signIn("fb-1", "Ada Lovelace");
        addFavorites(2);
        MainActivity home = start(MainActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_favorites);
        idle();
        // The favorites list sits in a dialog, so its RecyclerView is found there and laid out by
        // hand to create its rows.
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.favorites_recycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(2, rows.getChildCount());
        // Row order is taken from vertical position rather than child index; the top row is the
        // newer favorite.
        View top = rows.getChildAt(0).getTop() < rows.getChildAt(1).getTop() ? rows.getChildAt(0) : rows.getChildAt(1);
        assertEquals("Fav 1", ((TextView) top.findViewById(R.id.fav_name_list_TV)).getText().toString());

        longPress(top);
        // A long press opens the delete prompt rather than the page.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Delete favorite?", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Favorite deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Fav 0", read("user-favorites/fb-1").getChildren().iterator().next().getValue(Favorite.class).title);
        assertEquals(1, read("user-favorites/fb-1").getChildrenCount());

        // Laying out again after the delete lets the list show its single remaining row.
        rows.layout(0, 0, 1000, 1000);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("https://fav0.example", next.getStringExtra("extra_url"));
        // Clicking a favorite also stores its URL in WebViewActivity.newFavUrl.
        assertEquals("https://fav0.example", WebViewActivity.newFavUrl);
        addFavorites(1);
        // A favorite pushed after the dialog opened does not reach the adapter, which still holds
        // one item.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void userWithoutAPhotoPostsToo() {
        signInWithoutPhoto("fb-1", "Ada Lovelace");
        NewPostActivity a = newPost("https://ok.example", "Title", "A good page");
        ((TextView) a.findViewById(R.id.category_BT)).setText("Reading");
        a.findViewById(R.id.fab_submit_comment).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Without a Facebook profile the post is still written, with a null photo URL.
        assertNull(read("posts").getChildren().iterator().next().getValue(Post.class).photoUrl);
    }
}
