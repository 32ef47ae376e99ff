package com.prinenor.indeemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraState;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.photocamera.blurcamera.PhotoBlurCameraFragment;
import com.prinenor.indeemo.screens.results.PhotoResultFragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.server.ServerState;
import com.prinenor.indeemo.videorecording.BlurVideoCameraFragment;
import com.prinenor.indeemo.videorecording.CameraXVideoFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The in-app cameras, on the host's stand-in cameras: real pictures (native graphics) on a phone's
 * screen density, which sets the camera's preview size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CameraTest extends AppTest {

    private static Fragment topScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    /** Waits longer than host.await, for work that runs in the background (uploads, codecs). */
    private boolean eventually(BooleanSupplier condition) {
        for (int i = 0; i < 4; i++) {
            if (host.await(condition)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app run while time passes (a camera keeps the screen busy, so it never settles). */
    private static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(16);
        }
    }

    /**
     * From the task's detail, opens the gallery (allowing it the device's photos or videos when it
     * asks), taps its first cell ("take a photo / video") and waits for the camera. While a camera runs the screen is never still, so the steps on it
     * wait for what they expect rather than for the app to settle.
     */
    private void openCamera(MainActivity main, int attach, Class<? extends Fragment> camera) {
        String media = attach == R.id.tvTLDetailAddPhoto ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_MEDIA_VIDEO;
        boolean asks = main.checkSelfPermission(media) != PackageManager.PERMISSION_GRANTED;
        click(main, attach);
        if (asks) {
            host.answerPermissions(true);
        }
        assertTrue(host.await(() -> {
            RecyclerView folders = main.findViewById(R.id.folderView);
            return folders != null && folders.getChildCount() > 0;
        }));
        ((RecyclerView) main.findViewById(R.id.folderView)).getChildAt(0).performClick();
        assertTrue(eventually(() -> camera.isInstance(topScreen(main))));
    }

    /**
     * From the video task's detail, opens the camera, allows the camera and the microphone,
     * records for two seconds and returns the video the task's detail comes back with.
     */
    private String recordVideo(MainActivity main, Class<? extends Fragment> camera) throws Exception {
        openTask(main, 302);
        openCamera(main, R.id.tvTLDetailAddVideo, camera);
        host.answerPermissions(true);
        // The camera shows the task list over the picture.
        main.findViewById(R.id.view_taskList).performClick();
        pass(300);
        assertTrue(AppHost.visibleText(main).contains("A tour of your kitchen"));
        main.findViewById(R.id.close_tasklist_button).performClick();
        View record = main.findViewById(R.id.video);
        assertTrue(eventually(record::isEnabled));
        record.performClick();
        pass(2000);
        record.performClick();
        assertTrue(eventually(() -> topScreen(main) instanceof NativeTaskListDetailFragment));
        Bundle media = topScreen(main).requireArguments();
        assertEquals("video", media.getString("momentType"));
        return media.getString("images");
    }

    /** Picks the first rating, posts and waits for the server's new entry. */
    private ServerState.Entry post(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.rgRatings)).getChildAt(0).performClick();
        click(main, R.id.tvTLDetailPost);
        assertTrue(eventually(() -> !server.state().entries().isEmpty()));
        return server.state().entries().get(0);
    }

    /** The colours of the wall behind the face that the back and the front camera see. */
    private static final int WALL = 0xff4a78b0;
    private static final int FRONT_WALL = 0xff7a9a5a;

    /** The colour, give or take what JPEG compression changes. */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12);
        }
    }

    private byte[] uploaded() {
        return server.state().uploads().get(0).bytes;
    }

    /** Takes a photo with the camera on screen; returns the file the result screen shows. */
    private File takePhoto(MainActivity main) {
        main.findViewById(R.id.camera_capture_button).performClick();
        assertTrue(eventually(() -> topScreen(main) instanceof PhotoResultFragment));
        File taken = new File(topScreen(main).requireArguments().getString(PhotoResultFragment.KEY_IMAGE_PATH));
        assertTrue(taken.length() > 0);
        return taken;
    }

    @Test
    public void photoTakenWithTheCameraIsPosted() throws Exception {
        MainActivity main = signedIn();
        openTask(main, 301);
        openCamera(main, R.id.tvTLDetailAddPhoto, PhotoBlurCameraFragment.class);
        // The camera asks for its permission; the preview runs once it is granted.
        assertTrue(Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        host.answerPermissions(true);

        // Back on the result screen throws the photo away.
        File discarded = takePhoto(main);
        click(main, R.id.btn_back);
        assertTrue(topScreen(main) instanceof NativeTaskListDetailFragment);
        assertFalse(discarded.exists());

        // The second one is taken with the front camera.
        openCamera(main, R.id.tvTLDetailAddPhoto, PhotoBlurCameraFragment.class);
        View flip = main.findViewById(R.id.camera_switch_button);
        assertTrue(eventually(flip::isEnabled));
        flip.performClick();
        pass(1500);
        File taken = takePhoto(main);
        click(main, R.id.btn_ok);
        assertTrue(topScreen(main) instanceof NativeTaskListDetailFragment);
        assertFalse(taken.exists());
        ServerState.Entry posted = post(main);
        assertEquals("photo", posted.attachmentType);
        assertEquals(Long.valueOf(301), posted.tags.get("0"));
        // The picture is the front camera's scene, upright: its wall above, the floor below.
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded(), 0, uploaded().length);
        assertColor(FRONT_WALL, photo.getPixel(photo.getWidth() / 2, 2));
        assertTrue(Color.red(photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 2)) < 0x50);
    }

    @Test
    public void videoRecordedWithTheCameraIsCompressedAndPosted() throws Exception {
        MainActivity main = signedIn();
        String recorded = recordVideo(main, CameraXVideoFragment.class);
        assertTrue(recorded.endsWith("vid.mp4"));

        ServerState.Entry posted = post(main);
        assertEquals("video", posted.attachmentType);
        assertEquals(Long.valueOf(302), posted.tags.get("0"));
        assertEquals("video/mp4", server.state().uploads().get(0).contentType);
        // What is sent is a compressed copy of the recording: two seconds of the camera's frames.
        assertNotEquals(Files.size(new File(recorded).toPath()), uploaded().length);
        File sent = File.createTempFile("posted", ".mp4");
        Files.write(sent.toPath(), uploaded());
        MediaMetadataRetriever video = new MediaMetadataRetriever();
        video.setDataSource(sent.getPath());
        long millis = Long.parseLong(video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        assertTrue(millis > 1000 && millis < 4000);
        assertEquals("1280", video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("90", video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        Bitmap frame = video.getFrameAtTime(0);
        assertColor(WALL, frame.getPixel(2, 2));
    }

    @Test
    public void withBlurFacesTheRecordedVideoIsBlurredBeforeItIsPosted() throws Exception {
        server.state().blurFaces = true;
        MainActivity main = signedIn();
        String recorded = recordVideo(main, BlurVideoCameraFragment.class);
        // CameraVideoTask made the blurred copy, and that goes on instead of the recording.
        assertTrue(recorded.endsWith("vid-blurred.mp4"));
        assertTrue(new File(recorded.replace("-blurred", "")).exists());

        ServerState.Entry posted = post(main);
        assertEquals("video", posted.attachmentType);
        assertArrayEquals(Files.readAllBytes(new File(recorded).toPath()), uploaded());
    }

    @Test
    public void refusingTheCameraLeavesItClosed() throws Exception {
        MainActivity main = signedIn();
        openTask(main, 302);
        openCamera(main, R.id.tvTLDetailAddVideo, CameraXVideoFragment.class);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions));
        host.answerPermissions(false);

        assertEquals("Permission request denied", ShadowToast.getTextOfLatestToast());
        pass(1500);
        CameraXVideoFragment camera = (CameraXVideoFragment) topScreen(main);
        assertNotEquals(CameraState.Type.OPEN, camera.getCurrentCamera().getCameraInfo().getCameraState().getValue().getType());
    }
}
