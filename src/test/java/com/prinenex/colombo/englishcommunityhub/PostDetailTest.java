/*
 * Robolectric tests of PostDetailActivity, opened the way a user reaches it: a post is written
 * through FirebaseHelper, then the post card on the home screen is clicked. Helpers open the
 * comment dialog fragment by its "comment" tag and submit text through its field and button,
 * returning the field so its error can be checked. Outcomes are checked in the post-comments and
 * reports paths read back from the database under production, in the comment list's adapter, and
 * in the toasts shown.
 */
package com.prinenex.colombo.englishcommunityhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.prinenex.colombo.englishcommunityhub.helpers.PrepareText;
import com.prinenex.colombo.englishcommunityhub.models.Comment;
import com.prinenex.colombo.englishcommunityhub.models.Report;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostDetailTest extends AppFixture {

    /**
     * Key of the post written by openFromHomeCard; null until that helper has run.
     */
    private String key;

    private PostDetailActivity openFromHomeCard() {
        writePost("fb-2", "Alan Turing", "Phrasal verbs", "Vocabulary");
        key = read("posts").getChildren().iterator().next().getKey();
        MainActivity home = start(MainActivity.class);
        // With a single post stored, the home card can only show this one.
        home.findViewById(R.id.include_post_card_CV).performClick();
        return startNext(home, PostDetailActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DialogFragment commentDialog(PostDetailActivity details) {
        details.findViewById(R.id.button_comment).performClick();
        idle();
        // Returns null when no fragment was added under the comment tag, as when the user is
        // signed out.
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("comment");
    }

    private static EditText submit(DialogFragment dialog, String comment) {
        EditText field = dialog.getDialog().findViewById(R.id.field_name);
        field.setText(comment);
        dialog.getDialog().findViewById(R.id.submit_BT).performClick();
        idle();
        return field;
    }

    @Test
    public void detailsShowThePostAndItsCommentsAndAWrittenCommentAppears() {
        signIn("fb-1", "Ada Lovelace");
        PostDetailActivity details = openFromHomeCard();
        // A comment pushed straight into the database after the activity opened still reaches the
        // list, which then holds one item.
        db.child("post-comments/" + key).push().setValue(new Comment("fb-2", "Alan Turing", "Very clear.", null));
        idle();

        View post = details.findViewById(R.id.post_main_LL);
        assertEquals("Phrasal verbs", text(post, R.id.post_title));
        assertEquals("Alan Turing", text(post, R.id.post_author));
        assertEquals("https://phrasal-verbs.example", text(post, R.id.post_url));
        assertEquals("A useful page about Phrasal verbs", text(post, R.id.post_body));
        assertEquals("0", text(post, R.id.post_num_stars));
        RecyclerView comments = details.findViewById(R.id.comments_list);
        assertEquals(1, comments.getAdapter().getItemCount());

        DialogFragment dialog = commentDialog(details);
        EditText field = submit(dialog, "Thanks, this helped me a lot.");

        DataSnapshot stored = read("post-comments/" + key);
        assertEquals(2, stored.getChildrenCount());
        Comment comment = null;
        for (DataSnapshot c : stored.getChildren()) comment = c.getValue(Comment.class);
        assertEquals("fb-1", comment.uid);
        assertEquals("Ada Lovelace", comment.author);
        assertEquals("Thanks, this helped me a lot.", comment.text);
        // The stored comment takes its uid and author from the signed-in user, and it has a photo
        // URL because signIn loaded a profile.
        assertNotNull(comment.photoUrl);
        // After a good submit the field is cleared and the dialog is no longer showing.
        assertEquals("", field.getText().toString());
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());

        assertEquals(2, comments.getAdapter().getItemCount());
        View row = comments.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ada Lovelace", text(row, R.id.comment_author));
        assertEquals("Thanks, this helped me a lot.", text(row, R.id.comment_body));
        // The newest comment is at position 1, so rows are listed oldest first.
        assertEquals("Very clear.", text(comments.findViewHolderForAdapterPosition(0).itemView, R.id.comment_body));

        details.findViewById(R.id.button_open_page).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://phrasal-verbs.example", page.getStringExtra("extra_url"));
    }

    @Test
    public void commentDialogRefusesEmptyShortAndHeavyAndWarnsOnModerate() {
        PostDetailActivity details = openFromHomeCard();
        // Signed out, the comment button shows the sign-in toast and opens no dialog.
        assertNull(commentDialog(details));
        assertEquals("Please sign in with Facebook first.", ShadowToast.getTextOfLatestToast());

        signIn("fb-1", "Ada Lovelace");
        DialogFragment dialog = commentDialog(details);
        dialog.getDialog().findViewById(R.id.comment_help_TV).performClick();
        idle();
        assertEquals(PrepareText.getCommentHelpText(), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // Blank input, a two-letter comment once spaces are trimmed, and a strong offensive word
        // each leave an error on the field and store nothing.
        assertEquals("Please write something here.", submit(dialog, "   ").getError().toString());
        assertEquals("Please write a longer comment.", submit(dialog, "  hi  ").getError().toString());
        assertEquals("Please don't use this kind of vocabulary, as it might offend other users.",
                submit(dialog, "What a Bastard page").getError().toString());
        assertNull(read("post-comments/" + key).getValue());

        // A milder word only draws a warning toast, and the comment is stored unchanged.
        submit(dialog, "This is shit, but useful");
        assertTrue(ShadowToast.showedToast("Please don't use offensive language, otherwise your post will be "
                + "deleted and you might be banned from using this app."));
        DataSnapshot stored = read("post-comments/" + key);
        assertEquals(1, stored.getChildrenCount());
        assertEquals("This is shit, but useful", stored.getChildren().iterator().next().getValue(Comment.class).text);
    }

    @Test
    public void userWithoutAPhotoCommentsToo() {
        PostDetailActivity details = openFromHomeCard();
        // Signs in after the detail screen has opened, so the comment uses the session current at
        // submit time.
        signInWithoutPhoto("fb-1", "Ada Lovelace");
        submit(commentDialog(details), "Thanks, very useful.");
        Comment comment = read("post-comments/" + key).getChildren().iterator().next().getValue(Comment.class);
        assertEquals("Thanks, very useful.", comment.text);
        assertNull(comment.photoUrl);
    }

    @Test
    public void reportIsStoredWithItsFields() {
        PostDetailActivity details = openFromHomeCard();
        details.findViewById(R.id.button_report).performClick();
        assertEquals("Please sign in with Facebook first.", ShadowToast.getTextOfLatestToast());
        // Signed out, the report button shows a toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        signIn("fb-1", "Ada Lovelace");
        details.findViewById(R.id.button_report).performClick();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing reason 1 stores a report matching Report's map of the reporter, the post's
        // title, body and key, and the reason "Offensive content".
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        idle();

        DataSnapshot reports = read("reports");
        assertEquals(1, reports.getChildrenCount());
        assertEquals(new Report("fb-1", "Ada Lovelace", "Phrasal verbs", "A useful page about Phrasal verbs", key,
                "Offensive content").toMap(), reports.getChildren().iterator().next().getValue());
        assertEquals("Report sent.", ShadowToast.getTextOfLatestToast());
    }
}
