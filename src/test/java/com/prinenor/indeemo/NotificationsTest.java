/*
 * Exercises the Notifications tab of the main screen against the test server. Comments and
 * reminders are added on the server, brought in by a pull to refresh, then tapped and swiped in
 * the tab's RecyclerView. Rows are found by their description text, and the swipe test sorts the
 * texts, so no check depends on row order. touch feeds raw MotionEvents to the list, which lets
 * the list's own touch handling decide between a tap and a swipe. topScreen and tab tell where a
 * tap led: to a screen stacked in the top container above the tab, or to a new destination of the
 * tab itself.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.momentDetails.MomentDetailFragment;
import com.prinenor.indeemo.screens.reminders.RemindersFragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListFragment;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class NotificationsTest extends AppTest {

    private RecyclerView openNotificationsTab(MainActivity main) {
        // The list is looked up after settle, once the tab switch has taken effect.
        main.findViewById(R.id.navigation_notifications).performClick();
        host.settle();
        return main.findViewById(R.id.notificationsList);
    }

    private static String tabTitle(MainActivity main, int id) {
        // The tests expect the title string followed by " (2)" while two items are new, and the
        // bare title once none are.
        return ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(id).getTitle().toString();
    }

    /** The row whose text holds the given words. */
    private static View row(RecyclerView list, String words) {
        // Only the list's attached children are searched, so a row that is not laid out cannot be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.description)).getText().toString().contains(words)) {
                return row;
            }
        }
        // The failure message lists the text of every visible row, to show what was there instead.
        throw new AssertionError("No row with " + words + " in " + rowTexts(list));
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.description)).getText().toString());
        }
        return texts;
    }

    /** A finger moves over the list from (x, y) by dx: dx 0 is a tap. */
    private void touch(RecyclerView list, View row, float dx) {
        // The finger lands a quarter of the way into the row and halfway down it. Starting left of
        // centre lets a rightward drag of dx begin well inside the row.
        float x = row.getX() + row.getWidth() / 4f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A nonzero dx is split into ten moves 30 ms apart, each dx/10 further. For example, dx
        // 800 moves 80 px at a time, so the list sees a steady drag rather than a jump. With dx 0
        // no moves are sent, and the down and up together form a tap.
        for (int step = 1; step <= 10 && dx != 0; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 30, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        }
        // The up comes 350 ms after the down, at the drag's end point, which is after the last
        // move at 300 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 350, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.settle();
    }

    private static Fragment topScreen(MainActivity main) {
        // The top container holds screens opened over the tab. It is null when none is open, which
        // the first test relies on.
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    private static Fragment tab(MainActivity main) {
        // The tab's current destination is the primary navigation fragment of the nav host's child
        // manager.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void aModeratorsCommentIsListedAfterARefreshAndOpensItsMomentAboveTheTab() {
        // The entry exists before sign-in, so it is already stored locally. The comment and the
        // reminder are added after sign-in, so only the refresh can bring them.
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        server.state().addComment(breakfast.id, "Lovely, thank you!");
        // The server numbers reminders apart from entries, so a reminder may share the entry's id.
        server.state().addReminder(EMAIL, "5", "Please add your evening photo").id = breakfast.id;

        // The refresh alone puts the count of two new items into the tab title, before the tab is
        // even opened.
        pullToRefresh(main);
        assertEquals(string(R.string.activity_notifications) + " (2)", tabTitle(main, R.id.navigation_notifications));
        RecyclerView list = openNotificationsTab(main);

        assertEquals(2, list.getChildCount());
        View comment = row(list, string(R.string.commented_on) + " Breakfast");
        assertEquals("Research", ((TextView) comment.findViewById(R.id.title)).getText().toString());
        touch(list, comment, 0);

        assertTrue(topScreen(main) instanceof MomentDetailFragment);
        // Only the breakfast entry is stored here, so the first Entry row is the one the comment
        // is on. The details screen is keyed by its local id, not by the server id.
        long localId = rows(Entry.class).get(0).localId;
        assertEquals(localId, topScreen(main).requireArguments().getLong("entryId"));

        // The tab, tapped again, closes the details and shows its own rows again.
        list = openNotificationsTab(main);
        // Tapping the tab again removes the screen from the top container. The action bar title
        // goes back to the tab title with no count.
        assertEquals(null, topScreen(main));
        assertEquals(string(R.string.activity_notifications), main.getSupportActionBar().getTitle().toString());
        // row throws when nothing matches, so this line is itself the check that the reminder row
        // is back.
        row(list, "Please add your evening photo");
    }

    @Test
    public void aNewTaskReminderOpensTheReminderWhichLeadsToTheTaskList() {
        MainActivity main = signedIn();
        server.state().addReminder(EMAIL, "6", "A new task is waiting for you");
        pullToRefresh(main);
        RecyclerView list = openNotificationsTab(main);

        // A tap on this reminder opens the reminders screen inside the tab rather than above it.
        touch(list, row(list, "A new task is waiting for you"), 0);

        assertTrue(tab(main) instanceof RemindersFragment);
        assertEquals("A new task is waiting for you", text(main, R.id.notification_text_label).toString());
        long timestamp = rows(TweekabooNotification.class).get(0).timestamp;
        // The date label must equal the stored notification's timestamp formatted with the pattern
        // dd MMM yyyy in the US locale.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(new java.util.Date(timestamp)),
                text(main, R.id.notificationDate).toString());
        click(main, R.id.check_task_list_button);
        assertTrue(tab(main) instanceof NativeTaskListFragment);
    }

    @Test
    public void aSwipeRemovesOneNotificationAndClearAllTheRest() {
        MainActivity main = signedIn();
        server.state().addReminder(EMAIL, "5", "Please add your evening photo");
        server.state().addReminder(EMAIL, "5", "How was your lunch?");
        server.state().addReminder(EMAIL, "6", "A new task is waiting for you");
        pullToRefresh(main);
        RecyclerView list = openNotificationsTab(main);
        assertEquals(3, list.getChildCount());

        // A rightward drag of 80% of the list's width is a swipe, which removes that one row and
        // leaves the other two.
        touch(list, row(list, "How was your lunch?"), list.getWidth() * 0.8f);

        assertEquals(List.of("A new task is waiting for you", "Please add your evening photo"),
                rowTexts(list).stream().sorted().collect(Collectors.toList()));
        TweekabooNotification lunch = rows(TweekabooNotification.class).stream()
                .filter(n -> n.alert.equals("How was your lunch?")).findFirst().get();
        // The swiped notification stays in the database, marked both viewed and deleted, instead
        // of being removed.
        assertTrue(lunch.isViewed && lunch.isDeleted);

        // Clear all is a toolbar action. After it, the list is empty, every stored notification is
        // viewed, the empty label shows, and the count leaves the tab title.
        main.getToolbar().findViewById(R.id.action_clear_all).performClick();
        host.settle();

        assertEquals(0, list.getChildCount());
        assertTrue(rows(TweekabooNotification.class).stream().allMatch(n -> n.isViewed));
        assertTrue(AppHost.visibleText(main).contains(string(R.string.layout_no_notifications_label)));
        assertEquals(string(R.string.activity_notifications), tabTitle(main, R.id.navigation_notifications));
    }
}
