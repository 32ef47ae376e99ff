/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection
 * (com.google.mlkit:face-detection), which no registry here serves. Written from the app's
 * callers: the entry point that makes a detector.
 */
package com.google.mlkit.vision.face;

/** Entry point to face detection. */
public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
