/*
 * Stand-in for ML Kit's face detection result, com.google.mlkit.vision.face.Face
 * (com.google.mlkit:face-detection), which no registry here serves. Written from the app's
 * callers: they read only the bounding box.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/** One face that a {@link FaceDetector} found in an image. */
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The face's box in the coordinates of the upright input image. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
