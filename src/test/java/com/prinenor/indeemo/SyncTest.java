/*
 * Checks how signing in, pull-to-refresh and editing a moment copy the server's state into the
 * app's local database, read back through rows. Each test seeds the server first, then triggers a
 * sync and compares the stored rows or the server's request log. The seeded task list holds three
 * tasks, with ids 301 to 303 used below.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.TaskListEntry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.server.ServerState;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.stream.Collectors;


public class SyncTest extends AppTest {

    private static List<String> subjects() {
        // Sorted, so comparisons do not depend on the order rows come back from storage.
        return rows(Entry.class).stream().map(e -> e.subject).sorted().collect(Collectors.toList());
    }

    @Test
    public void fullSyncStoresProfileTasksEntriesCommentsAndReminders() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        server.state().addComment(breakfast.id, "Lovely, thank you!");
        server.state().addReminder(EMAIL, "5", "Please add your evening photo");

        signedIn();

        assertEquals(List.of("Breakfast"), subjects());
        // One task-list row and one album per seeded task: 3 each.
        assertEquals(3, rows(TaskListEntry.class).size());
        assertEquals(3, rows(Album.class).size());
        TaskListEntry morning = rows(TaskListEntry.class).stream().filter(t -> t.getId() == 301).findFirst().get();
        assertEquals(morning.getRequired_responses(), morning.getNon_localized_required_responses());
        List<String> types = rows(TweekabooNotification.class).stream().map(n -> n.type).sorted().collect(Collectors.toList());
        // Both sides are sorted so row order does not matter; the seeded comment and reminder must
        // each yield one notification of their type.
        assertEquals(List.of(TweekabooNotification.REMINDER_NOTIFICATION, TweekabooNotification.COMMENT_NOTIFICATION).stream().sorted().collect(Collectors.toList()), types);
        // The task list's intro is written to a local HTML file, which must contain the server's
        // text.
        assertTrue(FileUtils.getFileContent(RuntimeEnvironment.getApplication(), "nativeTaskListIntro.html")
                .contains(server.state().taskList.tasklist_intro));
        // The rating's id is kept in shared preferences.
        assertEquals(server.state().rating.id, SharedPreferencesManager.instance().getRatingId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void entriesTheServerNoLongerListsAreRemovedAtTheNextSync() {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        server.state().addEntry(EMAIL, 303, "Word", "Sunny");
        MainActivity main = signedIn();
        assertEquals(List.of("Breakfast", "Word"), subjects());

        // Once the server drops an entry, the next pull fetches the timeline id list and the local
        // copy of the missing entry is removed.
        server.state().removeEntry(breakfast.id);
        pullToRefresh(main);

        assertEquals(List.of("Word"), subjects());
        assertTrue(server.requests().contains("GET /webservices/1.8.0/diaries/entries/timeline/ids"));
    }

    @Test
    public void aFailedCallLeavesTheStoredData() {
        server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        // Two changes that a successful sync would bring, a new entry and the third task removed,
        // are set up while both sync calls are made to fail once.
        server.state().addEntry(EMAIL, 303, "Word", "Sunny");
        server.state().taskList.tasks.remove(2);
        server.failNext("/webservices/1.8.0/syncallnew");
        server.failNext("/tasklist");

        pullToRefresh(main);

        assertEquals(List.of("Breakfast"), subjects());
        assertEquals(3, rows(TaskListEntry.class).size());
        // The server still holding a session is checked along with the unchanged rows.
        assertFalse(server.state().sessions().isEmpty());
    }

    @Test
    public void aPullTheServerDoesNotAnswerEnds() {
        MainActivity main = signedIn();
        // With the server stopped, the test passes only once timelineIsSyncing turns false,
        // showing the pull ended instead of hanging.
        server.stop();

        pullToRefresh(main);

        assertTrue(host.await(() -> !TweekabooApp.getInstance().timelineIsSyncing));
    }

    @Test
    public void editingAMomentRunsTheTaskListSync() {
        server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        // Task 304 with sequence 4 exists only on the server until a sync brings it.
        ServerState.Task added = new ServerState.Task();
        added.id = 304;
        added.sequence = 4;
        added.task_name = "Added later";
        added.enable_rating = "0";
        server.state().taskList.tasks.add(added);
        // The request count so far marks where the edit's own requests start.
        int before = server.requests().size();

        main.navigateToEditMoment(rows(Entry.class).get(0).localId);
        host.current();

        // Only the requests made after opening the edit screen are checked.
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.contains("GET /webservices/1.8.0/user/checkifonline"));
        assertTrue(requests.contains("POST /webservices/1.8.0/syncallnew"));
        assertFalse(requests.contains("GET /tasklist"));
        // The new task's album is stored while the task-list rows stay at 3, matching a sync
        // through syncallnew without GET /tasklist.
        assertEquals(4, rows(Album.class).size());
        assertEquals(3, rows(TaskListEntry.class).size());
    }
}
