/*
 * Starts older activities directly by intent, with the extras their callers set, and checks each
 * one against the test server and the local database. Each test seeds the server, and sometimes
 * the device media or the database, then signs in and opens a screen. It drives that screen with
 * clicks, raw touches, menu items and dialog buttons, and checks the requests, stored rows and
 * uploaded bytes that result. Helpers find rows, cards and cells by their text, pick entries in
 * list dialogs, and post a new moment. stored maps a server entry id to its local row, whose
 * localId the older screens take as their entryId extra.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.prinenor.indeemo.activity.AlbumActivity;
import com.prinenor.indeemo.activity.AlbumFeedActivity;
import com.prinenor.indeemo.activity.ChildFeedActivity;
import com.prinenor.indeemo.activity.ChildrenActivity;
import com.prinenor.indeemo.activity.FullscreenImageActivity;
import com.prinenor.indeemo.activity.GalleryActivity;
import com.prinenor.indeemo.screens.video.VideoPlayerActivity;
import com.prinenor.indeemo.activity.TrimmingVideoActivity;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.prinenor.indeemo.host.MediaStoreStandIn;
import com.prinenor.indeemo.activity.ProfileActivity;
import com.prinenor.indeemo.activity.PromotedTimelineActivity;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.db.EntryToChild;
import com.prinenor.indeemo.activity.MomentActivity;
import com.prinenor.indeemo.activity.MomentDetailActivity;
import com.prinenor.indeemo.activity.NotificationsActivity;
import com.prinenor.indeemo.screenrecording.presentationlayer.overlay.ScreenRecordingActivity;
import com.prinenor.indeemo.screenrecording.presentationlayer.result.ScreenRecordingResultActivity;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.reminders.activity.RemindersActivity;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.server.OlderState;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.videorecording.CameraActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

/**
 * The older screens that the system starts by their intents (nothing in the app does), with the
 * extras their callers put in.
 */
public class OlderScreensTest extends AppTest {

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static Entry stored(long serverId) {
        // orElseThrow fails the test if sign-in did not store the entry with that server id.
        return rows(Entry.class).stream().filter(e -> e.id == serverId).findFirst().orElseThrow();
    }

    @Test
    public void momentDetailsShowTheMomentTakeACommentAndEditIt() {
        ServerState.Entry note = server.state().addEntry(EMAIL, 302, "Breakfast", "Toast and tea");
        server.state().addComment(note.id, "Looks tasty");
        signedIn();
        // The screen takes the local database id, so the server id is first mapped through stored.
        Activity details = host.startActivity(intent(MomentDetailActivity.class).putExtra("entryId", stored(note.id).localId));

        assertEquals("Breakfast - Toast and tea", text(details, R.id.subject).toString());
        assertTrue(AppHost.visibleText(details).contains("Looks tasty"));

        click(details, R.id.buttonComment);
        // The comment dialog is the most recent MaterialDialog, and its custom view holds the
        // comment field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.editTextComment)).setText("Thank you");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.settle();
        // Index 1, because the comment seeded before sign-in is first.
        assertEquals("Thank you", server.state().comments(note.id).get(1).comment);
        assertTrue(AppHost.visibleText(details).contains("Thank you"));

        Toolbar toolbar = details.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        // The edit action opens MomentActivity. Saving there returns to this same details screen,
        // which then shows the new subject.
        Shadows.shadowOf(details).clickMenuItem(R.id.action_edit);
        Activity edit = host.current();
        assertEquals(MomentActivity.class, edit.getClass());
        type(edit, R.id.editTextNote, "Second breakfast");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(details, host.current());
        assertEquals("Second breakfast", server.state().entry(note.id).subject);
        // The subject line shows the note followed by the rest of the moment's text (as in
        // "Breakfast - Toast and tea" above), so only its start is compared.
        assertTrue(text(details, R.id.subject).toString().startsWith("Second breakfast"));
    }

