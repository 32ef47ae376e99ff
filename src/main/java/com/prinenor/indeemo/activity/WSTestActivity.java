/*
 * Shows a screen of buttons, each of which builds one web-service request and submits it. Most
 * requests take the user hash read from SharedPreferencesManager, plus literal arguments. Every
 * submission goes through runRequest, which calls cancelAllAsyncRequests and then executes the
 * request with a listener that only toasts Success or Fail. Only the base64 button uses the
 * offline spice manager; the rest use the online one. Responses are neither inspected nor stored,
 * so the screen shows only whether each call succeeded or failed.
 */
package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.FamilyInvites;
import com.prinenor.indeemo.models.FamilyInvitesReceived;
import com.prinenor.indeemo.models.FriendsInvites;
import com.prinenor.indeemo.models.FriendsInvitesReceived;
import com.prinenor.indeemo.requests.AlbumAddRequest;
import com.prinenor.indeemo.requests.AlbumEditRequest;
import com.prinenor.indeemo.requests.AlbumRemoveRequest;
import com.prinenor.indeemo.requests.Base64EncodeRequest;
import com.prinenor.indeemo.requests.CheckIfOnlineRequest;
import com.prinenor.indeemo.requests.ChildAddRequest;
import com.prinenor.indeemo.requests.ChildEditRequest;
import com.prinenor.indeemo.requests.ChildRemoveRequest;
import com.prinenor.indeemo.requests.CommentAddRequest;
import com.prinenor.indeemo.requests.EntryViewedRequest;
import com.prinenor.indeemo.requests.ForgotPasswordRequest;
import com.prinenor.indeemo.requests.GetChildrenRequest;
import com.prinenor.indeemo.requests.GetProfileRequest;
import com.prinenor.indeemo.requests.InviteFamilyReminderRequest;
import com.prinenor.indeemo.requests.InviteFamilyRequest;
import com.prinenor.indeemo.requests.InviteFriendReminderRequest;
import com.prinenor.indeemo.requests.InviteFriendRequest;
import com.prinenor.indeemo.requests.InvitePartnerRequest;
import com.prinenor.indeemo.requests.InvitesGetAllRequest;
import com.prinenor.indeemo.requests.LogoutRequest;
import com.prinenor.indeemo.requests.MarkAllSeenRequest;
import com.prinenor.indeemo.requests.RegisterUserRequest;
import com.prinenor.indeemo.requests.SignInRequest;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;

/**
 * getOnlineSpiceManager, getOfflineSpiceManager and cancelAllAsyncRequests are inherited through
 * ActionBarActivitySpiced rather than declared here.
 */
