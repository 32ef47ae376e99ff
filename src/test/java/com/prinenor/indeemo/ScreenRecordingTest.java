/*
 * Drives the app's screen recording flow end to end under Robolectric. Each test opens the
 * recorder, either from a task's detail screen or from the create-response menu, and
 * startRecording then walks the instruction dialogs and the system answers. The test presses the
 * controls that overlay finds on the overlay windows and checks the result screen, the MP4 on disk
 * and what the local server received. MP4 files are read back with mp4parser to check their track
 * handlers and, for the upload, the leading long of each video frame. startRecording must be
 * called while the instructions are the latest dialog.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.host.ScreenCaptureStandIn;
import com.prinenor.indeemo.screenrecording.presentationlayer.result.ScreenRecordingResultActivity;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Screen recording: the instructions, the permission to show controls over other apps, the
 * microphone, the overlay's controls, the system's capture consent, the result screen and the
 * posted recording.
 */
public class ScreenRecordingTest extends AppTest {

    /**
     * Extra key under which the result screen's intent carries the recorded file's path.
     */
    private static final String VIDEO_PATH = "com.prinenor.indeemo.key.videopath";

    @Test
    public void aRecordingIsPausedResumedStoppedKeptAndPostedWithTheTask() throws IOException {
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();
        ViewGroup tasks = main.findViewById(R.id.llTaskListEntries);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            // Task rows carry their task id as an Integer tag, so 302 selects the kitchen task
            // whose title is asserted further down.
            if (Integer.valueOf(302).equals(tasks.getChildAt(i).getTag())) {
                tasks.getChildAt(i).performClick();
            }
        }
        host.settle();
        click(main, R.id.tvTLDetailAddSR);

        // true grants the microphone request that startRecording answers.
        startRecording(true);
        TextView timer = overlay(R.id.indeemo_banner_timer);
        // The overlay hides its pause button; its listener is pressed as the button would be.
        overlay(R.id.pause_resume).performClick();
        host.settle();
        // The text is read after one settle and compared after another, so equal text shows the
        // clock stood still while paused.
        String paused = timer.getText().toString();
        host.settle();
        assertEquals(paused, timer.getText().toString());
        overlay(R.id.pause_resume).performClick();
        // Waiting for any change proves the clock runs again after resume; the pattern then
        // accepts an elapsed time under a minute against 02:00, e.g. "00:07 / 02:00".
        waitFor(() -> !timer.getText().toString().equals(paused));
        assertTrue(timer.getText().toString().matches("00:\\d\\d / 02:00"));

        Activity result = stopRecording();
        String path = result.getIntent().getStringExtra(VIDEO_PATH);
        // Even with the microphone granted, the file is expected to hold exactly one track, a
        // video one.
        assertEquals(List.of("vide"), handlers(new File(path)));
        // The temporary file for the first part is named from the result path by replacing ".mp4";
        // it must not remain once the recording is stopped.
        assertFalse(new File(path.replace(".mp4", "_tmp-0.mp4")).exists());
        click(result, R.id.btn_ok);
        // OK must return to the very same main activity instance, not a new one.
        assertEquals(main, host.current());

        NativeTaskListDetailFragment detail = (NativeTaskListDetailFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.top_container);
        assertEquals("A tour of your kitchen", text(main, R.id.tvTaskListDetailTitle));
        // The detail fragment's "images" argument now holds the recorded path, which Post then
        // sends.
        assertEquals(path, detail.requireArguments().getString("images"));
        click(main, R.id.tvTLDetailPost);
        // Posting runs in the background, so the test waits until both the uploaded bytes and a
        // video entry have reached the server.
        waitFor(() -> !server.state().uploads().isEmpty() && !videoEntries().isEmpty());

