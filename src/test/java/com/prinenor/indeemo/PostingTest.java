/*
 * Drives the app through Robolectric as a signed-in user who posts responses (notes, photos and
 * videos) to tasks, and checks three things afterwards: what the test server recorded, what landed
 * in the local Entry rows, and what the screen shows. Each test builds a response through the real
 * views and dialogs, presses Post, and then reads server.state(), server.requests() and
 * rows(Entry.class). listenToUploads records the queue label and status broadcasts in one list, so
 * a test can check their order. Switching the network off or stopping the server covers the
 * offline, failed and duplicate cases.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.prinenor.indeemo.activity.DialogActivity;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.server.ServerState;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.VideoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PostingTest extends AppTest {

    /**
     * The exact request line the server log holds for a sync; count compares whole strings, so the
     * method and path must match to the character.
     */
    private static final String SYNC = "POST /webservices/1.8.0/syncallnew";

    /** Picks the task by its name in the task drawer the app shows. */
    private void pickTask(String name) {
        // Reads the latest dialog, so this must run right after the action that opened the task
        // picker, before any other dialog appears.
        ListView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.lvNativeTasklist);
        // Every item is compared, so two tasks with the same name would both be clicked; with no
        // match nothing is clicked and later assertions fail.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            if (name.equals(tasks.getAdapter().getItem(i))) {
                Shadows.shadowOf(tasks).performItemClick(i);
            }
        }
        // Lets the click's effects run before the caller types into the detail screen.
        host.settle();
    }

    /** Presses Post and lets the upload queue run to its end. */
    private void post(MainActivity main) {
        click(main, R.id.tvTLDetailPost);
        // The activity in front at the end is dropped here; tests that need it, such as the
        // failed-upload one, click and call host.current() themselves.
        host.current();
    }

    /** A file of the tests' resources put on the device's storage, as a camera would. */
    private static File onDevice(String name) throws Exception {
        // The public DCIM folder is where camera shots live, so the app treats the copy as a file
        // from the camera.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The result is ignored because mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        // The leading slash resolves the name from the classpath root; a missing resource gives a
        // null stream, which Files.copy rejects.
        try (InputStream in = PostingTest.class.getResourceAsStream("/" + name)) {
            // REPLACE_EXISTING lets several tests copy the same file name without a
            // FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static Object detail(MainActivity main) {
        // Returns whatever fragment fills top_container; null means the task detail was closed, as
        // after a successful post.
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    private static String dialogMessage(Dialog dialog) {
        // Material Dialogs shows its body text in md_text_message; the cast assumes the dialog has
        // that view.
        return ((TextView) dialog.findViewById(R.id.md_text_message)).getText().toString();
    }

    private static long count(List<String> requests, String request) {
        // Counts only whole-line matches, so a request that differs in any character is not
        // counted.
        return requests.stream().filter(request::equals).count();
    }

    /** Everything the upload queue label and the per-card status broadcasts said. */
    private static List<String> listenToUploads() {
        // Both receivers append to this one list, so entries keep the order in which broadcasts of
        // either action arrived.
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra is recorded as "queue:null" and an empty label as "queue:",
                // which is how the tests see the label cleared.
                heard.add("queue:" + intent.getStringExtra("uploadQLabel"));
            }
        }, new IntentFilter("uploadQLabel"));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a status extra are skipped, so the default 99 is never
                // recorded.
                if (intent.hasExtra("status")) {
                    heard.add("status:" + intent.getIntExtra("status", 99));
                }
            }
        }, new IntentFilter("video_status"));
        // The list fills as broadcasts arrive, so callers register before post and read it after.
        return heard;
    }

    @Test
    public void noteFromATaskIsPostedAndShownOnMyResponses() {
        MainActivity main = signedIn();
        openTask(main, 303);
        type(main, R.id.etResponseTitle, "Sunny");
        main.findViewById(R.id.rbRatingHighLevel).performClick();
        // Taken just before posting so that the sync count below covers only what the post
        // triggered.
        int before = server.requests().size();
        post(main);

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("Sunny", sent.subject);
        // The task id goes under tag key "0"; task 303 is the one opened above.
        assertEquals(Long.valueOf(303), sent.tags.get("0"));
        assertEquals(List.of("homestudy"), sent.nonPrivateShared);
        Entry stored = rows(Entry.class).get(0);
        // A synced row has syncStatus 1; the offline test checks that this value is absent before
        // sending and present after.
        assertEquals(1, stored.syncStatus);
        assertEquals(sent.id, stored.id);
        // A null detail shows that the task screen closed after posting.
        assertNull(detail(main));
        assertTrue(AppHost.visibleText(main).contains("Sunny"));
        assertTrue(AppHost.visibleText(main).contains(string(R.string.main_tab_my_responses)));
        // The drained upload queue starts the one sync after the post.
        assertEquals(1, count(server.requests().subList(before, server.requests().size()), SYNC));
    }

    @Test
    public void noteFromTheCreateResponseMenuIsPostedToThePickedTask() {
        MainActivity main = signedIn();
        // The new-response button opens a dialog whose note button then asks for a task through
        // the picker.
        main.findViewById(R.id.navigation_new_response).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_note).performClick();
        host.settle();
        pickTask("One word for today");
        type(main, R.id.etResponseTitle, "Calm");
        main.findViewById(R.id.rbRatingMediumLevel).performClick();
        post(main);

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("Calm", sent.subject);
        // Picking "One word for today" by name reaches id 303, the same task the first test opens
        // by id.
        assertEquals(Long.valueOf(303), sent.tags.get("0"));
        assertTrue(AppHost.visibleText(main).contains("Calm"));
    }

    @Test
    public void photoFromATaskIsUploadedStoredAndServedBack() throws Exception {
        MainActivity main = signedIn();
        File photo = onDevice("breakfast.jpg");
        // The photo arrives through the main screen as a camera result, and the task is then
        // chosen in the picker.
        main.navigateNewMomentPhoto(photo);
        host.settle();
        pickTask("Your morning routine");
        // One thumbnail shows the photo was attached before posting.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.imageThumbnails)).getChildCount());
        type(main, R.id.etResponseTitle, "Toast");
        main.findViewById(R.id.rbRatingHigherLevel).performClick();
        // Listening starts after the draft is built, so only the post's broadcasts are recorded.
        List<String> heard = listenToUploads();
        post(main);

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("photo", sent.attachmentType);
        assertEquals(Long.valueOf(301), sent.tags.get("0"));
        // attachment.normal holds "files/" plus the key, so "files/abc" gives "abc", the key the
        // upload was stored under.
        String key = sent.attachment.normal.substring("files/".length());
        ServerState.Upload upload = server.state().uploads().get(0);
        assertEquals(key, upload.key);
        // The photo is uploaded byte for byte, with no recompression.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.bytes);
        // The progress label formatted for file 1 of 1 must have been broadcast at some point.
        assertTrue(heard.contains("queue:" + RuntimeEnvironment.getApplication().getString(R.string.uploading_progress, 1, 1)));
        // Exactly these two status values, in this order, and no others.
        assertEquals(List.of("status:4", "status:0"), heard.stream().filter(h -> h.startsWith("status:")).collect(Collectors.toList()));
        // The last broadcast carries an empty label, clearing the queue text.
        assertEquals("queue:", heard.get(heard.size() - 1));
        Entry stored = rows(Entry.class).get(0);
        assertEquals(sent.id, stored.id);
        assertEquals(sent.attachment.normal, stored.getAttachment().normal);
        assertTrue(AppHost.visibleText(main).contains(string(R.string.uploaded)));

        // Without the local file the card loads the stored photo from the server's image path.
        photo.delete();
        pullToRefresh(main);
        host.settle();
        // The server is asked for a sized copy, width x height digits before the key, for example
        // "GET /640x480/files/abc".
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET /\\d+x\\d+/files/" + key)));
    }

    @Test
    public void videoFromATaskIsCompressedUploadedAndStored() throws Exception {
        MainActivity main = signedIn();
        main.handleCameraVideo(onDevice("kitchen.mp4").getPath(), false, false);
        host.settle();
        pickTask("A tour of your kitchen");
        type(main, R.id.etResponseTitle, "Kitchen");
        List<String> heard = listenToUploads();
        post(main);

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("video", sent.attachmentType);
        assertEquals("Kitchen", sent.subject);
        // ProcessVideoWorker compressed the video (the profile's 1280x720) into the media folder;
        // that file is the one uploaded.
        File compressed = new File(VideoUtils.getCompressedVideoName(FileUtils.getMediaXDirectoryPath() + "kitchen.mp4"));
        // Compared with the compressed file rather than kitchen.mp4 itself, so uploading the raw
        // video fails this check.
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), server.state().uploads().get(0).bytes);
        assertEquals("video/mp4", server.state().uploads().get(0).contentType);
        // Only the order of the two statuses is checked here, unlike the photo test's exact list.
        assertTrue(heard.indexOf("status:4") < heard.indexOf("status:0"));
        assertEquals("queue:", heard.get(heard.size() - 1));
        Entry stored = rows(Entry.class).get(0);
        assertEquals(sent.id, stored.id);
        assertEquals(1, stored.syncStatus);
        assertTrue(AppHost.visibleText(main).contains(string(R.string.uploaded)));
    }

    @Test
    public void aResponseOfAnotherKindThanTheTaskRequiresIsPostedOnlyWhenConfirmed() {
        MainActivity main = signedIn();
        openTask(main, 302);
        type(main, R.id.etResponseTitle, "Fridge");
        // Plain click rather than post, because the warning must appear before anything is sent.
        click(main, R.id.tvTLDetailPost);

        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The message is formatted with the task's required kind twice; for task 302 that is
        // "Videos".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_response_warning, "Videos", "Videos"),
                dialogMessage(warning));
        // The negative button cancels: the detail stays open and nothing reaches the server.
        DialogActionExtKt.getActionButton(warning, WhichButton.NEGATIVE).performClick();
        host.current();
        assertTrue(detail(main) instanceof NativeTaskListDetailFragment);
        assertTrue(server.state().entries().isEmpty());

        // Pressing Post again shows the same warning, and the positive button sends the response
        // despite the mismatch.
        click(main, R.id.tvTLDetailPost);
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        host.current();
        assertEquals("Fridge", server.state().entries().get(0).subject);
    }

    @Test
    public void theRatingIsAskedForWhereTheTaskTakesOneAndItsLevelIsSent() {
        MainActivity main = signedIn();
        openTask(main, 302);
        // Task 302 takes no rating, so the group is hidden but keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rgRatings).getVisibility());

        openTask(main, 303);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rgRatings).getVisibility());
        assertEquals("Hate it", text(main, R.id.rbRatingLowerLevel).toString());
        type(main, R.id.etResponseTitle, "Grey");
        // Posting without a rating shows not_select_rating and sends nothing.
        click(main, R.id.tvTLDetailPost);
        assertEquals(string(R.string.not_select_rating), dialogMessage(ShadowDialog.getLatestDialog()));
        assertTrue(server.state().entries().isEmpty());

        main.findViewById(R.id.rbRatingLowerLevel).performClick();
        post(main);
        ServerState.EntryRating rating = server.state().entries().get(0).entryRating;
        // On task 303's scale the lowest button carries level -2, label "Hate it" and rating id
        // 41.
        assertEquals(-2, rating.rating_level);
        assertEquals("Hate it", rating.rating_value);
        assertEquals(41, rating.rating_id);
    }

    @Test
    public void theDraftIsKeptWhileAPhotoIsChosenAndFoundAgain() throws Exception {
        MainActivity main = signedIn();
        openTask(main, 303);
        type(main, R.id.etResponseTitle, "Half done");
        main.findViewById(R.id.rbRatingLowLevel).performClick();
        // Add a photo: the gallery opens, and its choice comes back through the main screen.
        main.findViewById(R.id.tvTLDetailAddPhoto).performClick();
        // The gallery's choice returns through the main activity, so the detail fragment must be
        // found again with its draft intact.
        main.navigateNewMomentPhoto(onDevice("breakfast.jpg"));
        host.settle();

        assertTrue(detail(main) instanceof NativeTaskListDetailFragment);
        assertEquals("One word for today", text(main, R.id.tvTaskListDetailTitle).toString());
        assertEquals("Half done", text(main, R.id.etResponseTitle).toString());
        assertEquals(R.id.rbRatingLowLevel, ((android.widget.RadioGroup) main.findViewById(R.id.rgRatings)).getCheckedRadioButtonId());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.imageThumbnails)).getChildCount());
    }

    @Test
    public void aFailedUploadShowsTheErrorWithItsHelpLinkAndOkGoesBackToTheMainScreen() throws Exception {
        MainActivity main = signedIn();
        main.navigateNewMomentPhoto(onDevice("breakfast.jpg"));
        host.settle();
        pickTask("Your morning routine");
        main.findViewById(R.id.rbRatingHighLevel).performClick();
        // With the server down, the upload request fails.
        server.stop();
        post(main);

        // The error is shown as a separate DialogActivity, not as a dialog over the main screen.
        Activity error = host.current();
        assertEquals(DialogActivity.class, error.getClass());
        Spanned message = (Spanned) text(error, R.id.tvDialogErrorMessage);
        // The message text must carry the error code in this form, and its first link span must
        // point to the help article; [0] assumes there is at least one span.
        assertTrue(message.toString().contains("(Error code: 106)"));
        assertEquals("https://helpdesk.example/support/solutions/articles/80001099427-solution-3",
                message.getSpans(0, message.length(), URLSpan.class)[0].getURL());
        // await polls until the row's error flag is set; its result is asserted, so a timeout
        // fails the test.
        assertTrue(host.await(() -> rows(Entry.class).get(0).videoErrorStatus));

        click(error, R.id.btnOk);
        Activity back = host.current();
        assertEquals(MainActivity.class, back.getClass());
        // OK finishes the old main screen and a fresh MainActivity comes to the front.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPhotoTheServerHasAlreadyIsReportedAsADuplicate() throws Exception {
        MainActivity main = signedIn();
        // Offline first, so the post waits in the queue and the test can plant the server's copy
        // before anything is sent.
        host.setNetworkConnected(false);
        main.navigateNewMomentPhoto(onDevice("breakfast.jpg"));
        host.settle();
        pickTask("Your morning routine");
        main.findViewById(R.id.rbRatingHighLevel).performClick();
        List<String> heard = listenToUploads();
        post(main);
        // An earlier attempt of this upload reached the server, but its answer never came back.
        server.state().addEntry(EMAIL, 301, "", "").uploadHash = rows(Entry.class).get(0).uploadHash;

        // The planted entry's id, which the local row must take over after the sync.
        long earlier = server.state().entries().get(0).id;

        host.setNetworkConnected(true);
        // Waits for the status -4 broadcast after the network returns, then lets the queue and the
        // sync finish.
        host.await(() -> heard.contains("status:-4"));
        host.current();

        assertTrue(heard.contains("status:-4"));
        // Still one entry: the retry did not create a second one.
        assertEquals(1, server.state().entries().size());
        // The sync after the queue brings the server's entry back in its place.
        assertEquals(earlier, rows(Entry.class).get(0).id);
        assertEquals(1, rows(Entry.class).get(0).syncStatus);
    }

    @Test
    public void aNoteWrittenOfflineWaitsUnsentAndGoesWhenTheNetworkIsBack() {
        MainActivity main = signedIn();
        host.setNetworkConnected(false);
        openTask(main, 303);
        type(main, R.id.etResponseTitle, "Offline");
        main.findViewById(R.id.rbRatingHighLevel).performClick();
        post(main);

        // The offline banner is shown while the note waits.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_banner).getVisibility());
        assertTrue(server.state().entries().isEmpty());
        // Any status other than 1 passes, since the note has not been sent.
        assertFalse(rows(Entry.class).get(0).syncStatus == 1);
        assertTrue(AppHost.visibleText(main).contains(string(R.string.not_waiting_to_upload)));
        // Pulling to refresh while offline does not send the waiting note either.
        pullToRefresh(main);
        assertTrue(server.state().entries().isEmpty());

        // The user leaves the app; the note goes all the same once the network is back.
        main.finish();
        host.current();
        host.setNetworkConnected(true);
        // Sending starts from the network change with no screen in front, so the test waits for
        // the server's entry.
        host.await(() -> !server.state().entries().isEmpty());
        host.current();
        assertEquals("Offline", server.state().entries().get(0).subject);
        assertEquals(1, rows(Entry.class).get(0).syncStatus);
    }

    @Test
    public void signInStartsTheSignInSyncThenOneSyncOfTheMainScreenAndAPullOneMore() {
        MainActivity main = signedIn();
        List<String> requests = server.requests();
        // Slices from the sign-in request on, so earlier traffic is not counted.
        requests = requests.subList(requests.indexOf("POST /webservices/1.8.0/user"), requests.size());
        // The sign-in screen syncs before it asks for the profile; the main screen syncs once,
        // when the onboarding screens are done (it used to sync on each return, and again for
        // the notifications after each sync).
        assertEquals(2, count(requests, SYNC));
        // Two online checks and four task-list fetches follow sign-in.
        assertEquals(2, count(requests, "GET /webservices/1.8.0/user/checkifonline"));
        assertEquals(4, count(requests, "GET /tasklist"));
        // One sync comes before the profile request and the last one after it.
        assertTrue(requests.indexOf(SYNC) < requests.indexOf("GET /webservices/1.8.0/profile"));
        assertTrue(requests.lastIndexOf(SYNC) > requests.indexOf("GET /webservices/1.8.0/profile"));

        int before = server.requests().size();
        pullToRefresh(main);
        // A pull to refresh adds exactly one more sync.
        assertEquals(1, count(server.requests().subList(before, server.requests().size()), SYNC));
    }
}
