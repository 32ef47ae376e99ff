/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector
 * (com.google.mlkit:face-detection), which no registry here serves; ML Kit's own detector runs a
 * native model that is not available. Written from the app's callers (process, close). It finds
 * faces with the platform's android.media.FaceDetector (which locates faces by their eyes), off
 * the calling thread, and answers with no faces where that detector cannot run (e.g. under a JVM
 * host without its native part) or the input is not a bitmap.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Finds faces in images; one detector runs one image at a time on its own thread. */
public class FaceDetector implements Closeable {
    private static final String TAG = "FaceDetector";
    /** Upper limit of faces reported for one image. */
    private static final int MAX_FACES = 10;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean closed = false;

    /** The stand-in has no classifier and no tracker, so the options change nothing. */
    FaceDetector(FaceDetectorOptions options) {
    }

    /** Detects the faces of the image; the boxes are in the coordinates of the upright image. */
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new MlKitException("The detector is closed",
                    MlKitException.FAILED_PRECONDITION));
        }
        final Bitmap bitmap = image.getBitmapInternal();
        final int rotation = image.getRotationDegrees();
        return Tasks.call(executor, () -> detect(bitmap, rotation));
    }

    @Override
    public void close() {
        closed = true;
        executor.shutdown();
    }

    private static List<Face> detect(Bitmap source, int rotationDegrees) {
        if (source == null) {
            return Collections.emptyList();
        }
        // The platform detector wants an upright RGB_565 bitmap of even width.
        Bitmap upright = source;
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        int width = upright.getWidth() & ~1;
        int height = upright.getHeight();
        if (width < 2 || height < 2) {
            return Collections.emptyList();
        }
        Bitmap rgb565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(upright, 0f, 0f, null);

        List<Face> result = new ArrayList<>();
        try {
            android.media.FaceDetector detector = new android.media.FaceDetector(width, height, MAX_FACES);
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int count = detector.findFaces(rgb565, found);
            PointF mid = new PointF();
            for (int i = 0; i < count; i++) {
                found[i].getMidPoint(mid);
                float eyes = found[i].eyesDistance();
                // The eyes sit in the upper half of a face about two eye distances wide.
                Rect box = new Rect(
                        Math.round(mid.x - eyes),
                        Math.round(mid.y - eyes),
                        Math.round(mid.x + eyes),
                        Math.round(mid.y + eyes * 1.5f));
                box.intersect(0, 0, width, height);
                result.add(new Face(box));
            }
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "Platform face detector unavailable: " + e);
        } finally {
            rgb565.recycle();
        }
        return result;
    }
}
