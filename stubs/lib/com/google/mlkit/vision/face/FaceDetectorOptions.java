/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions
 * (com.google.mlkit:face-detection), which no registry here serves. Written from the app's
 * callers: a builder with classification mode and tracking.
 */
package com.google.mlkit.vision.face;

/** Settings of a {@link FaceDetector}. */
public class FaceDetectorOptions {
    /** No smile / eyes-open classification. */
    public static final int CLASSIFICATION_MODE_NONE = 1;
    /** Smile and eyes-open classification. The stand-in detector has no classifier and ignores it. */
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private final int classificationMode;
    private final boolean trackingEnabled;

    private FaceDetectorOptions(int classificationMode, boolean trackingEnabled) {
        this.classificationMode = classificationMode;
        this.trackingEnabled = trackingEnabled;
    }

    public static class Builder {
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private boolean trackingEnabled = false;

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder enableTracking() {
            this.trackingEnabled = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(classificationMode, trackingEnabled);
        }
    }
}