        ServerState.Entry posted = videoEntries().get(0);
        assertEquals("video", posted.attachmentType);
        // Tag key "0" holds the task id, tying the posted entry to task 302 opened above.
        assertEquals(Long.valueOf(302), posted.tags.get("0"));
        File uploaded = File.createTempFile("uploaded", ".mp4");
        Files.write(uploaded.toPath(), server.state().uploads().get(0).bytes);
        // Both parts, each numbering its frames from 0, one after the other.
        List<Long> frames = frameNumbers(uploaded);
        // For example frames 0, 1, 2, 0, 1 pass, while a single unpaused part 0, 1, 2 would count
        // only one zero.
        assertEquals(2, Collections.frequency(frames, 0L));
        assertEquals(Long.valueOf(0), frames.get(0));
    }

    @Test
    public void withTheMicrophoneRefusedTheRecordingHasNoSound() throws IOException {
        // Same start as the first test, but from the menu and with the microphone refused.
        openFromTheMenu();
        startRecording(false);
        Activity result = stopRecording();
        // No "soun" handler may appear, only the single video track.
        assertEquals(List.of("vide"), handlers(new File(result.getIntent().getStringExtra(VIDEO_PATH))));
    }

    @Test
    public void withoutThePermissionToShowOverOtherAppsNothingIsRecorded() {
        openFromTheMenu();
        AlertDialog instructions = (AlertDialog) ShadowDialog.getLatestDialog();
        // The instructions' positive button leads to an explanation dialog, whose own positive
        // button sends the user to the system setting.
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.current();
        // false refuses showing controls over other apps.
        host.answerOverlayPermission(false);

        // Refused, the instructions stay open; pressing them again shows the permission
        // explanation anew and no overlay window is ever added.
        assertTrue(instructions.isShowing());
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.current();
        assertEquals(string(R.string.screen_recording_permissions_explain), message());
        assertTrue(AppHost.overlays().isEmpty());
    }

    @Test
    public void aRecordingThatCameOutEmptyShowsAnErrorInsteadOfTheResult() {
        Activity main = openFromTheMenu();
        // Set before the capture starts; the test then expects the error dialog instead of the
        // result screen.
        ScreenCaptureStandIn.noFrames = true;
        startRecording(true);
        // Stop is pressed directly rather than through stopRecording, which would wait for a
        // result screen that never opens.
        overlay(R.id.start_stop).performClick();
        // startsWith lets the message carry more text after the error_file_is_absent string.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message().startsWith(string(R.string.error_file_is_absent)));
        assertEquals(main, host.current());
    }

    /** The create-response menu's screen recording button. */
    private Activity openFromTheMenu() {
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_new_response).performClick();
        host.settle();
        // The menu is the latest dialog, and its screen recording button is looked up on it.
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_screen_record).performClick();
        host.settle();
        return main;
    }

    /**
     * From the instructions on: allows the controls over other apps in the system's settings,
     * answers the microphone, allows the capture, and waits until the recording runs and the stop
     * button works.
     */
    private void startRecording(boolean microphone) {
        // Kept so the same instructions can be pressed again after the overlay setting is
        // answered.
        AlertDialog instructions = (AlertDialog) ShadowDialog.getLatestDialog();
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.current();
        host.answerOverlayPermission(true);
        // Once the permission is granted, a second press goes on and closes the instructions, as
        // asserted next.
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(instructions.isShowing());
        // The microphone notice comes first; its negative button is pressed, and the runtime
        // request is then answered with microphone.
        assertEquals(string(R.string.your_microphone_is_disabled), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        host.answerPermissions(microphone);
        host.current();
        // Capture consent is always granted here; refusal is not exercised.
        host.answerScreenCapture(true);

        TextView caption = overlay(R.id.indeemo_banner_caption);
        // The caption turning to the recording text and the stop button enabling are awaited
        // separately, as each may lag behind the consent.
        waitFor(() -> string(R.string.sr_banner_title_recording).equals(caption.getText().toString()));
        View stop = overlay(R.id.start_stop);
        waitFor(stop::isEnabled);
    }

    /** Stops the recording on the overlay and returns the result screen that opens. */
    private Activity stopRecording() {
        overlay(R.id.start_stop).performClick();
        waitFor(() -> host.current() instanceof ScreenRecordingResultActivity);
        assertTrue(AppHost.overlays().isEmpty());
        return host.current();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T overlay(int id) {
        for (View window : AppHost.overlays()) {
            if (window.findViewById(id) != null) {
                return (T) window.findViewById(id);
            }
        }
        throw new AssertionError("No overlay shows " + id);
    }

    private static String message() {
        // Reads the standard message view of the latest dialog; assertNotNull fails the test when
        // that dialog has no such view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    private void waitFor(BooleanSupplier condition) {
        // Each poll first settles, so callbacks posted by the recorder run before the condition is
        // checked; a false result from host.await fails the test.
        assertTrue(host.await(() -> {
            host.settle();
            return condition.getAsBoolean();
        }));
    }

    /**
     * Keeps the server's entries whose attachment type is "video", in server order; the list stays
     * empty until posting finishes, which the wait after Post relies on.
     */
    private List<ServerState.Entry> videoEntries() {
        List<ServerState.Entry> videos = new ArrayList<>();
        for (ServerState.Entry entry : server.state().entries()) {
            if ("video".equals(entry.attachmentType)) {
                videos.add(entry);
            }
        }
        return videos;
    }

    /** The numbers the device's encoder gave the frames of an MP4 file's video track. */
    private static List<Long> frameNumbers(File mp4) throws IOException {
        List<Long> numbers = new ArrayList<>();
        // Only track 0 is read, assumed to be the video track; each sample's first 8 bytes become
        // a big-endian long, ByteBuffer's default order, and a sample shorter than 8 bytes throws
        // BufferUnderflowException.
        for (Sample frame : MovieCreator.build(mp4.getPath()).getTracks().get(0).getSamples()) {
            numbers.add(frame.asByteBuffer().getLong());
        }
        return numbers;
    }

    /** The handlers of an MP4 file's tracks ("vide", "soun"). */
    private static List<String> handlers(File mp4) throws IOException {
        // Gives one handler per track in file order, so List.of("vide") means exactly one track
        // and it is video.
        Movie movie = MovieCreator.build(mp4.getPath());
        List<String> handlers = new ArrayList<>();
        for (Track track : movie.getTracks()) {
            handlers.add(track.getHandler());
        }
        return handlers;
    }
}
