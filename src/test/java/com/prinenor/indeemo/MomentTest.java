/*
 * Seeds entries, comments and files on the test server, signs in, and drives a moment's screens.
 * The tests cover the details screen and its comment dialog, the comment and notification syncs,
 * the full-screen image after a failed first request and video playback. They also cover the edit
 * form, its order of checks and its refusal offline, and deletion, including one the server
 * refuses. The shared steps at the end find screens and work the app's MaterialDialogs.
 * openDetails and editScreen read the fragment in top_container, menu fires toolbar items, and
 * choose and confirm tap rows and positive buttons. texts gathers visible strings, and media loads
 * bytes from test resources.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.prinenor.indeemo.activity.FullscreenImageActivity;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.screens.editMoment.EditMomentFragment;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.momentDetails.MomentDetailFragment;
import com.prinenor.indeemo.screens.video.VideoPlayerActivity;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A moment's details and comments, its full-screen image and video, its edit and delete. */
public class MomentTest extends AppTest {

    @Test
    public void aCardsSubjectOpensTheDetailsWhereACommentIsPosted() {
        // Task 301 is the one the details later show as "Your morning routine".
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        // The rating is set before sign-in, so the first sync brings it along; its value is what
        // ratingText shows.
        breakfast.entryRating = new ServerState.EntryRating();
        breakfast.entryRating.rating_id = server.state().rating.id;
        breakfast.entryRating.rating_level = 2;
        breakfast.entryRating.rating_value = "Love it";
        // One comment is seeded before sign-in, so the one posted below lands at index 1 and the
        // stored entry ends with two.
        server.state().addComment(breakfast.id, "Lovely, thank you!");
        MainActivity main = signedIn();

        View details = openDetails(main);
        // The subject line joins the entry's subject and text with " - ".
        assertEquals("Breakfast - Toast and tea", text(details, R.id.subject));
        assertEquals("Your morning routine", text(details, R.id.tagTitle));
        assertEquals("Love it", text(details, R.id.ratingText));
        assertTrue(texts(details.findViewById(R.id.comments)).contains("Lovely, thank you!"));

        details.findViewById(R.id.buttonComment).performClick();
        host.settle();
        // The comment button opens an input dialog; its input field and positive button are
        // reached through the library's extension helpers.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Toast was burnt");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.current();

        assertEquals("Toast was burnt", server.state().comments(breakfast.id).get(1).comment);
        assertTrue(texts(details.findViewById(R.id.comments)).contains("Toast was burnt"));
        assertEquals(2, rows(Entry.class).get(0).entryComments.size());
    }

    @Test
    public void theEntrysCommentSyncsBringAModeratorsCommentIn() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();

        // Nothing in the app calls these two syncs yet (README); they run as MainFragment and
        // MainPresenter offer them.
        server.state().addComment(breakfast.id, "Lovely, thank you!");
        // This comment was added after sign-in, so only this explicit sync can bring it in; await
        // polls until it is on screen.
        main.getMainFragment().getEntryComments(breakfast.id);
        assertTrue(host.await(() -> AppHost.visibleText(main).contains("Lovely, thank you!")));