    @Test
    public void momentDetailsOpenThePhotoFullScreenAndPlayTheVideo() throws Exception {
        ServerState.Entry breakfast = server.state().addEntry(EMAIL, 301, "Breakfast", "Toast and tea");
        // The photo and the video come from the test resources. Each is stored as an upload whose
        // key forms its file path on the server.
        ServerState.Upload photo = server.state().attachFile(breakfast.id, "image/png",
                getClass().getResourceAsStream("/media/photo.png").readAllBytes());
        ServerState.Entry kitchen = server.state().addEntry(EMAIL, 302, "Kitchen", "The tour");
        ServerState.Upload video = server.state().attachFile(kitchen.id, "video/mp4",
                getClass().getResourceAsStream("/media/video.mp4").readAllBytes());
        // The older screen reads the full views and the video as whole links, as the server gives them.
        ServerState.Attachment served = breakfast.attachment;
        // One link serves all three photo sizes, so whichever size the screen picks, it requests
        // the same file.
        served.fullviewstandard = served.fullviewretina = served.large = server.url() + "/files/" + photo.key;
        kitchen.attachment.video = server.url() + "/files/" + video.key;
        signedIn();

        Activity details = host.startActivity(intent(MomentDetailActivity.class).putExtra("entryId", stored(breakfast.id).localId));
        click(details, R.id.momentImage);
        Activity image = host.current();
        assertEquals(FullscreenImageActivity.class, image.getClass());
        // Only the path of the extra is compared; it must name the photo's upload.
        assertEquals("/files/" + photo.key, Uri.parse(image.getIntent().getStringExtra(FullscreenImageActivity.EXTRA_URL)).getPath());
        // The full-screen image is the first child of the content view.
        ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        // The image is fetched from the server, so the test waits for a drawable and then checks
        // that the GET arrived.
        assertTrue(host.await(() -> shown.getDrawable() != null));
        assertTrue(server.requests().contains("GET /files/" + photo.key));
        image.finish();

        details = host.startActivity(intent(MomentDetailActivity.class).putExtra("entryId", stored(kitchen.id).localId));
        click(details, R.id.playButton);
        Activity player = host.current();
        assertEquals(VideoPlayerActivity.class, player.getClass());
        // The VideoView sits two levels below the content view.
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The player gets the whole video link exactly as the server gave it.
        assertEquals(server.url() + "/files/" + video.key, Shadows.shadowOf(view).getVideoURIString());
    }

    /** Taps the row of the list at the position, as a finger would. */
    private void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // A down and an up at the row's centre, 50 ms apart, which the list handles as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    @Test
    public void notificationsOpenTheCommentedMomentAndTheReminderLeadsToTheTaskList() {
        ServerState.Entry note = server.state().addEntry(EMAIL, 302, "Kitchen", "A quick tour");
        server.state().addComment(note.id, "Nice kitchen");
        server.state().addReminder(EMAIL, "6", "A new task is waiting for you");
        signedIn();
        Activity notifications = host.startActivity(intent(NotificationsActivity.class));
        RecyclerView list = notifications.findViewById(R.id.notifications);
        // The adapter counts both items, the comment and the reminder, whether or not they are
        // laid out.
        assertEquals(2, list.getAdapter().getItemCount());

        TextView first = list.getChildAt(0).findViewById(R.id.description);
        // The two rows may come in either order, so the comment row is the one whose description
        // starts with the commented_on text. The reminder is then at 1 - comment.
        int comment = first.getText().toString().startsWith(string(R.string.commented_on)) ? 0 : 1;
        tapRow(list, comment);
        Activity details = host.current();
        assertEquals(MomentDetailActivity.class, details.getClass());
        assertEquals("Kitchen - A quick tour", text(details, R.id.subject).toString());
        details.finish();
        assertEquals(notifications, host.current());

        tapRow(list, 1 - comment);
        Activity reminder = host.current();
        assertEquals(RemindersActivity.class, reminder.getClass());
        assertEquals("A new task is waiting for you", text(reminder, R.id.notification_text_label).toString());
        click(reminder, R.id.check_task_list_button);
        MainActivity main = (MainActivity) host.current();
        // The reminder's button leads to MainActivity with the native task list as its current
        // navigation destination.
        assertEquals(R.id.nativeTaskListFragment, Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
                .getCurrentDestination().getId());
    }

