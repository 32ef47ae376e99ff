/*
 * Each test gets a new server and AppHost. @Before starts the server and passes its URL to the app
 * through the app.server system property, and @After closes the host, stops the server and clears
 * the property. The helpers act on screens as a user would. Those that cause work call
 * host.settle, so requests and screen changes are done before a test asserts.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.prinenor.indeemo.activity.AuthenticationActivity;
import com.prinenor.indeemo.activity.WelcomeSwipeActivity;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.host.AppRunner;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.notifications.activity.AllowNotificationsActivity;
import com.prinenor.indeemo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Base of the tests: the app under Robolectric (AppRunner), pointed at a fresh server stand-in on a
 * free loopback port, and the steps a user takes on its screens.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {

    protected static final String EMAIL = "participant@example.com";
    protected static final String PASSWORD = "diary2024";

    protected final StandInServer server = new StandInServer();
    protected final AppHost host = new AppHost(server::busy);

    @Before
    public void startServer() {
        server.start();
        // Set only after start, so the URL carries the port the server bound.
        System.setProperty("app.server", server.url());
    }

    @After
    public void stopServer() {
        host.close();
        server.stop();
        // Clearing the property keeps one test's server URL from reaching the next.
        System.clearProperty("app.server");
    }

    /** Launches the app (nobody signed in: it lands on sign-in) and signs in with the form. */
    protected Activity signIn(String email, String password) {
        host.launch();
        Activity auth = host.current();
        assertEquals(AuthenticationActivity.class, auth.getClass());
        type(auth, R.id.editTextEmail, email);
        type(auth, R.id.editTextPassword, password);
        click(auth, R.id.buttonPrimary);
        // Whatever screen shows once the click has settled: the welcome screens on success, still
        // sign-in on failure.
        return host.current();
    }

    /** Signs in as the server's participant and goes through the first-session welcome screens. */
    protected MainActivity signedIn() {
        Activity welcome = signIn(EMAIL, PASSWORD);
        assertEquals(WelcomeSwipeActivity.class, welcome.getClass());
        // Swipes past the first welcome page, jumps the tips pager straight to its last page and
        // presses its done button.
        swipe(welcome.findViewById(R.id.container));
        host.settle();
        ViewPager tips = welcome.findViewById(R.id.tips_pager);
        tips.setCurrentItem(tips.getAdapter().getCount() - 1, false);
        host.settle();
        // The search skips hidden views, so the done button found is the one on screen. If none is
        // visible it returns null and the click throws.
        visibleWithId(tips, R.id.btn_done).performClick();
        Activity allow = host.current();
        assertEquals(AllowNotificationsActivity.class, allow.getClass());
        click(allow, R.id.nextPrimary);
        // Grants the permission request the allow screen raises, after which the main activity is
        // current.
        host.answerPermissions(true);
        return (MainActivity) host.current();
    }

    protected static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // An id may name the TextInputLayout wrapper or the EditText itself. The field takes focus
        // before its text is set, as a user's tap would give it.
        EditText field = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        field.requestFocus();
        field.setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    protected static CharSequence error(Activity activity, int id) {
        // The id must name a TextInputLayout; any other view throws ClassCastException.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    protected static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Pulls the list down, as to refresh it. */
    protected void pullToRefresh(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        // A press at y 100, twenty moves 40 px apart from 120 to 900, and a release at 900: an 800
        // px pull.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 900; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 950, MotionEvent.ACTION_UP, 200, 900, 0));
        // The refresh starts when the spinner's animation ends, which a device learns while
        // drawing frames; Robolectric draws none, so the animation is ended as a frame would.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getAnimation() != null) {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(child, "onAnimationEnd");
            }
        }
        host.current();
    }

    /** The task list tab, then the task's row: its detail screen. */
    protected void openTask(MainActivity main, int taskId) {
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();
        ViewGroup rows = main.findViewById(R.id.llTaskListEntries);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows carry their task id as an Integer tag. If none matches, nothing is clicked and
            // the task list stays shown.
            if (Integer.valueOf(taskId).equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        host.settle();
    }

    /** The rows of a table of the app's database. */
    protected static <T> java.util.List<T> rows(Class<T> table) {
        try {
            // The checked SQLException is rethrown unchecked, so tests need no throws clause.
            return com.prinenor.indeemo.app.TweekabooApp.getDBHelper().getDao(table).queryForAll();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void swipe(View view) {
        long now = SystemClock.uptimeMillis();
        // A 200 px drag to the left at y 400, taking 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static View visibleWithId(View view, int id) {
        // A hidden view's whole subtree is skipped; otherwise the search is depth-first and
        // returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
