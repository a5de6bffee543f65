/*
 * Robolectric tests of the comment panel on a question screen: reading, sorting and folding the
 * tree, writing with styles, signs and images, replying, editing, rating, and the jump from My
 * comments to a comment. Each test puts its own question, with an id from 191 to 197, first in the
 * question list. Other users are registered and post on device DEVICE, and openComments opens the
 * panel. tree() and rows() render the panel as a pipe-separated string that tests compare with
 * expected layouts. @After restores the server, clears the sync controller and removes the added
 * questions.
 */
package com.norbevan.ppdukraineexam.view.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.view.base.FullscreenImageDialog;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J28 read, J29 write and reply, J30 edit, J31 rate comments on a test screen; J48's jump to a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Device id used for other users' logins and comments, kept apart from the device of the app's
     * logged-in user.
     */
    private static final String DEVICE = "other-device";

    private MainActivity activity;

    @Before
    public void start() {
        activity = AppHost.startHome();
    }

    /**
     * Runs after every test so that a test which set the server unreachable or added questions
     * does not affect the next one. Ids 190 to 199 satisfy id / 10 == 19, which covers every
     * question the tests add.
     */
    @After
    public void clean() {
        ApiServer.setUnreachable(false);
        SyncDataController.getInstance().clear();
        DataControllerHelper.getQuestions().removeIf(question -> question.getId() / 10 == 19);
    }

    @Test
    public void readsTheTreeSortedWithLongThreadsFoldedAndImagesFullScreen() throws Exception {
        int q = 191;
        int author = otherUser("c28-author@example.com"), fan = otherUser("c28-fan@example.com");
        // The first root carries an image, which is opened full screen later in the test.
        int first = comment(author, "first <b>root</b>", 0, q, AppHost.png(400, 0));
        for (int n = 1; n <= 4; n++) {
            // Replies 1 to 3 answer the first root. Reply 4 gets parent first + 3, and the tree
            // below shows it nested under reply 3 at twice the indent.
            comment(author, "reply " + n, n == 4 ? first + 3 : first, q, null);
        }
        // Sleeping past a second makes the second root later than the first, so sorting by order
        // puts it on top while popularity keeps the liked first root on top.
        Thread.sleep(1100);
        comment(author, "second root", 0, q, null);
        WebManager.getInstance().rateComment(fan, DEVICE, RateStatusEnum.LIKE, first).execute();

        openComments(q);
        // With popularity sorting, replies 1 and 2 are shown, replies 3 and 4 sit in a hidden
        // group, and +2 is the show-more row.
        String byPopularity = "first root|reply 1|reply 2|[reply 3|reply 4]|+2|second root";
        assertEquals(byPopularity, tree());
        click(R.id.sortByOrderButton);
        assertEquals("second root|first root|reply 1|reply 2|[reply 3|reply 4]|+2", tree());
        click(R.id.sortByPopularityButton);
        assertEquals(byPopularity, tree());
        LinearLayout container = activity.findViewById(R.id.commentsContainer);
        // Child 4 is the show-more row (0 first root, 1 and 2 replies, 3 the group). Clicking it
        // shows the group and hides +2.
        container.getChildAt(4).performClick();
        assertEquals("first root|reply 1|reply 2|(reply 3|reply 4)|second root", tree());
        // Inside the group at index 3, child 1 is reply 4, indented by two steps of 20 dp.
        View reply4 = ((ViewGroup) container.getChildAt(3)).getChildAt(1);
        assertEquals(2 * Tools.fromDPToPX(20), ((ViewGroup.MarginLayoutParams) reply4.getLayoutParams()).leftMargin);

        ImageView image = (ImageView) ((ViewGroup) container.getChildAt(0).findViewById(R.id.imagesContainer)).getChildAt(0);
        AppHost.runUntil(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullscreenImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.closeCommentsButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showCommentsButton).getVisibility());

        // the answer for a question left while its comments loaded is not shown for the next one
        CommentsView panel = activity.findViewById(R.id.commentsView);
        // Switching to q - 1, opening and closing at once, then returning to q starts a load whose
        // answer belongs to the wrong question. The one-second sleep lets that answer arrive
        // before the panel is opened again for q, which must still show q's tree.
        panel.setQuestionId(q - 1);
        activity.findViewById(R.id.showCommentsButton).performClick();
        activity.findViewById(R.id.closeCommentsButton).performClick();
        panel.setQuestionId(q);
        Thread.sleep(1000);
        AppHost.settle();
        click(R.id.showCommentsButton);
        AppHost.runUntil(() -> activity.findViewById(R.id.createCommentTextView).getVisibility() == View.VISIBLE);
        assertEquals(byPopularity, tree());
    }

    @Test
    public void guestIsSentToLoginUserWritesStyledCommentWithSignMarkingAndImageAndReplies() throws Exception {
        int q = 192;
        int author = otherUser("c29-author@example.com");
        comment(author, "a question", 0, q, null);
        openComments(q);
        // As a guest, Create comment offers login, and yes leads to LOGIN.
        click(R.id.createCommentTextView);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LOGIN);
        AppHost.logIn("c29-writer@example.com", "secret1");

        openComments(q);
        click(R.id.createCommentTextView);
        View dialog = writeDialog();
        EditText editor = dialog.findViewById(R.id.commentEditText);
        // "gone" is typed bold, then "plain " is typed with bold off. delete(0, 4) removes "gone"
        // and replace rewrites the first letter, so no bold span from "gone" may survive in the
        // styles checked later.
        dialog.findViewById(R.id.boldImageView).performClick();
        type(editor, "gone");
        dialog.findViewById(R.id.boldImageView).performClick();
        type(editor, "plain ");
        editor.getText().delete(0, 4);
        editor.getText().replace(0, 1, "p");
        // Each style is switched on, one word is typed and the style is switched off again, so
        // each word should end up with exactly its own span.
        for (int id : new int[]{R.id.boldImageView, R.id.italicImageView, R.id.underlineImageView}) {
            dialog.findViewById(id).performClick();
            type(editor, id == R.id.boldImageView ? "bold" : id == R.id.italicImageView ? "italic" : "under");
            dialog.findViewById(id).performClick();
        }
        type(editor, " *9.9 ");
        // Inserts the first sign and the first marking. The shown text must contain each one's
        // localized name followed by " 1.1".
        choose(dialog, R.id.addSignImageView);
        choose(dialog, R.id.addRazmetkaImageView);

        // A 200-wide image is rejected for low resolution. A text file gets the same message once
        // invalid image data is disallowed, so BitmapFactory fails on it instead of decoding it.
        assertEquals(activity.getString(R.string.image_small_resolution_description), pick(dialog, AppHost.png(200, 0)));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File note = new File(activity.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "not an image".getBytes());
        assertEquals(activity.getString(R.string.image_small_resolution_description), pick(dialog, note));
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // An image of 2200 * 1024 bytes is rejected as too big, while png(400, 0) passes with no
        // message and is the only image left in the dialog.
        assertEquals(activity.getString(R.string.image_big_size_description_2), pick(dialog, AppHost.png(400, 2200 * 1024)));
        assertEquals(null, pick(dialog, AppHost.png(400, 0)));
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.imagesContainer)).getChildCount());
        dialog.findViewById(R.id.sendTextView).performClick();
        // The expected row applies the same trimming and NUL removal to the editor's text that
        // rows() applies to the displayed comment.
        AppHost.runUntil(() -> tree().equals("a question|" + editor.getText().toString().trim().replace("\0", "")));

        LinearLayout container = activity.findViewById(R.id.commentsContainer);
        View mine = container.getChildAt(1);
        Spanned text = (Spanned) ((TextView) mine.findViewById(R.id.contentTextView)).getText();
        assertEquals("B(bold) I(italic) U(under)", styles(text));
        String shown = text.toString();
        assertTrue(shown, shown.contains(activity.getString(R.string.sign_first_letter_upper_case) + " 1.1")
                && shown.contains(activity.getString(R.string.razmetka_first_letter_upper_case) + " 1.1") && shown.contains(" *9.9 "));
        // The user's own comment has no reply link.
        assertEquals(View.GONE, mine.findViewById(R.id.replyToCommentTextView).getVisibility());
        AppHost.runUntil(() -> ((ViewGroup) mine.findViewById(R.id.imagesContainer)).getChildCount() == 1);

        // Replying to the first comment puts the reply right after it, indented one 20 dp step.
        container.getChildAt(0).findViewById(R.id.replyToCommentTextView).performClick();
        View replyDialog = writeDialog();
        type(replyDialog.findViewById(R.id.commentEditText), "my reply");
        replyDialog.findViewById(R.id.sendTextView).performClick();
        AppHost.runUntil(() -> tree().startsWith("a question|my reply|"));
        assertEquals(Tools.fromDPToPX(20), ((ViewGroup.MarginLayoutParams) container.getChildAt(1).getLayoutParams()).leftMargin);
        // None of the comment texts stored on the server may contain a "<p" tag.
        for (CommentWebData stored : WebManager.getInstance().getCommentsByQuestionId(q).execute().body()) {
            assertFalse(stored.getText(), stored.getText().contains("<p"));
        }
    }

    @Test
    public void editingMyCommentKeepsItsImage() throws Exception {
        int q = 193;
        AppHost.logIn("c30-editor@example.com", "secret1");
        User me = DataControllerHelper.getUser();
        WebManager.getInstance().addComment(me.getId(), me.getDeviceId(), "old <b>text</b>", 0, q,
                new String[]{AppHost.png(400, 0).getPath()}).execute();
        openComments(q);
        LinearLayout container = activity.findViewById(R.id.commentsContainer);
        // The user's own comment shows no reply link.
        assertEquals(View.GONE, container.getChildAt(0).findViewById(R.id.replyToCommentTextView).getVisibility());
        // With the server unreachable, Edit must show the check_internet_connection toast and
        // leave no write dialog open.
        ApiServer.setUnreachable(true);
        container.getChildAt(0).findViewById(R.id.editCommentTextView).performClick();
        AppHost.runUntil(() -> ShadowToast.showedToast(activity.getString(R.string.check_internet_connection)) && activity
                .getSupportFragmentManager().findFragmentByTag(WriteCommentDialogFragment.class.toString()) == null);
        ApiServer.setUnreachable(false);
        container.getChildAt(0).findViewById(R.id.editCommentTextView).performClick();
        View dialog = writeDialog();
        // The edit dialog shows its warning, waits for its loader to hide, then holds the one
        // stored image and the text without tags.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.warningContainer).getVisibility());
        AppHost.runUntil(() -> dialog.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.imagesContainer)).getChildCount());
        EditText editor = dialog.findViewById(R.id.commentEditText);
        assertEquals("old text", editor.getText().toString());
        // The cursor moves to the end before bold is clicked. The result keeps only the original
        // bold span over "text", so " new" ends up unstyled.
        editor.setSelection(editor.length());
        dialog.findViewById(R.id.boldImageView).performClick();
        type(editor, " new");
        dialog.findViewById(R.id.sendTextView).performClick();
        AppHost.runUntil(() -> tree().equals("old text new"));
        View edited = container.getChildAt(0);
        assertEquals("B(text)", styles((Spanned) ((TextView) edited.findViewById(R.id.contentTextView)).getText()));
        AppHost.runUntil(() -> ((ViewGroup) edited.findViewById(R.id.imagesContainer)).getChildCount() == 1);
    }

    @Test
    public void likesAndDislikesAnothersCommentButNotMyOwn() throws Exception {
        int q = 194;
        int author = otherUser("c31-author@example.com");
        comment(author, "theirs", 0, q, null);
        openComments(q);
        click(R.id.likeButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LOGIN);
        AppHost.logIn("c31-rater@example.com", "secret1");
        User me = DataControllerHelper.getUser();
        WebManager.getInstance().addComment(me.getId(), me.getDeviceId(), "mine", 0, q, null).execute();

        openComments(q);
        LinearLayout container = activity.findViewById(R.id.commentsContainer);
        View theirs = container.getChildAt(0), mine = container.getChildAt(1);
        // Like, dislike, then dislike again give the following states (likes, dislikes, result,
        // like-button alpha): liked is 1 0 1 255, disliked is 0 1 -1 102, and a second dislike
        // clears back to 0 0 0 102.
        int[] buttons = {R.id.likeButton, R.id.dislikeButton, R.id.dislikeButton};
        String[] counts = {"1 0 1 255", "0 1 -1 102", "0 0 0 102"};
        for (int i = 0; i < buttons.length; i++) {
            theirs.findViewById(buttons[i]).performClick();
            AppHost.settle();
            assertEquals(counts[i], rating(theirs));
        }
        // Rating the user's own comment only shows a toast and leaves its counts unchanged.
        mine.findViewById(R.id.likeButton).performClick();
        assertEquals(activity.getString(R.string.сant_rate_your_comment), ShadowToast.getTextOfLatestToast());
        assertEquals("0 0 0 102", rating(mine));
    }

    @Test
    public void myCommentsJumpToTheQuestionShowingMyCommentUnfolded() throws Exception {
        int q = 195;
        int author = otherUser("c48-author@example.com");
        int root = comment(author, "root", 0, q, null);
        // Three replies from the author come before the user's reply, which is added after login.
        for (int n = 1; n <= 3; n++) {
            comment(author, "reply " + n, root, q, null);
        }
        AppHost.logIn("c48-me@example.com", "secret1");
        User me = DataControllerHelper.getUser();
        WebManager.getInstance().addComment(me.getId(), me.getDeviceId(), "my late reply", root, q, null).execute();

        // Each question is inserted at index 0, so the order becomes 196, q, 197. Question q is
        // therefore not first, and the jump has to find it.
        question(197);
        question(q);
        question(196);
        activity.setState(ViewStateEnum.PROFILE);
        AppHost.runUntil(() -> activity.findViewById(R.id.myCommentsButton) != null);
        activity.findViewById(R.id.myCommentsButton).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.goToQuestionTextView).performClick();
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LEARN_SECTION
                && activity.findViewById(R.id.commentsContainer) != null
                && activity.findViewById(R.id.commentsContainer).getVisibility() == View.VISIBLE
                && ("Question " + q).equals(((TextView) activity.findViewById(R.id.examingViewQuestionTextView)).getText().toString()));
        assertEquals("Question " + q, ((TextView) activity.findViewById(R.id.examingViewQuestionTextView)).getText().toString());
        assertEquals("root|reply 1|reply 2|reply 3|my late reply", tree());
    }

    /** A section-1 question of the test's own, put first in the section's ticket (a login reloads the questions). */
    private static void question(int id) throws Exception {
        // The questions are added after any login, since a login reloads the list and would drop
        // them.
        DataControllerHelper.getQuestions().add(0, new QuestionData(new JSONObject().put("i", id).put("si", 1)
                .put("rai", 0).put("q", "Question " + id).put("a", new JSONArray().put("right").put("wrong"))));
    }

    /** Another registered user, logged in on another device through the app's WebManager. */
    private static int otherUser(String email) throws Exception {
        AppHost.registerActivated(email, "secret1");
        // Logging in on DEVICE keeps the other user's session separate from the app's own user.
        return WebManager.getInstance().loginUser(email, "secret1", DEVICE, true, false).execute().body().getId();
    }

    private static int comment(int userId, String text, int parentId, int q, File image) throws Exception {
        // The server's result string is the new comment's id. A null image sends no image paths.
        return Integer.parseInt(WebManager.getInstance().addComment(userId, DEVICE, text, parentId, q,
                image == null ? null : new String[]{image.getPath()}).execute().body().getResult());
    }

    /** Opens the section test (as the sections list does) on the first question, then its comments. */
    private void openComments(int q) throws Exception {
        // The question is added first, then the first section is passed to LEARN_SECTION the same
        // way the sections list does, so q is the question shown.
        question(q);
        activity.setCommunicationValue("section", new SelectedSection(DataControllerHelper.getSections().get(0), false));
        activity.setState(ViewStateEnum.LEARN_SECTION);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LEARN_SECTION && activity.findViewById(R.id.showCommentsButton) != null);
        AppHost.settle();
        assertEquals("Question " + q, ((TextView) activity.findViewById(R.id.examingViewQuestionTextView)).getText().toString());
        click(R.id.showCommentsButton);
        // The create-comment link becoming visible marks the comments as loaded.
        AppHost.runUntil(() -> activity.findViewById(R.id.createCommentTextView).getVisibility() == View.VISIBLE);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /** The panel's rows: comment texts, [hidden] or (shown) folded replies, +N for "show more". */
    private String tree() {
        // rows() begins every entry with a pipe, so only the first one is removed.
        return rows(activity.findViewById(R.id.commentsContainer)).replaceFirst("^\\|", "");
    }

    /**
     * A comment gives its text without NULs, trimmed. A visible show-more row gives + and the
     * digits of its label. Any other LinearLayout is a reply group wrapped in () when shown and []
     * when hidden, for example |(reply 3|reply 4). The specific types are tested before
     * LinearLayout, so comment and show-more views are never treated as groups.
     */
    private static String rows(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CommentItemView) {
                s.append('|').append(((TextView) v.findViewById(R.id.contentTextView)).getText().toString().replace("\0", "").trim());
            } else if (v instanceof ShowMoreCommentsView) {
                s.append(v.getVisibility() == View.VISIBLE ? "|+" + ((TextView) v.findViewById(R.id.text)).getText().toString().replaceAll("\\D", "") : "");
            } else if (v instanceof LinearLayout) {
                boolean shown = v.getVisibility() == View.VISIBLE;
                // substring(1) drops the leading pipe of the nested output, so the bracket
                // directly precedes the first reply.
                s.append(shown ? "|(" : "|[").append(rows((ViewGroup) v).substring(1)).append(shown ? ")" : "]");
            }
        }
        return s.toString();
    }

    private View writeDialog() {
        // The fragment is found by the tag WriteCommentDialogFragment.class.toString(). The wait
        // also requires its view with loaderContainer, because the fragment can exist before its
        // view is created.
        AppHost.runUntil(() -> {
            WriteCommentDialogFragment f = (WriteCommentDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(WriteCommentDialogFragment.class.toString());
            return f != null && f.getView() != null && f.getView().findViewById(R.id.loaderContainer) != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(WriteCommentDialogFragment.class.toString()).getView();
    }

    private static void type(EditText editor, String text) {
        // Inserts at the selection start without replacing any selected text, as typing at the
        // cursor would.
        editor.getText().insert(editor.getSelectionStart(), text);
    }

    /** Opens a sign or marking chooser and picks its first code. */
    private void choose(View dialog, int button) {
        // The chooser opens as a dialog, and its grid is read only once it has children.
        dialog.findViewById(button).performClick();
        AppHost.settle();
        RecyclerView grid = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        AppHost.runUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.mainContainer).performClick();
        AppHost.settle();
    }

    /** Picks an image through the picker; the message it gives, null for none. */
    private String pick(View dialog, File image) {
        // Remembers the current latest dialog. If no new dialog appears after the result arrives,
        // the image was accepted and null is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addImageImageView).performClick();
        Intent picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
        // Feeds the picker's result back as if the user had chosen the file, through a file URI.
        shadowOf(activity).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppHost.settle();
        Dialog message = ShadowDialog.getLatestDialog();
        if (message == before) {
            return null;
        }
        message.dismiss();
        return ((TextView) message.findViewById(R.id.messageTextView)).getText().toString();
    }

    /** The bold, italic and underline spans with the text each covers, in order. */
    private static String styles(Spanned text) {
        StringBuilder s = new StringBuilder();
        // Only UnderlineSpan and StyleSpan are counted, in the order getSpans returns them. Any
        // StyleSpan that is not bold is reported as I.
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            String kind = span instanceof UnderlineSpan ? "U" : span instanceof StyleSpan
                    ? (((StyleSpan) span).getStyle() == Typeface.BOLD ? "B" : "I") : null;
            if (kind != null) {
                s.append(' ').append(kind).append('(').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(')');
            }
        }
        return s.toString().trim();
    }

    /** likes, dislikes, result, like button alpha */
    private static String rating(View comment) {
        // The like button's alpha distinguishes a liked comment (255) from one that is not liked
        // (102).
        return ((TextView) comment.findViewById(R.id.likeCountTextView)).getText() + " "
                + ((TextView) comment.findViewById(R.id.dislikeCountTextView)).getText() + " "
                + ((TextView) comment.findViewById(R.id.likeResultTextView)).getText() + " "
                + ((ImageView) comment.findViewById(R.id.likeButton)).getImageAlpha();
    }
}