public class WSTestActivity extends ActionBarActivitySpiced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wstest);

        // Each id must exist in activity_wstest; a missing one would give null, and the matching
        // setOnClickListener call below would throw.
        Button loginButton = findViewById(R.id.btnLogin);
        Button registerButton = findViewById(R.id.btnRegister);
        Button logoutButton = findViewById(R.id.btnLogout);
        Button recoveryPasswordButton = findViewById(R.id.btnRecoveryPassword);
        Button markAllAsReadButton = findViewById(R.id.btnMarkAllAsRead);
        Button markEntryAsReadButton = findViewById(R.id.btnMarkEntryAsRead);
        Button checkIfOnlineButton = findViewById(R.id.btnCheckIfUserOnline);
        Button getProfileButton = findViewById(R.id.btnGetProfile);

        Button getEntryByIdButton = findViewById(R.id.btnGetEntryById);
        Button addCommentButton = findViewById(R.id.btnAddComment);
        Button invitePartnerButton = findViewById(R.id.btnInvitePartner);
        Button inviteFamilyButton = findViewById(R.id.btnInviteFamily);
        Button inviteFriendButton = findViewById(R.id.btnInviteFriend);
        Button syncFriendsSentInvitesButton = findViewById(R.id.btnSyncFriendsSentInvites);
        Button syncFriendsReceivedInvitesButton = findViewById(R.id.btnSyncFriendsReceivedInvites);
        Button syncFamilySentInvitesButton = findViewById(R.id.btnSyncFamilySentInvites);
        Button syncFamilyReceivedInvitesButton = findViewById(R.id.btnSyncFamilyReceivedInvites);

        Button editEntryButton = findViewById(R.id.btnEditEntry);

        Button addEntryButton = findViewById(R.id.btnAddEntry);
        Button convertToBase64StrButton = findViewById(R.id.btnConvertToBase64Str);

        Button addChildButton = findViewById(R.id.btnAddChild);
        Button editChildButton = findViewById(R.id.btnEditChild);
        Button removeChildButton = findViewById(R.id.btnRemoveChild);
        Button getAllChildrenButton = findViewById(R.id.btnGetAllChildren);

        Button addAlbumButton = findViewById(R.id.btnAddAlbum);
        Button editAlbumButton = findViewById(R.id.btnEditAlbum);
        Button removeAlbumButton = findViewById(R.id.btnRemoveAlbum);

        Button sendFamilyInviteReminderButton = findViewById(R.id.btnSendFamilyInviteReminder);
        Button sendFriendInviteReminderButton = findViewById(R.id.btnSendFriendInviteReminder);

        // Requests are built inside the click handlers, so any stored value they read is the one
        // present at click time, not at screen creation.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is built entirely from literals, including the device descriptors, and
                // reads no stored user hash.
                SignInRequest request = new SignInRequest("test@test.com", "123456", "asjkdhflkjzhfgljzhkjlsfhzgklhk", 1, false, "5.1_API22", "5inch1920x1080");
                runOnlineRequest(request);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration, like sign-in, needs no logged-in user and passes only literal
                // profile fields.
                RegisterUserRequest request = new RegisterUserRequest("John", "test", "test@test.com", "123456", "IE", "female", "asjkdhflkjzhfgljzhkjlsfhzgklhk", "5.1_API22", "5inch1920x1080", true);
                runOnlineRequest(request);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on most buttons send the stored user hash, so they act for whichever
                // user is saved in preferences when pressed.
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                LogoutRequest request = new LogoutRequest(userHash);
                runOnlineRequest(request);
            }
        });
        recoveryPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery takes only an email and no user hash.
                ForgotPasswordRequest request = new ForgotPasswordRequest("test@test.com.fake");
                runOnlineRequest(request);
            }
        });
        markAllAsReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                MarkAllSeenRequest request = new MarkAllSeenRequest(userHash);
                runOnlineRequest(request);
            }
        });
        markEntryAsReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                EntryViewedRequest request = new EntryViewedRequest(userHash, "");
                runOnlineRequest(request);
            }
        });
        checkIfOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                CheckIfOnlineRequest request = new CheckIfOnlineRequest(userHash);
                runOnlineRequest(request);
            }
        });
        getProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                GetProfileRequest request = new GetProfileRequest(userHash);
                runOnlineRequest(request);
            }
        });
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                // The comment is attached to moment id 1.
                long momentId = 1;
                CommentAddRequest request = null;
                try {
                    // The constructor declares UnsupportedEncodingException. runOnlineRequest sits
                    // inside the try, so a failed construction sends nothing and only prints the
                    // stack trace.
                    request = new CommentAddRequest(userHash, momentId, "test comment");
                    runOnlineRequest(request);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        invitePartnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                // The partner, family and friend invites share one argument order: user hash,
                // first name, surname, email.
                InvitePartnerRequest request = new InvitePartnerRequest(userHash, "John", "Doe", "john@mail.com.fake");
                runOnlineRequest(request);
            }
        });
        inviteFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InviteFamilyRequest request = new InviteFamilyRequest(userHash, "John", "Doe", "john@mail.com.fake");
                runOnlineRequest(request);
            }
        });
        inviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InviteFriendRequest request = new InviteFriendRequest(userHash, "John", "Doe", "john@mail.com.fake");
                runOnlineRequest(request);
            }
        });
        convertToBase64StrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only offline request; runOfflineRequest routes it to the offline spice
                // manager instead of the online one.
                Base64EncodeRequest request = new Base64EncodeRequest("", false);
                runOfflineRequest(request);
            }
        });
        addChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                // Add and edit pass a freshly constructed Child with its default field values.
                Child child = new Child();
                ChildAddRequest request = new ChildAddRequest(userHash, child, "");
                runOnlineRequest(request);
            }
        });
        editChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                Child child = new Child();
                ChildEditRequest request = new ChildEditRequest(userHash, child, "");
                runOnlineRequest(request);
            }
        });
        removeChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                Child child = new Child();
                // Removal sets only the id before sending.
                child.id = 123;
                ChildRemoveRequest request = new ChildRemoveRequest(userHash, child);
                runOnlineRequest(request);
            }
        });
        getAllChildrenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                GetChildrenRequest request = new GetChildrenRequest(userHash);
                runOnlineRequest(request);
            }
        });
        addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                AlbumAddRequest request = new AlbumAddRequest(userHash, "Home video");
                runOnlineRequest(request);
            }
        });
        editAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and remove build an Album with the same id; edit also passes the new name
                // alongside the album's current one.
                Album album = new Album(19190, "old_name", null, null);
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                AlbumEditRequest request = new AlbumEditRequest(userHash, album, "new_name");
                runOnlineRequest(request);
            }
        });
        removeAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album album = new Album(19190, "album_name", null, null);
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                AlbumRemoveRequest request = new AlbumRemoveRequest(userHash, album);
                runOnlineRequest(request);
            }
        });
        sendFamilyInviteReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                // Reminders take a literal invite hash first, then the user hash; the friend
                // reminder below uses the same order.
                InviteFamilyReminderRequest request = new InviteFamilyReminderRequest("inviteHash", userHash);
                runOnlineRequest(request);
            }
        });
        sendFriendInviteReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InviteFriendReminderRequest request = new InviteFriendReminderRequest("inviteHash", userHash);
                runOnlineRequest(request);
            }
        });
        syncFriendsSentInvitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                // The four sync buttons share InvitesGetAllRequest and differ only in the model
                // class passed in, which also fixes the request's generic result type.
                InvitesGetAllRequest<FriendsInvites> request = new InvitesGetAllRequest<>(userHash, FriendsInvites.class);
                runOnlineRequest(request);
            }
        });
        syncFriendsReceivedInvitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InvitesGetAllRequest<FriendsInvitesReceived> request = new InvitesGetAllRequest<>(userHash, FriendsInvitesReceived.class);
                runOnlineRequest(request);
            }
        });
        syncFamilySentInvitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InvitesGetAllRequest<FamilyInvites> request = new InvitesGetAllRequest<>(userHash, FamilyInvites.class);
                runOnlineRequest(request);
            }
        });
        syncFamilyReceivedInvitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
                InvitesGetAllRequest<FamilyInvitesReceived> request = new InvitesGetAllRequest<>(userHash, FamilyInvitesReceived.class);
                runOnlineRequest(request);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wstest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The online and offline variants differ only in which spice manager they hand to runRequest.
     */
    public <T> void runOnlineRequest(SpiceRequest<T> request) {
        runRequest(getOnlineSpiceManager(), request);
    }

    /**
     * Used only by the base64 button.
     */
    public <T> void runOfflineRequest(SpiceRequest<T> request) {
        runRequest(getOfflineSpiceManager(), request);

    }

    /**
     * Generic over the result type T, so one method serves every request class on this screen.
     */
    public <T> void runRequest(SpiceManager spiceManager, SpiceRequest<T> request) {
        // Called on every press, before the new request is handed to the chosen manager.
        cancelAllAsyncRequests();
        // The listener is typed to T but ignores the value. Success and failure each show only a
        // short toast, with no detail from the response or the exception.
        spiceManager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(WSTestActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(T t) {
                Toast.makeText(WSTestActivity.this, "Success", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
