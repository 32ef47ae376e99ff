package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.photocamera.blurcamera.PhotoBlurCameraFragment;
import com.prinenor.indeemo.screens.results.PhotoResultFragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.server.ServerState;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The in-app cameras, on the host's stand-in cameras (real pictures: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {

    private static Fragment topScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.top_container);
    }

    /** Opens the task's detail from the task list tab. */
    private void openTask(MainActivity main, int taskId) {
        main.findViewById(R.id.navigation_task_list).performClick();
        host.settle();
        ViewGroup rows = main.findViewById(R.id.llTaskListEntries);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(taskId).equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        host.settle();
    }

    /** Waits longer than host.await for work that runs in the background (uploads, codecs). */
    private boolean eventually(BooleanSupplier condition) {
        for (int i = 0; i < 4; i++) {
            if (host.await(condition)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the gallery's first cell, the "take a photo / video" action. */
    private void takeWithCamera(MainActivity main) {
        assertTrue(host.await(() -> {
            RecyclerView folders = main.findViewById(R.id.folderView);
            return folders != null && folders.getAdapter() != null && folders.getChildCount() > 0;
        }));
        RecyclerView folders = main.findViewById(R.id.folderView);
        folders.getChildAt(0).performClick();
        host.settle();
    }

    @Test
    public void photoTakenWithTheCameraIsPosted() throws Exception {
        MainActivity main = signedIn();
        openTask(main, 301);
        click(main, R.id.tvTLDetailAddPhoto);
        takeWithCamera(main);
        assertTrue(topScreen(main) instanceof PhotoBlurCameraFragment);
        // The camera asks for its permission; the preview runs once it is granted.
        assertTrue(Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        host.answerPermissions(true);

        click(main, R.id.camera_capture_button);
        assertTrue(host.await(() -> topScreen(main) instanceof PhotoResultFragment));
        File taken = new File(topScreen(main).requireArguments().getString(PhotoResultFragment.KEY_IMAGE_PATH));
        assertTrue(taken.length() > 0);

        click(main, R.id.btn_ok);
        assertTrue(topScreen(main) instanceof NativeTaskListDetailFragment);
        assertFalse(taken.exists());
        ((ViewGroup) main.findViewById(R.id.rgRatings)).getChildAt(0).performClick();
        click(main, R.id.tvTLDetailPost);

        assertTrue(eventually(() -> !server.state().entries().isEmpty()));
        ServerState.Entry posted = server.state().entries().get(0);
        assertEquals("photo", posted.attachmentType);
        assertEquals(Long.valueOf(301), posted.tags.get("0"));
        // The picture is the camera's scene, upright: the wall above, the floor below.
        byte[] jpeg = server.state().uploads().get(0).bytes;
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(0xff4a78b0, photo.getPixel(photo.getWidth() / 2, 2), 0x080808);
        assertTrue(Color.red(photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 2)) < 0x50);
    }
}