    private static List<String> cardNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Reads the name of each laid-out card, in layout order.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void albumsShowTheStoredAlbumsRenameOneOnTheServerAndOpenAnAlbumsFeed() {
        OlderState.Album holidays = server.state().older.addAlbum(EMAIL, "Holidays");
        server.state().addEntry(EMAIL, 302, "Kitchen", "A quick tour");
        server.state().addEntry(EMAIL, 303, "Word", "Sunny");
        signedIn();
        Activity albums = host.startActivity(intent(AlbumActivity.class));
        RecyclerView grid = (RecyclerView) ((ViewGroup) albums.findViewById(android.R.id.content)).getChildAt(0);
        // The stored album is the fourth card, after three cards the test does not add itself.
        assertEquals(List.of("Your morning routine", "A tour of your kitchen", "One word for today", "Holidays"), cardNames(grid));

        // Card 3 is Holidays. Its edit button opens an input dialog, and the new name is sent to
        // the server and shown on the same card.
        grid.getChildAt(3).findViewById(R.id.edit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Summer");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.settle();
        assertEquals("Summer", server.state().older.albums().get(0).title);
        assertEquals("Summer", cardNames(grid).get(3));

        // Card 1's image opens that album's feed, which lists the Kitchen moment and not the Word
        // moment.
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        Activity feed = host.current();
        assertEquals(AlbumFeedActivity.class, feed.getClass());
        assertEquals("A tour of your kitchen", feed.getTitle().toString());
        List<String> shown = AppHost.visibleText(feed);
        assertTrue(shown.contains("Kitchen - A quick tour"));
        assertFalse(shown.contains("Word - Sunny"));
    }

    @Test
    public void childrenShowTheStoredChildrenOpenAChildsFeedAndTheProfile() throws Exception {
        ServerState.Entry park = server.state().addEntry(EMAIL, 302, "Park", "Swings");
        server.state().addEntry(EMAIL, 303, "Word", "Sunny");
        signedIn();
        // Children and their links are what the older app's sync stored; nothing in this one
        // fetches them.
        Child mia = new Child();
        mia.id = 71;
        mia.firstName = "Mia";
        TweekabooApp.getDBHelper().getDao(Child.class).create(mia);
        // The link joins the stored Park moment to Mia, so her feed shows Park and not Word.
        TweekabooApp.getDBHelper().getDao(EntryToChild.class).create(new EntryToChild(stored(park.id), 0, mia));

        Activity children = host.startActivity(intent(ChildrenActivity.class));
        RecyclerView grid = (RecyclerView) ((ViewGroup) children.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(List.of("Mia"), cardNames(grid));
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        Activity feed = host.current();
        assertEquals(ChildFeedActivity.class, feed.getClass());
        assertEquals("Mia", feed.getTitle().toString());
        List<String> shown = AppHost.visibleText(feed);
        assertTrue(shown.contains("Park - Swings"));
        assertFalse(shown.contains("Word - Sunny"));
        feed.finish();
        assertEquals(children, host.current());

        // The card's edit button opens the profile. After a field is changed, back shows a dialog
        // and leaves the screen open instead of finishing it.
        grid.getChildAt(0).findViewById(R.id.edit).performClick();
        Activity profile = host.current();
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals(EMAIL, ((TextInputLayout) profile.findViewById(R.id.email)).getEditText().getText().toString());
        type(profile, R.id.email, "alex@example.com");
        profile.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void screenRecordingOpensTheOverlayAndItsResultScreenKeepsOrDiscardsTheVideo() throws Exception {
        signedIn();
        host.startActivity(intent(ScreenRecordingActivity.class));
        // The permission is granted before settle, and then the screen's overlay is expected.
        host.answerPermissions(true);
        host.settle();
        assertFalse(AppHost.overlays().isEmpty());

        File discarded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "first-sr.mp4");
        // The file only has to exist, because discarding must delete it.
        Files.write(discarded.toPath(), new byte[] {0, 0, 0, 24});
        Activity result = host.startActivity(ScreenRecordingResultActivity.Companion.prepareIntent(
                RuntimeEnvironment.getApplication(), discarded.getPath(), false));
        click(result, R.id.btn_back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back asked for confirmation. Its positive button discards the video, deleting the file
        // and ending with RESULT_CANCELED.
        host.settle();
        assertFalse(discarded.exists());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(result).getResultCode());

        result = host.startActivity(ScreenRecordingResultActivity.Companion.prepareIntent(
                RuntimeEnvironment.getApplication(), "/sdcard/kept-sr.mp4", false));
        // OK ends with RESULT_OK and passes the video path back unchanged in the videopath extra.
        // No file has to exist at that path.
        click(result, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(result).getResultCode());
        assertEquals("/sdcard/kept-sr.mp4", Shadows.shadowOf(result).getResultIntent()
                .getStringExtra("com.prinenor.indeemo.key.videopath"));
    }

    @Test
    public void promotedTimelineShowsTheMomentsPromotedToTheUsersType() {
        // Two promoted moments for different user types. The request below shows the signed-in
        // user's type is homestudy.
        server.state().older.addPromoted("homestudy", "Morning tips", "Open the curtains first");
        server.state().older.addPromoted("2bresearch_uk", "Other brand", "Not for this study");
        signedIn();
        Activity promoted = host.startActivity(intent(PromotedTimelineActivity.class));

        assertTrue(server.requests().contains("POST /webservices/1.8.0/promoted-entries/homestudy/0/200"));
        // Only the moment promoted to homestudy is stored and shown; the other type's moment is
        // neither.
        assertEquals(List.of("Morning tips"), rows(PromotedEntry.class).stream().map(e -> e.subject).toList());
        List<String> shown = AppHost.visibleText(promoted);
        assertTrue(shown.contains("Morning tips - Open the curtains first"));
        assertFalse(shown.contains("Other brand - Not for this study"));
    }

    /** Taps the cell of the screen's grid (in its fragment area) named by the text, or the first cell for null. */
    private void tapCell(Activity screen, int grid, String name) {
        // The grid is looked up inside fragment_parent, the screen's fragment area.
        RecyclerView cells = screen.findViewById(R.id.fragment_parent).findViewById(grid);
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            TextView folder = cell.findViewById(R.id.folderName);
            // With null, the first cell matches whatever it holds. Otherwise a cell needs a
            // folderName view whose text is exactly the name; a cell with no such view is skipped.
            if (name == null || folder != null && name.equals(folder.getText().toString())) {
                // The click goes to the cell's imgHolder view.
                cell.findViewById(R.id.imgHolder).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("No cell shows " + name);
    }

    private static boolean shows(View view, String text) {
        // A TextView ends its branch whether or not it matches. The loop runs only for ViewGroups,
        // so any other view returns false.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the button, then in its list dialog the row that shows the text, then the dialog's positive button. */
    private void choose(Activity screen, int button, String row) {
        click(screen, button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        // Every row that shows the text is clicked, not only the first one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), row)) {
                list.getChildAt(i).performClick();
            }
        }
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        host.settle();
    }

    /** In the new moment's editor: the task and a rating chosen, a note typed, then posted. */
    private void post(Activity moment, String note) {
        // Every moment posted here goes to the task "Your morning routine" with the rating "Love
        // it". The photo test later finds that task as tag 301.
        choose(moment, R.id.buttonTags, "Your morning routine");
        choose(moment, R.id.buttonRatings, "Love it");
        type(moment, R.id.editTextNote, note);
        Shadows.shadowOf(moment).clickMenuItem(R.id.action_save);
        host.current();
    }

    @Test
    public void aPhotoPickedFromADeviceFolderIsSavedAsAMomentAndUploaded() throws Exception {
        // A single photo, from the test resources, in a device folder named Holidays.
        MediaStoreStandIn.install().add("Holidays", "breakfast.jpg", getClass().getResourceAsStream("/breakfast.jpg"));
        signedIn();
        Activity gallery = host.startActivity(GalleryActivity.makeNewPhotoMomentIntent(RuntimeEnvironment.getApplication(), true));
        // The gallery asks for permission twice, and both prompts are granted.
        host.answerPermissions(true);
        host.answerPermissions(true);

        tapCell(gallery, R.id.folderView, "Holidays");
        // Null taps the first cell, which is the folder's only photo.
        tapCell(gallery, R.id.galleryView, null);
        Activity moment = host.current();
        assertEquals(MomentActivity.class, moment.getClass());
        post(moment, "Toast");

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("photo", sent.attachmentType);
        assertEquals("Toast", sent.subject);
        // Tag "0" holds 301, the task that post chose.
        assertEquals(Long.valueOf(301), sent.tags.get("0"));
        // The upload equals the picked file byte for byte, so the photo is sent unchanged.
        assertArrayEquals(getClass().getResourceAsStream("/breakfast.jpg").readAllBytes(), server.state().uploads().get(0).bytes);
    }

    @Test
    public void aLongVideoPickedFromADeviceFolderIsTrimmedSavedAsAMomentAndUploaded() throws Exception {
        // The profile caps video length at 1, so the picked video has to go through the trimming
        // screen.
        server.state().user(EMAIL).profile.addProperty("video_android_max_length", 1);
        MediaStoreStandIn.install().add("Camera", "tour.mp4", getClass().getResourceAsStream("/kitchen.mp4"));
        signedIn();
        Activity gallery = host.startActivity(GalleryActivity.makeNewVideoMomentIntent(RuntimeEnvironment.getApplication(), true));
        host.answerPermissions(true);
        host.answerPermissions(true);

        tapCell(gallery, R.id.folderView, "Camera");
        tapCell(gallery, R.id.galleryView, null);
        Activity trim = host.current();
        assertEquals(TrimmingVideoActivity.class, trim.getClass());
        // Saving the trim moves on to MomentActivity with the trimmed video.
        Shadows.shadowOf(trim).clickMenuItem(R.id.action_save_video);
        Activity moment = host.current();
        assertEquals(MomentActivity.class, moment.getClass());
        post(moment, "Kitchen");

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("video", sent.attachmentType);
        assertEquals("Kitchen", sent.subject);
        // The upload is the kept range, 0 s to 1 s, compressed again: 11 of the video's 20 frames.
        File uploaded = File.createTempFile("uploaded", ".mp4");
        Files.write(uploaded.toPath(), server.state().uploads().get(0).bytes);
        assertEquals(11, frames(uploaded).size());
    }

    private static List<java.nio.ByteBuffer> frames(File mp4) throws Exception {
        // Returns the samples of the file's first track, read with mp4parser.
        return MovieCreator.build(mp4.getPath()).getTracks().get(0).getSamples().stream().map(Sample::asByteBuffer).toList();
    }

    @Test
    public void aPhotoTakenWithTheCameraAppIsSavedAsAMomentAndUploaded() throws Exception {
        MediaStoreStandIn.install();
        // With a camera app installed, the first folder cell takes a photo. answerCamera then
        // hands back these bytes as the picture.
        host.installCameraApp();
        signedIn();
        Activity gallery = host.startActivity(GalleryActivity.makeNewPhotoMomentIntent(RuntimeEnvironment.getApplication(), true));
        host.answerPermissions(true);
        host.answerPermissions(true);

        tapCell(gallery, R.id.folderView, null);
        // After the tap, a third prompt is granted before the camera answers.
        host.answerPermissions(true);
        byte[] photo = getClass().getResourceAsStream("/breakfast.jpg").readAllBytes();
        host.answerCamera(photo);
        Activity moment = host.current();
        assertEquals(MomentActivity.class, moment.getClass());
        post(moment, "Morning light");

        assertEquals("photo", server.state().entries().get(0).attachmentType);
        // The uploaded bytes match what the camera returned.
        assertArrayEquals(photo, server.state().uploads().get(0).bytes);
    }

    /** Lets the app run while time passes (a camera keeps the screen busy, so it never settles). */
    private static void pass(long millis) throws InterruptedException {
        // Each pass sleeps 16 ms of real time and idles the main looper by 16 ms, so the looper's
        // work comes due as time goes by, and the loop does not spin.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(16)) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs in Robolectric's native graphics mode. The final check reads the colour of a pixel from
     * a recorded frame.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoRecordedWithTheInAppCameraFromTheGalleryIsPostedWithTheTask() throws Exception {
        MediaStoreStandIn.install();
        MainActivity main = signedIn();
        Activity gallery = host.startActivity(GalleryActivity.makeNewVideoMomentIntent(RuntimeEnvironment.getApplication(), true));
        host.answerPermissions(true);
        host.answerPermissions(true);

        // The gallery's first cell records a video with the in-app camera.
        ((RecyclerView) gallery.findViewById(R.id.folderView)).getChildAt(0).performClick();
        // The first folder cell opens the in-app CameraActivity.
        Activity camera = host.current();
        assertEquals(CameraActivity.class, camera.getClass());
        host.answerPermissions(true);
        // The camera permission is granted, then a second passes before recording starts.
        pass(1000);
        View record = camera.findViewById(R.id.video);
        record.performClick();
        pass(2000);
        // Two taps on the record button, two seconds apart, start and stop the recording. That
        // gives more than the 1000 ms the duration check below needs.
        record.performClick();
        // Back on the main screen, the video goes to the task chosen in the task list drawer.
        assertEquals(main, host.current());
        // The task list drawer is the latest dialog. The item whose text is the task is clicked by
        // its position.
        ListView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.lvNativeTasklist);
        for (int i = 0; i < tasks.getCount(); i++) {
            if ("A tour of your kitchen".equals(tasks.getItemAtPosition(i))) {
                tasks.performItemClick(null, i, i);
            }
        }
        host.settle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.top_container);
        // Choosing the task opens its detail screen in the top container of the main screen.
        assertTrue(detail instanceof NativeTaskListDetailFragment);

        ((ViewGroup) main.findViewById(R.id.rgRatings)).getChildAt(0).performClick();
        // With the first rating chosen, the post is sent. The upload finishes later, so the test
        // waits for one to reach the server.
        click(main, R.id.tvTLDetailPost);
        assertTrue(host.await(() -> !server.state().uploads().isEmpty()));
        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("video", sent.attachmentType);
        // Tag "0" holds 302, the kitchen task picked in the drawer.
        assertEquals(Long.valueOf(302), sent.tags.get("0"));
        File uploaded = File.createTempFile("uploaded", ".mp4");
        Files.write(uploaded.toPath(), server.state().uploads().get(0).bytes);
        MediaMetadataRetriever video = new MediaMetadataRetriever();
        video.setDataSource(uploaded.getPath());
        // Two seconds of the back camera's frames: its blue wall in the corner.
        assertTrue(Long.parseLong(video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) > 1000);
        // Pixel (2, 2) of the first frame must be clearly blue: its blue value must exceed its red
        // value by more than 60.
        int corner = video.getFrameAtTime(0).getPixel(2, 2);
        assertTrue(Color.blue(corner) > Color.red(corner) + 60);
    }
}
