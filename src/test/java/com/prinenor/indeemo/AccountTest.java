/*
 * Tests sign-in, form checks, password reset, the privacy link, logout and a server-side session
 * end. Each test drives the screens through AppTest's helpers. It then checks the screen now
 * showing, the server's request log and sessions, and the session hash the app stored.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.prinenor.indeemo.activity.AuthenticationActivity;
import com.prinenor.indeemo.activity.WebViewActivity;
import com.prinenor.indeemo.activity.WelcomeSwipeActivity;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.services.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountTest extends AppTest {

    /**
     * The app stores this on sign-in; tests compare it with the server's session, and after any
     * sign-out it must be empty.
     */
    private static String hash() {
        return SharedPreferencesManager.instance().getUserHash(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInStoresTheSessionLoadsTheProfileAndOpensTheMainScreen() {
        Activity screen = signIn(EMAIL, PASSWORD);

        // A successful sign-in lands on the welcome screens, yet the app has already registered
        // its main activity.
        assertEquals(WelcomeSwipeActivity.class, screen.getClass());
        assertNotNull(TweekabooApp.getInstance().getMainActivity());
        assertEquals(1, server.state().sessions().size());
        assertEquals(server.state().sessions().get(0).hash, hash());
        List<String> requests = server.requests();
        assertTrue(requests.contains("POST /webservices/1.8.0/user"));
        assertTrue(requests.contains("POST /webservices/1.8.0/syncallnew"));
        // Checks the order in the server's log: the profile is fetched only after the full sync.
        assertTrue(requests.indexOf("GET /webservices/1.8.0/profile")
                > requests.indexOf("POST /webservices/1.8.0/syncallnew"));
        assertEquals(EMAIL, SharedPreferencesManager.instance().getUserEmail(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheServerErrorCodesMessage() {
        Activity screen = signIn(EMAIL, "not-the-password");

        assertEquals(AuthenticationActivity.class, screen.getClass());
        // A rejected sign-in shows an AlertDialog whose title is the message for the server's
        // error, and no session is created.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(string(R.string._ERROR_WS_FAILD_TO_LOG_IN_INCORECT_LOGIN_OR_PASSWORD), title.getText().toString());
        assertTrue(server.state().sessions().isEmpty());
        assertEquals("", hash());
    }

    @Test
    public void badEmailAndShortPasswordShowFieldErrorsWithoutARequest() {
        host.launch();
        Activity auth = host.current();
        // The email has no @ and the password has five characters; both are rejected before any
        // sign-in request is sent.
        type(auth, R.id.editTextEmail, "participant.example.com");
        type(auth, R.id.editTextPassword, "abc12");
        click(auth, R.id.buttonPrimary);

        assertEquals(string(R.string.error_invalid_email_format), error(auth, R.id.editTextEmail).toString());
        assertEquals(string(R.string.error_password_length), error(auth, R.id.editTextPassword).toString());
        assertFalse(server.requests().contains("POST /webservices/1.8.0/user"));

        // A valid email clears its field error to null, and an empty password gets its own
        // message, again without a request.
        type(auth, R.id.editTextEmail, EMAIL);
        type(auth, R.id.editTextPassword, "");
        click(auth, R.id.buttonPrimary);
        assertNull(error(auth, R.id.editTextEmail));
        assertEquals(string(R.string.error_password_required), error(auth, R.id.editTextPassword).toString());
        assertFalse(server.requests().contains("POST /webservices/1.8.0/user"));
    }

    /**
     * Opens the forgot dialog, fills its input and presses the positive button, then settles so
     * the server's answer is handled.
     */
    private void requestPasswordReset(Activity auth, String email) {
        click(auth, R.id.buttonForgot);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText(email);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void forgotPasswordSendsTheEmailAndReportsTheServersAnswer() {
        host.launch();
        Activity auth = host.current();

        requestPasswordReset(auth, EMAIL);
        // The server records every reset request, the unknown address too. Success shows a toast;
        // failure sets a field error instead and must not show the success toast.
        assertEquals(List.of(EMAIL), server.state().passwordResets());
        assertEquals(string(R.string.not_email_sent), ShadowToast.getTextOfLatestToast());

        requestPasswordReset(auth, "nobody@example.com");
        assertEquals(List.of(EMAIL, "nobody@example.com"), server.state().passwordResets());
        assertEquals(string(R.string.error_email_invalid), error(auth, R.id.editTextEmail).toString());
        assertFalse(string(R.string.not_email_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        host.launch();
        Activity auth = host.current();
        auth.findViewById(R.id.privacy).performClick();

        // The privacy link starts WebViewActivity with the page's url and title as extras.
        Intent started = Shadows.shadowOf(auth).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.example/index/privacy-app", started.getStringExtra("url"));
        assertEquals(string(R.string.lab_privacy_head), started.getStringExtra("title"));
    }

    @Test
    public void logoutFromMoreEndsTheSessionAndClearsTheApp() {
        // Logout must send the DELETE, remove the server session, empty the stored hash, return to
        // sign-in and finish the main activity.
        MainActivity main = signedIn();
        main.navigateToTab(R.id.navigation_more);
        host.settle();
        click(main, R.id.btnLogout);

        Activity screen = host.current();
        assertEquals(AuthenticationActivity.class, screen.getClass());
        assertTrue(server.requests().contains("DELETE /webservices/1.8.0/user/logout"));
        assertTrue(server.state().sessions().isEmpty());
        assertEquals("", hash());
        assertTrue(main.isFinishing());
    }

    @Test
    public void endedSessionForcesLogoutAtTheNextSync() {
        MainActivity main = signedIn();
        // The server drops the session without the app knowing; the next refresh sync finds this
        // and signs the app out fully.
        server.state().endSessions(EMAIL);
        main.getMainFragment().onRefreshList();

        Activity screen = host.current();
        assertEquals(AuthenticationActivity.class, screen.getClass());
        assertEquals("", hash());
        assertNull(TweekabooApp.getInstance().getMainActivity());
    }
}
