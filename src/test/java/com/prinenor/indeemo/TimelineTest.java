/*
 * Checks the main timeline. The tests cover cards built from synced entries, the prompt shown when
 * there are none, comments posted from a card, and how many comments a card shows. They also cover
 * the column count by screen width, the upload of entries stored but not sent, the offline banner
 * and the upload queue bar.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.server.ServerState;
import com.prinenor.indeemo.services.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TimelineTest extends AppTest {

    @Test
    public void timelineShowsTheEntryCardsOrThePromptWhenEmpty() {
        MainActivity main = signedIn();
        // With no entries, the welcome prompt is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wellcome_container).getVisibility());

        server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        pullToRefresh(main);

        assertEquals(View.GONE, main.findViewById(R.id.wellcome_container).getVisibility());
        // A card joins subject and content with " - ".
        assertTrue(AppHost.visibleText(main).contains("Breakfast - Toast and tea"));
    }

    @Test
    public void aCommentWrittenOnACardIsPostedAndKeptWithItsMoment() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        // The only card's comment button is the first, and only, one found.
        main.findViewById(R.id.buttonComment).performClick();
        host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Looks tasty");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.current();

        // The comment reaches the server and is also kept with the local entry.
        assertEquals("Looks tasty", server.state().comments(breakfast.id).get(0).comment);
        Entry stored = rows(Entry.class).get(0);
        assertEquals(1, stored.entryComments.size());
        assertEquals("Looks tasty", stored.entryComments.iterator().next().comment);
    }

    @Test
    public void aCardShowsTheLatestThreeComments() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        String[] said = {"First", "Second", "Third", "Fourth"};
        for (int i = 0; i < said.length; i++) {
            // updated rises by i, from 1797500000 for "First" to 1797500003 for "Fourth", so
            // "First" is the oldest and the one dropped when three are shown.
            server.state().addComment(breakfast.id, said[i]).updated = 1797500000L + i;
        }
        MainActivity main = signedIn();

        List<String> shown = AppHost.visibleText(main);
        assertFalse(shown.contains("First"));
        assertTrue(shown.containsAll(List.of("Second", "Third", "Fourth")));
    }

    @Test
    public void phonesShowOneColumn() {
        RecyclerView cards = signedIn().findViewById(R.id.cardList);
        // The default phone configuration gives a linear, single-column list.
        assertTrue(cards.getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void wideScreensShowSeveralColumns() {
        RecyclerView cards = signedIn().findViewById(R.id.cardList);
        // A screen 800dp wide gives a staggered grid of 3 spans.
        assertEquals(3, ((StaggeredGridLayoutManager) cards.getLayoutManager()).getSpanCount());
    }

    @Test
    public void pullToRefreshUploadsTheEntriesThatWereNotSent() throws Exception {
        MainActivity main = signedIn();
        // Written straight to the database with syncStatus 2, which the test expects to become 1
        // once uploaded.
        Entry note = new Entry();
        note.subject = "Evening";
        note.content = "A quiet walk";
        note.date = "2026-12-17 19:00:00";
        note.added = 1797534000L;
        note.hash = SharedPreferencesManager.instance().getUserHash(RuntimeEnvironment.getApplication());
        // A random uploadHash lets the uploaded server entry be matched to this note.
        note.uploadHash = UUID.randomUUID().toString();
        note.mediaOrientation = "portrait";
        note.taskid = "303";
        Map<String, Long> tags = new HashMap<>();
        tags.put("0", 303L);
        note.tags = tags;
        note.syncStatus = 2;
        TweekabooApp.getDBHelper().getDao(Entry.class).create(note);

        pullToRefresh(main);
        // The await's result is not checked; the assertions below fail if the status never
        // changed.
        host.await(() -> rows(Entry.class).get(0).syncStatus == 1);

        ServerState.Entry uploaded = server.state().entries().get(0);
        assertEquals("Evening", uploaded.subject);
        assertEquals(note.uploadHash, uploaded.uploadHash);
        assertEquals(1, rows(Entry.class).get(0).syncStatus);
        // After upload, the local row holds the id the server assigned.
        assertEquals(uploaded.id, rows(Entry.class).get(0).id);
    }

    @Test
    public void theMainScreenTellsWhenTheNetworkIsLost() {
        MainActivity main = signedIn();
        View banner = main.findViewById(R.id.no_internet_banner);
        assertEquals(View.GONE, banner.getVisibility());

        // The banner's visibility is checked right after the change, without settle.
        host.setNetworkConnected(false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        host.setNetworkConnected(true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void uploadQueueBarShowsTheQueueLabel() {
        MainActivity main = signedIn();
        // The action and the label's extra share the key "uploadQLabel"; the job is 1 of 2.
        Intent queue = new Intent("uploadQLabel");
        queue.putExtra("uploadQLabel", "Uploading 1 of 2");
        queue.putExtra("jobNumber", 1);
        queue.putExtra("jobCount", 2);
        LocalBroadcastManager.getInstance(main).sendBroadcast(queue);
        host.settle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.uploadsLL).getVisibility());
        assertEquals("Uploading 1 of 2", ((TextView) main.findViewById(R.id.uploadsTV)).getText().toString());
    }
}
