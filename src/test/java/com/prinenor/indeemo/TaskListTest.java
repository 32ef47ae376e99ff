/*
 * Checks the task-list tab in both its forms. The first is the native list of tasks with its
 * detail screen, reached from the tab or from the create-response menu's note drawer. The second
 * is the web page the tab shows instead when the user's profile asks for it. Detail screens are
 * pushed into top_container, which topScreen reads.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.main.fragment.BottomDrawerDialog;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.screens.tasklist.TaskListWebViewFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class TaskListTest extends AppTest {

    private static Fragment topScreen(MainActivity main) {
        // Null while nothing is pushed over the tabs, as the fieldwork test expects.
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    private static String detailTitle(MainActivity main) {
        // requireView throws if the fragment has no view; the title view is looked up inside the
        // pushed fragment.
        return ((TextView) topScreen(main).requireView().findViewById(R.id.tvTaskListDetailTitle)).getText().toString();
    }

    @Test
    public void taskListTabShowsTheTasksAndOpensATasksDetail() {
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();

        List<String> shown = AppHost.visibleText(main);
        assertTrue(shown.contains("Your morning routine"));
        assertTrue(shown.contains("A tour of your kitchen"));
        // "0%" is the progress shown with no responses stored.
        assertTrue(shown.contains("0%"));

        ViewGroup rows = main.findViewById(R.id.llTaskListEntries);
        View kitchen = null;
        // The last row tagged 302 is kept; with none, kitchen stays null and the click below
        // throws, failing the test.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(302).equals(rows.getChildAt(i).getTag())) {
                kitchen = rows.getChildAt(i);
            }
        }
        kitchen.performClick();
        host.settle();

        assertTrue(topScreen(main) instanceof NativeTaskListDetailFragment);
        assertEquals("A tour of your kitchen", detailTitle(main));
    }

    @Test
    public void newNoteFromTheMenuPicksATaskInTheDrawer() {
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_new_response).performClick();
        host.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.fab_note).performClick();
        host.settle();

        BottomDrawerDialog drawer = (BottomDrawerDialog) ShadowDialog.getLatestDialog();
        ListView tasks = drawer.findViewById(R.id.lvNativeTasklist);
        // The drawer's adapter items are compared as strings to task names, three of them.
        assertEquals(3, tasks.getAdapter().getCount());
        int word = -1;
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            if ("One word for today".equals(tasks.getAdapter().getItem(i))) {
                word = i;
            }
        }
        // If no item matched, word stays -1; Robolectric's shadow clicks the item as a tap would,
        // invoking the list's item click listener.
        Shadows.shadowOf(tasks).performItemClick(word);
        host.settle();

        assertTrue(topScreen(main) instanceof NativeTaskListDetailFragment);
        assertEquals("One word for today", detailTitle(main));
    }

    @Test
    public void theMenuWarnsInsteadOfAddingWhenFieldworkHasEnded() {
        // Set before sign-in so the synced profile already carries the flag.
        server.state().user(EMAIL).profile.addProperty("fieldwork_ended", true);
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_new_response).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_note).performClick();
        host.settle();

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        TextView message = warning.findViewById(android.R.id.message);
        assertEquals(string(R.string.fieldwork_ended), message.getText().toString());
        // No detail screen was pushed: null in top_container.
        assertEquals(null, topScreen(main));
    }

    @Test
    public void webTaskListLoadsTheProjectsPageWithTheAppsHeaderAndAgent() {
        // The page is served by the test server; display flag 1 with a URL and a label switches
        // the tab to the web view.
        String page = server.url() + "/study/tasks";
        server.state().user(EMAIL).profile.addProperty("display_opco_website_url", 1);
        server.state().user(EMAIL).profile.addProperty("opco_website_url", page);
        server.state().user(EMAIL).profile.addProperty("opco_website_url_label", "Study tasks");
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();

        // The web tab is the primary navigation fragment of the nav host's child manager, not a
        // fragment in top_container.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(tab instanceof TaskListWebViewFragment);
        WebView web = tab.requireView().findViewById(R.id.tlwebView);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        // The app adds an environment header to the request and its name and version to the user
        // agent.
        assertEquals("prod", Shadows.shadowOf(web).getLastAdditionalHttpHeaders().get("X-GSD-Indeemo-Env"));
        assertTrue(web.getSettings().getUserAgentString().contains("TweekabooDroid " + BuildConfig.VERSION_NAME));
        assertTrue(AppHost.visibleText(main).contains("Study tasks"));

        // Tapped again while it shows, the tab keeps its page.
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();
        // Still resumed, so the same fragment instance stayed, and the view's last loaded URL is
        // unchanged.
        assertTrue(tab.isResumed());
        assertEquals(page, Shadows.shadowOf((WebView) main.findViewById(R.id.tlwebView)).getLastLoadedUrl());
    }
}
