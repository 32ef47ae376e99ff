/*
 * Checks what the signed-in app tells the test server about the device: its push token, sent once
 * and removed once after notifications are turned off, and its timezone offset, sent at start and
 * kept in shared preferences. Each test drives MainActivity through the host, then reads the
 * server's request log and per-user state. The after-step puts back the static token and the
 * default timezone, so each test starts from the same values.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.services.IndeemoFirebaseMessagingService;
import com.prinenor.indeemo.services.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;

/** What the device tells the server about itself: its push token and its timezone offset. */
public class DeviceTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default zone from before the
     * test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The app's process ends with the test; Robolectric keeps its classes, so the token is dropped. */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(IndeemoFirebaseMessagingService.class, "token", "");
        TimeZone.setDefault(zone);
    }

    /**
     * Counts exact matches of one logged request, so a repeated call counts 2.
     */
    private long count(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    /** Leaves My responses for More and comes back, so the timeline resumes. */
    private void revisitMyResponses(MainActivity main) {
        main.findViewById(R.id.navigation_more).performClick();
        host.settle();
        main.findViewById(R.id.navigation_my_responses).performClick();
        host.settle();
    }

    @Test
    public void thePushTokenIsSentOnceAndRemovedOnceWhenNotificationsAreTurnedOff() {
        // Delivered before sign-in, so the token is already there when the timeline first resumes.
        host.deliverPushToken("push-token-1");
        MainActivity main = signedIn();
        revisitMyResponses(main);

        assertEquals(List.of("push-token-1"), List.copyOf(server.state().user(EMAIL).tokens));
        assertEquals(1, count("PUT /webservices/1.8.0/update-token"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(false);
        // Two more resumes with notifications off still give a single DELETE below.
        revisitMyResponses(main);
        revisitMyResponses(main);

        assertTrue(server.state().user(EMAIL).tokens.isEmpty());
        assertEquals(1, count("DELETE /webservices/1.8.0/update-token"));
    }

    @Test
    public void theTimezoneOffsetIsSentAtTheStartAndStored() {
        // Tokyo is UTC+9 with no daylight saving, so the offset is 9 on any date; the server keeps
        // it as the text "9".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        signedIn();

        assertEquals(List.of("9"), server.state().user(EMAIL).timezoneOffsets);
        assertEquals(9, SharedPreferencesManager.instance().getTimezoneOffset(RuntimeEnvironment.getApplication()));
    }
}
