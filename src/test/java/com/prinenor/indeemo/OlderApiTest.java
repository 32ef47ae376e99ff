/*
 * Starts the older activities by intent against the test server, and checks the requests that
 * reach it, the toasts and screens that follow, and the state left on the server and in shared
 * preferences. tap resets the recorded toast, clicks, and then waits for a new toast, so each call
 * returns the outcome of that click alone. The test-screen check walks a table of button, expected
 * request line and expected toast. For each tap it compares only the slice of the server's request
 * log recorded during that tap. The invite and consent tests follow one screen on to the next and
 * check what the flow stored.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinenor.indeemo.activity.AuthenticationActivity;
import com.prinenor.indeemo.activity.InvitePartnerActivity;
import com.prinenor.indeemo.activity.OptInActivity;
import com.prinenor.indeemo.activity.WSTestActivity;
import com.prinenor.indeemo.activity.WebViewActivity;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.server.OlderState;
import com.prinenor.indeemo.services.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The older screens that the system starts by their intents (nothing in the app does), on the
 * older API (interfaces/TweekabooApi) through RoboSpice.
 */
public class OlderApiTest extends AppTest {

    private Activity startByIntent(Intent intent) {
        return host.startActivity(intent);
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps the button and returns the toast it leads to, once the request is answered. */
    private String tap(Activity activity, int button) {
        // Without the reset, a toast from an earlier tap would satisfy the wait at once and be
        // returned again.
        ShadowToast.reset();
        click(activity, button);
        // The wait's result is asserted, so a tap that never toasts fails here instead of
        // returning null.
        assertTrue(host.await(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachTestButtonRunsItsRequestAndShowsTheOutcome() {
        signedIn();
        Activity screen = startByIntent(intent(WSTestActivity.class));
        // Every request line in the table starts with this path prefix.
        String ws = "/webservices/1.8.0";
        // Each row holds the button id, the request line the server should receive as METHOD and
        // path (or null when the button sends nothing), and the toast the tap should end with.
        Object[][] buttons = {
            {R.id.btnRegister, "PUT " + ws + "/user", "Success"},
            {R.id.btnLogin, "POST " + ws + "/user", "Success"},
            {R.id.btnRecoveryPassword, "PUT " + ws + "/profile/password", "Success"},
            {R.id.btnMarkAllAsRead, "POST " + ws + "/diaries/entries/markallasseen", "Success"},
            // The entry id is empty: the server knows no such path.
            {R.id.btnMarkEntryAsRead, "PUT " + ws + "/diaries/entries//viewed", "Fail"},
            {R.id.btnCheckIfUserOnline, "GET " + ws + "/user/checkifonline", "Success"},
            {R.id.btnGetProfile, "GET " + ws + "/profile", "Success"},
            {R.id.btnAddComment, "PUT " + ws + "/diaries/entries/1/comment", "Success"},
            {R.id.btnInvitePartner, "PUT " + ws + "/profile/partner", "Success"},
            {R.id.btnInviteFamily, "POST " + ws + "/families", "Success"},
            {R.id.btnInviteFriend, "POST " + ws + "/friends", "Success"},
            {R.id.btnConvertToBase64Str, null, "Success"},
            {R.id.btnAddChild, "PUT " + ws + "/profile/children", "Success"},
            {R.id.btnEditChild, "PUT " + ws + "/profile/children/0", "Success"},
            {R.id.btnRemoveChild, "DELETE " + ws + "/profile/children/123", "Success"},
            {R.id.btnGetAllChildren, "GET " + ws + "/profile/children", "Success"},
            {R.id.btnAddAlbum, "PUT " + ws + "/profile/tags", "Success"},
            {R.id.btnEditAlbum, "PUT " + ws + "/profile/tags/19190", "Success"},
            {R.id.btnRemoveAlbum, "DELETE " + ws + "/profile/tags/19190", "Success"},
            {R.id.btnSendFamilyInviteReminder, "POST " + ws + "/families/inviteHash/reminder", "Success"},
            {R.id.btnSendFriendInviteReminder, "POST " + ws + "/families/inviteHash/reminder", "Success"},
            {R.id.btnSyncFriendsSentInvites, "GET " + ws + "/friends/invitessent", "Success"},
            {R.id.btnSyncFriendsReceivedInvites, "GET " + ws + "/friends/invitesreceived", "Success"},
            {R.id.btnSyncFamilySentInvites, "GET " + ws + "/families/invitessent", "Success"},
            {R.id.btnSyncFamilyReceivedInvites, "GET " + ws + "/families/invitesreceived", "Success"},
            {R.id.btnLogout, "DELETE " + ws + "/user/logout", "Success"},
        };
        for (Object[] button : buttons) {
            // The log size is taken before each tap, so the sublist below holds only that tap's
            // requests.
            int before = server.requests().size();
            // The expected request line is the assertion message, so a failure names the row. For
            // the null row, String.valueOf gives "null".
            assertEquals(String.valueOf(button[1]), button[2], tap(screen, (Integer) button[0]));
            List<String> sent = server.requests().subList(before, server.requests().size());
            // RoboSpice tries a failing request again (its default retry policy).
            assertEquals(button[1] == null ? List.of() : List.of(button[1]), sent.stream().distinct().toList());
        }

        // After the whole table: the register button's user exists, and the invites were stored in
        // the order partner, family, friend. One album, titled Home video, is left, and no session
        // carries the hash the app still holds after logout.
        assertNotNull(server.state().user("test@test.com"));
        assertEquals(List.of("partner", "family", "friend"),
                server.state().older.invites().stream().map(i -> i.kind).toList());
        assertEquals(List.of("Home video"), server.state().older.albums().stream().map(a -> a.title).toList());
        // hash() reads the app's stored user hash at this point, after the logout button has run.
        assertTrue(server.state().sessions().stream().noneMatch(s -> s.hash.equals(hash())));
    }

    @Test
    public void invitingAPartnerSendsTheInviteAndGoesOnToConsent() {
        signedIn();
        // The fromDrawer extra is set as the screen's caller puts it.
        Activity screen = startByIntent(intent(InvitePartnerActivity.class).putExtra("fromDrawer", true));
        type(screen, R.id.editTextFName, "Sam");
        type(screen, R.id.editTextSName, "Rivera");
        type(screen, R.id.editTextEmail, "sam@example.com");
        click(screen, R.id.buttonInvite);

        // A sent invite moves straight on to the consent screen with the not_invite_sent toast.
        // The server stores a partner invite with exactly the typed names and email.
        assertEquals(OptInActivity.class, host.current().getClass());
        assertEquals(string(R.string.not_invite_sent), ShadowToast.getTextOfLatestToast());
        OlderState.Invite invite = server.state().older.invites().get(0);
        assertEquals(List.of("partner", "Sam", "Rivera", "sam@example.com"),
                List.of(invite.kind, invite.firstName, invite.surname, invite.emailAddress));
    }

    @Test
    public void consentShowsTheBrandAndYesStoresItOnTheServer() {
        // The profile is changed on the server before signedIn, so the signed-in app sees the
        // brand label, the privacy link and an empty consent.
        com.google.gson.JsonObject profile = server.state().user(EMAIL).profile;
        profile.addProperty("user_type", "2bresearch_uk");
        profile.addProperty("opt_in_user_type_brand_label", "2B Research");
        profile.addProperty("opt_in_consent", "");
        profile.addProperty("opt_in_terms_privacy", "https://m.example/privacy-2b");
        signedIn();
        Activity screen = startByIntent(intent(OptInActivity.class));

        assertTrue(text(screen, R.id.label3).toString().contains("2B Research"));
        // The logo is not set at once, so the test waits for a drawable instead of checking
        // straight away.
        assertTrue(host.await(() -> ((ImageView) screen.findViewById(R.id.logo)).getDrawable() != null));
        click(screen, R.id.privacy);
        Activity privacy = host.current();
        assertEquals(WebViewActivity.class, privacy.getClass());
        assertEquals("https://m.example/privacy-2b", privacy.getIntent().getStringExtra("url"));
        // Finishing the web view returns to the same consent screen, whose yes button is tapped
        // next.
        privacy.finish();
        assertEquals(screen, host.current());

        // Yes goes on to the main screen and stores "yes" twice: in the server profile and in the
        // local shared preferences.
        click(screen, R.id.button_yes);
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("yes", server.state().user(EMAIL).profile.get("opt_in_consent").getAsString());
        assertEquals("yes", SharedPreferencesManager.instance().getUserOptInConsent(screen));
    }

    @Test
    public void inviteChecksItsFieldsAndARefusedSessionLogsOut() {
        // There is no signedIn here, so the invite later goes out without a session.
        Activity screen = startByIntent(intent(InvitePartnerActivity.class));
        // A one-letter first name and an address with no @ both fail the screen's own checks. Each
        // field gets its error text and no invite request is sent.
        type(screen, R.id.editTextFName, "S");
        type(screen, R.id.editTextEmail, "sam.example.com");
        click(screen, R.id.buttonInvite);
        assertEquals(string(R.string._ERROR_WS_FIRSTNAME_TO_SHORT), ((EditText) screen.findViewById(R.id.editTextFName)).getError());
        assertEquals(string(R.string.error_email_invalid), ((EditText) screen.findViewById(R.id.editTextEmail)).getError());
        assertFalse(server.requests().contains("PUT /webservices/1.8.0/profile/partner"));

        // Nobody is signed in: the server refuses, and the app logs out to sign-in.
        type(screen, R.id.editTextFName, "Sam");
        type(screen, R.id.editTextEmail, "sam@example.com");
        click(screen, R.id.buttonInvite);
        // With valid fields the request does go out. The server refuses it, the logout broadcast
        // follows, the sign-in screen opens, and no invite is stored.
        assertTrue(server.requests().contains("PUT /webservices/1.8.0/profile/partner"));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.prinenor.tweekaboo.ACTION_LOGOUT".equals(i.getAction())));
        assertEquals(AuthenticationActivity.class, host.current().getClass());
        assertTrue(server.state().older.invites().isEmpty());
    }

    private static String hash() {
        // The user hash the app keeps in shared preferences, compared against the server's
        // sessions after logout.
        return SharedPreferencesManager.instance().getUserHash(RuntimeEnvironment.getApplication());
    }
}