        ServerState.Comment asked = server.state().addComment(breakfast.id, "Could you show the table too?");
        // The empty callback means nothing waits on the sync; the await below polls the stored
        // notifications instead.
        main.getMainPresenter().syncCommentNotifications(breakfast.id, () -> { });
        // The match needs both the new comment's id and the comment notification type.
        assertTrue(host.await(() -> rows(TweekabooNotification.class).stream().anyMatch(n -> n.comment_id == asked.id
                && TweekabooNotification.COMMENT_NOTIFICATION.equals(n.type))));
        // The notification sync also leaves both comments on the stored entry.
        assertEquals(2, rows(Entry.class).get(0).entryComments.size());
    }

    @Test
    public void aCardsPhotoOpensFullScreenFromTheFallbackWhenTheFirstUrlFails() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        server.state().attachFile(breakfast.id, "image/png", media("photo.png"));
        MainActivity main = signedIn();

        main.findViewById(R.id.momentImage).performClick();
        // peek reads the intent without taking it from the queue, so the URL can be failed before
        // host.current opens the activity.
        Intent asked = Shadows.shadowOf(main).peekNextStartedActivity();
        String first = Uri.parse(asked.getStringExtra(FullscreenImageActivity.EXTRA_URL)).getPath();
        // Only the next request for this path fails.
        server.failNext(first);
        Activity image = host.current();

        assertEquals(FullscreenImageActivity.class, image.getClass());
        ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(host.await(() -> shown.getDrawable() != null));
        // The same path is asked for twice, the failed request and one more, before the drawable
        // appears.
        assertEquals(2, Collections.frequency(server.requests(), "GET " + first));
    }

    @Test
    public void aCardsPlayButtonPlaysTheStoredVideo() {
        ServerState.Entry kitchen = server.state().addEntry(EMAIL, 302, "Kitchen", "The tour");
        // The upload's key is what the player's URL below is built from.
        ServerState.Upload video = server.state().attachFile(kitchen.id, "video/mp4", media("video.mp4"));
        MainActivity main = signedIn();

        main.findViewById(R.id.playButton).performClick();
        Activity player = host.current();

        assertEquals(VideoPlayerActivity.class, player.getClass());
        // The VideoView sits two levels under the content view: its first child's first child.
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowVideoView playback = Shadows.shadowOf(view);
        assertEquals(server.url() + "/files/" + video.key, playback.getVideoURIString());
        // The platform reports the video ready, later played to its end.
        playback.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Once prepared, the view starts playing.
        assertEquals(ShadowVideoView.START, playback.getCurrentVideoState());
        playback.getOnCompletionListener().onCompletion(null);
        // On completion the player closes, and MainActivity is current again.
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void anEditSavesTheTextTaskAndRatingAndGoesBackToMyResponses() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        openDetails(main);
        // The edit item is taken from the details screen's toolbar.
        menu(main, R.id.action_edit);

        View edit = editScreen(main);
        // The note field is a TextInputLayout; its EditText holds the entry's subject.
        EditText note = ((TextInputLayout) edit.findViewById(R.id.editTextNote)).getEditText();
        assertEquals("Breakfast", note.getText().toString());
        assertEquals("Your morning routine", text(edit, R.id.tagTitle));
        note.setText("Brunch at noon");
        edit.findViewById(R.id.buttonTags).performClick();
        // Picking this task sets the entry's tag to 303, as checked below.
        choose("One word for today");
        edit.findViewById(R.id.buttonRatings).performClick();
        choose("Love it");
        menu(main, R.id.action_save);
        host.current();

        ServerState.Entry saved = server.state().entry(breakfast.id);
        assertEquals("Brunch at noon", saved.subject);
        // The tag map has a single key "0" holding the chosen task's id.
        assertEquals(Map.of("0", 303L), saved.tags);
        assertEquals(2, saved.entryRating.rating_level);
        Entry stored = rows(Entry.class).get(0);
        assertEquals(1, stored.syncStatus);
        assertEquals("Love it", stored.entryRating.rating_value);
        // The edit's success is also announced by a broadcast with this action.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.prinenor.tweekaboo.ACTION_EDIT_SUCCESS".equals(i.getAction())));
        // An empty top_container means the app is back on the main screen, whose timeline shows
        // the new subject.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.top_container));
        assertTrue(AppHost.visibleText(main).contains("Brunch at noon"));
    }

    @Test
    public void saveAsksForATitleThenATaskThenARating() {
        // With task id 0 the save gets past the title check and stops at the task check.
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 0, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        openDetails(main);
        menu(main, R.id.action_edit);
        View edit = editScreen(main);
        EditText note = ((TextInputLayout) edit.findViewById(R.id.editTextNote)).getEditText();

        // An empty title is the first thing save refuses.
        note.setText("");
        menu(main, R.id.action_save);
        confirm(string(R.string.not_note_empty_title));

        note.setText("Brunch");
        menu(main, R.id.action_save);
        confirm(string(R.string.not_select_task));
        // The refused task also replaces the task title with its error text.
        assertEquals(string(R.string.task_non_selected_error), text(edit, R.id.tagTitle).toString());

        edit.findViewById(R.id.buttonTags).performClick();
        choose("Your morning routine");
        menu(main, R.id.action_save);
        confirm(string(R.string.not_select_rating));
        // The missing rating likewise turns the rating title into its error text.
        assertEquals(string(R.string.rating_non_selected_error), text(edit, R.id.ratingTitle).toString());

        // None of the three refused saves reached the server, and the subject there is unchanged.
        assertFalse(server.requests().contains("POST /webservices/1.8.0/diaries/entries/" + breakfast.id));
        assertEquals("Breakfast", server.state().entry(breakfast.id).subject);
        // The form is still the screen on top.
        editScreen(main);
    }

    @Test
    public void editIsRefusedOffline() {
        server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        openDetails(main);
        // The network is cut after the details opened, so only the edit request meets it.
        host.setNetworkConnected(false);

        menu(main, R.id.action_edit);

        assertEquals("Please make sure that you are connected to the internet", ShadowToast.getTextOfLatestToast());
        // The details screen stays on top.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top_container) instanceof MomentDetailFragment);
    }

    @Test
    public void deleteRemovesTheMomentFromTheServerAndTheTimeline() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        openDetails(main);
        menu(main, R.id.action_edit);

        // Delete is offered on the edit screen's menu and asks for confirmation first.
        menu(main, R.id.action_delete);
        confirm(string(R.string.lab_are_you_sure_to_remove));

        assertNull(server.state().entry(breakfast.id));
        assertTrue(rows(Entry.class).isEmpty());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.top_container));
        // With its only moment gone, the main screen shows its welcome container.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wellcome_container).getVisibility());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheMoment() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        openDetails(main);
        menu(main, R.id.action_edit);
        // The delete request to this entry's path is made to fail once.
        server.failNext("/webservices/1.8.0/diaries/entries/" + breakfast.id);

        menu(main, R.id.action_delete);
        confirm(string(R.string.lab_are_you_sure_to_remove));

        assertNotNull(server.state().entry(breakfast.id));
        // The local row stays and the edit screen stays on top.
        assertEquals(1, rows(Entry.class).size());
        editScreen(main);
    }

    // ---- steps on these screens ----

    /** Taps the first card's subject and returns the details screen. */
    private View openDetails(MainActivity main) {
        // findViewById returns the first subject view in the layout, that is, the first card's.
        main.findViewById(R.id.subject).performClick();
        host.settle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.top_container);
        assertTrue(top instanceof MomentDetailFragment);
        return top.requireView();
    }

    /** The edit screen on top of the main screen. */
    private static View editScreen(MainActivity main) {
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.top_container);
        assertTrue(top instanceof EditMomentFragment);
        return top.requireView();
    }

    /** Taps an item of the action bar's menu. */
    private void menu(MainActivity main, int id) {
        // The app settles first so the top screen's menu is built before it is read.
        host.settle();
        // The menu holds the item when the screen offers it; the screens answer false when they handled it.
        android.view.MenuItem item = main.getToolbar().getMenu().findItem(id);
        assertTrue(item != null && item.isVisible());
        // The item is fired through the menu itself, with no flags.
        main.getToolbar().getMenu().performIdentifierAction(id, 0);
        host.current();
    }

    /** In the list dialog on top, taps the row that shows the text, then the dialog's positive button. */
    private void choose(String text) {
        host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        // Every row showing the text is clicked, not only the first; the dialog's choice is then
        // confirmed with its positive button.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
            }
        }
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.settle();
    }

    /** The dialog on top says the message; taps its positive button. */
    private void confirm(String message) {
        host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is searched among all texts in the dialog's window.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The positive button's work may open screens or call the server, so the test waits on the
        // current activity.
        host.current();
    }

    private static CharSequence text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }

    /**
     * Same walk as in the gallery tests: depth-first, every TextView's text, other leaf views
     * adding nothing.
     */
    private static List<String> texts(View view) {
        List<String> found = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static byte[] media(String name) {
        // Reads a classpath resource under /media/; an IOException becomes unchecked, so callers
        // need no throws clause.
        try (InputStream in = MomentTest.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
