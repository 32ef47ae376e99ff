/*
 * Checks media picked from the device gallery through a task detail's add-photo or add-video
 * button. Before each test a fresh device media store is installed, and each test adds files into
 * named folders. openGallery signs in, opens the task, taps the add button and answers the storage
 * permission. tap finds a grid cell by the texts textsOf collects from it. Results are read from
 * the server's entries and uploads and from the stored Entry rows. The trim test drags the range
 * bar with synthetic touches and counts the upload's samples with mp4parser.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.prinenor.indeemo.activity.TrimmingVideoActivity;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.host.MediaStoreStandIn;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Photos and videos picked from the device's gallery, and a long video trimmed before posting. */
public class GalleryTest extends AppTest {

    /**
     * Set anew before each test; add(folder, name, stream) puts a file into a named gallery folder
     * and returns that file.
     */
    private MediaStoreStandIn media;

    @Before
    public void deviceMedia() {
        media = MediaStoreStandIn.install();
    }

    /** Signs in, opens the task's detail and its add-photo or add-video, answering the storage permission. */
    private MainActivity openGallery(int taskId, int addButton, boolean grant) {
        MainActivity main = signedIn();
        openTask(main, taskId);
        click(main, addButton);
        // Answered right after the tap: with grant false the gallery never opens and the task
        // detail stays on top.
        host.answerPermissions(grant);
        return main;
    }

    /** Taps the cell of the grid that shows the text. */
    private void tap(MainActivity main, int grid, String text) {
        RecyclerView cells = main.findViewById(grid);
        // Only the cells currently laid out are counted, so the wanted cell must be on screen; the
        // first cell whose texts include the text wins.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (textsOf(cells.getChildAt(i)).contains(text)) {
                // The click goes to the cell's imgHolder rather than to the cell itself, and the
                // app settles before the method returns.
                cells.getChildAt(i).findViewById(R.id.imgHolder).performClick();
                host.settle();
                return;
            }
        }
        // When no cell matches, the test fails naming the text it looked for.
        throw new AssertionError("No cell shows " + text);
    }

    /**
     * Walks depth-first and collects the text of every TextView under the view, buttons and edit
     * fields included; other leaf views add nothing.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<ByteBuffer> frames(Movie movie) {
        // Returns one buffer per sample of the movie's first track; the trim test counts these as
        // the video's frames.
        return movie.getTracks().get(0).getSamples().stream().map(Sample::asByteBuffer).collect(Collectors.toList());
    }

    private Object top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsPostedWithTheTask() throws Exception {
        // Kept so the test can show below that posting leaves the picked file in place.
        File original = media.add("Holidays", "breakfast.jpg", getClass().getResourceAsStream("/breakfast.jpg"));
        MainActivity main = openGallery(301, R.id.tvTLDetailAddPhoto, true);

        // The gallery opens on its all-images folder.
        assertTrue(AppHost.visibleText(main).contains(string(R.string.lab_all_images)));
        tap(main, R.id.folderView, "Holidays");
        tap(main, R.id.galleryView, "breakfast.jpg");
        click(main, R.id.btn_ok);

        assertTrue(top(main) instanceof NativeTaskListDetailFragment);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.imageThumbnails)).getChildCount());
        type(main, R.id.etResponseTitle, "Toast");
        main.findViewById(R.id.rbRatingHigherLevel).performClick();
        click(main, R.id.tvTLDetailPost);
        host.current();

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("photo", sent.attachmentType);
        assertEquals("Toast", sent.subject);
        assertEquals(Long.valueOf(301), sent.tags.get("0"));
        // The upload is the copy the result screen saved; the picked photo stays on the device.
        File copy = new File(rows(Entry.class).get(0).localPhotoUrl.replace("file://", ""));
        assertArrayEquals(Files.readAllBytes(copy.toPath()), server.state().uploads().get(0).bytes);
        assertTrue(original.exists());
    }

    @Test
    public void aVideoLongerThanTheProfileAllowsIsTrimmedToThePickedPartAndPosted() throws Exception {
        // A one-second limit, so the two-second video added below is too long.
        server.state().user(EMAIL).profile.addProperty("video_android_max_length", 1);
        File video = media.add("Camera", "tour.mp4", getClass().getResourceAsStream("/kitchen.mp4"));
        MainActivity main = openGallery(302, R.id.tvTLDetailAddVideo, true);
        tap(main, R.id.folderView, "Camera");
        // The video's cell is found by its duration text, two seconds.
        tap(main, R.id.galleryView, "00:02");

        Activity trim = host.current();
        assertEquals(TrimmingVideoActivity.class, trim.getClass());
        assertEquals(string(R.string.lab_video_too_long), ShadowToast.getTextOfLatestToast());
        // The bar spans the video's 2 s and keeps at most 1 s: its end dragged to the right keeps
        // the second half.
        View bar = trim.findViewById(R.id.rangeSeekBar);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // One gesture: all three events share the down time now; the down lands mid-bar, and the
        // move and up land at its right edge 50 and 100 ms later.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        Shadows.shadowOf(trim).clickMenuItem(R.id.action_save_video);
        host.current();

        assertTrue(top(main) instanceof NativeTaskListDetailFragment);
        type(main, R.id.etResponseTitle, "Kitchen");
        click(main, R.id.tvTLDetailPost);
        host.current();

        ServerState.Entry sent = server.state().entries().get(0);
        assertEquals("video", sent.attachmentType);
        assertEquals("Kitchen", sent.subject);
        // The uploaded file holds the kept second of the two, compressed again: 10 of the video's
        // 20 frames.
        File uploaded = File.createTempFile("uploaded", ".mp4");
        Files.write(uploaded.toPath(), server.state().uploads().get(0).bytes);
        assertEquals(10, frames(MovieCreator.build(uploaded.getPath())).size());
        assertEquals(1, rows(Entry.class).get(0).syncStatus);
    }

    @Test
    public void aDeviceWithoutVideosShowsAnEmptyVideoGallery() throws Exception {
        media.add("Holidays", "breakfast.jpg", getClass().getResourceAsStream("/breakfast.jpg"));
        // The device holds only a photo, so the video gallery has nothing to list.
        MainActivity main = openGallery(302, R.id.tvTLDetailAddVideo, true);

        RecyclerView folders = main.findViewById(R.id.folderView);
        // The folder grid still gets its adapter; it just shows neither the all-videos folder nor
        // the photo's folder.
        assertNotNull(folders.getAdapter());
        assertFalse(textsOf(folders).contains(string(R.string.lab_all_videos)));
        assertFalse(textsOf(folders).contains("Holidays"));
    }

    @Test
    public void refusingTheStoragePermissionKeepsTheTaskDetailOpen() throws Exception {
        media.add("Holidays", "breakfast.jpg", getClass().getResourceAsStream("/breakfast.jpg"));
        MainActivity main = openGallery(301, R.id.tvTLDetailAddPhoto, false);

        assertTrue(top(main) instanceof NativeTaskListDetailFragment);
        // The gallery never opened, so the photo's folder is not shown anywhere.
        assertFalse(AppHost.visibleText(main).contains("Holidays"));
    }
}
