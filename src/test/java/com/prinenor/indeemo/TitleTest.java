/*
 * Checks that the toolbar title follows each bottom tab and each screen pushed over a tab, and
 * returns to the tab's title when that screen is popped with back.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.prinenor.indeemo.screens.main.activity.MainActivity;

import org.junit.Test;

public class TitleTest extends AppTest {

    /**
     * Taps a tab, settles, and returns the toolbar title; it is also called just to switch tabs.
     */
    private String tapTab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        host.settle();
        return main.getToolbar().getTitle().toString();
    }

    @Test
    public void eachTabAndEachScreenPoppedBackToShowsItsOwnTitle() {
        server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        MainActivity main = signedIn();
        assertEquals(string(R.string.main_tab_my_responses), main.getToolbar().getTitle().toString());
        // The subject view of the only card opens its moment, titled with the entry's subject.
        main.findViewById(R.id.subject).performClick();
        host.settle();
        assertEquals("Breakfast", main.getToolbar().getTitle().toString());
        main.onBackPressed();
        host.settle();
        assertEquals(string(R.string.main_tab_my_responses), main.getToolbar().getTitle().toString());

        assertEquals(string(R.string.drawer_task_list), tapTab(main, R.id.navigation_task_list));
        assertEquals(string(R.string.main_tab_my_responses), tapTab(main, R.id.navigation_my_responses));
        assertEquals(string(R.string.activity_notifications), tapTab(main, R.id.navigation_notifications));
        assertEquals(string(R.string.main_tab_more), tapTab(main, R.id.navigation_more));

        tapTab(main, R.id.navigation_task_list);
        ViewGroup tasks = main.findViewById(R.id.llTaskListEntries);
        // The first task row is opened without checking its tag.
        View first = tasks.getChildAt(0);
        first.performClick();
        host.settle();
        assertEquals(string(R.string.task_details), main.getToolbar().getTitle().toString());
        main.onBackPressed();
        host.settle();
        assertEquals(string(R.string.drawer_task_list), main.getToolbar().getTitle().toString());

        // The first row is looked up again after back rather than reusing the earlier reference.
        first = ((ViewGroup) main.findViewById(R.id.llTaskListEntries)).getChildAt(0);
        first.performClick();
        host.settle();
        // Switching tabs with a task's detail open shows the tab's title, not the detail's.
        assertEquals(string(R.string.main_tab_my_responses), tapTab(main, R.id.navigation_my_responses));
    }
}
