/*
 * Describes one video processing job: source and destination URIs, an optional trim range
 * from..to, a target height and width, and flags for trimming, compression, keeping the original
 * and blurring faces. Instances are made only through Builder, whose from/to and height/width
 * setters also switch on the matching trim or compress flag. mutate() turns an existing job back
 * into a Builder for a changed copy. The URIs and dimensions stay settable after build without
 * touching the flags.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VideoTransformation implements Serializable {
    @Expose
    private String inputVideoUri;
    @Expose
    private String outputUri;
    @Expose
    private double from;
    @Expose
    private double to;
    @Expose
    private int height;
    @Expose
    private int width;
    @Expose
    private boolean shouldTrim;
    @Expose
    private boolean shouldCompress;
    @Expose
    private boolean shouldSaveOriginalVideo;
    @Expose
    private boolean shouldBlurFaces;

    /**
     * Copies every builder field; the builder keeps its values, so it can build more instances.
     */
    private VideoTransformation(Builder builder) {
        this.inputVideoUri = builder.inputVideoUri;
        this.outputUri = builder.outputUri;
        this.shouldCompress = builder.shouldCompress;
        this.shouldTrim = builder.shouldTrim;
        this.shouldSaveOriginalVideo = builder.shouldSaveOriginalVideo;
        this.shouldBlurFaces = builder.shouldBlurFaces;
        this.width = builder.width;
        this.height = builder.height;
        this.from = builder.from;
        this.to = builder.to;
    }

    public String getOutputUri() {
        return outputUri;
    }

    public String getInputVideoUri() {
        return inputVideoUri;
    }

    public void setOutputUri(String outputUri) {
        this.outputUri = outputUri;
    }

    public void setInputVideoUri(String inputVideoUri) {
        this.inputVideoUri = inputVideoUri;
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Changes the size alone; shouldCompress keeps the value it was built with.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean shouldTrim() {
        return shouldTrim;
    }

    public boolean shouldCompress() {
        return shouldCompress;
    }

    public boolean shouldSaveOriginalVideo() {
        return shouldSaveOriginalVideo;
    }

    public boolean shouldBlurFaces() {
        return shouldBlurFaces;
    }

    /**
     * Copies URIs, size and the save and blur flags. Calling height and width sets shouldCompress
     * to true on the new builder even when both are 0, and the built flag is not copied. Trim
     * bounds are copied only when positive, so a job with from = 0 and to = 12.5 yields a builder
     * with to = 12.5, from = 0 and shouldTrim true; with both 0, shouldTrim stays false.
     */
    public Builder mutate() {
        Builder mutateBuilder = (new Builder(inputVideoUri, outputUri))
                .height(height)
                .width(width)
                .shouldSaveOriginalVideo(shouldSaveOriginalVideo)
                .shouldBlurFaces(shouldBlurFaces);

        if (from > 0) {
            mutateBuilder = mutateBuilder.from(from).shouldTrim(true);
        }

        if (to > 0) {
            mutateBuilder = mutateBuilder.to(to).shouldTrim(true);
        }

        return mutateBuilder;
    }

    @Override
    public String toString() {
        return "VideoTransformation{" +
                "videoUri='" + inputVideoUri + '\'' +
                ", outputUri='" + outputUri + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", height=" + height +
                ", width=" + width +
                ", needTrimming=" + shouldTrim +
                ", needCompression=" + shouldCompress +
                ", needSaveOriginalVideo=" + shouldSaveOriginalVideo +
                '}';
    }

    /**
     * Mutable staging for a VideoTransformation; flags default to false and numbers to 0 until
     * set.
     */
    public static class Builder {
        private String inputVideoUri;
        private String outputUri;
        private double from;
        private double to;
        private int height;
        private int width;
        private boolean shouldTrim;
        private boolean shouldCompress;
        private boolean shouldSaveOriginalVideo;
        private boolean shouldBlurFaces;

        public Builder(String inputVideoUri, String outputUri) {
            this.inputVideoUri = inputVideoUri;
            this.outputUri = outputUri;
        }

        /**
         * Also sets shouldTrim, so a later shouldTrim(false) is needed to record a bound without
         * trimming; the same holds for to.
         */
        public Builder from(double from) {
            shouldTrim = true;
            this.from = from;
            return this;
        }

        public Builder to(double to) {
            shouldTrim = true;
            this.to = to;
            return this;
        }

        /**
         * Also sets shouldCompress; call shouldCompress(false) afterwards to keep a size without
         * compressing, since the order of these calls decides the final flag.
         */
        public Builder height(int height) {
            shouldCompress = true;
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            shouldCompress = true;
            this.width = width;
            return this;
        }

        public Builder shouldCompress(boolean shouldCompress) {
            this.shouldCompress = shouldCompress;
            return this;
        }

        public Builder shouldTrim(boolean shouldTrim) {
            this.shouldTrim = shouldTrim;
            return this;
        }

        public Builder shouldSaveOriginalVideo(boolean shouldSaveOriginalVideo) {
            this.shouldSaveOriginalVideo = shouldSaveOriginalVideo;
            return this;
        }

        public Builder shouldBlurFaces(boolean shouldBlurFaces) {
            this.shouldBlurFaces = shouldBlurFaces;
            return this;
        }

        public VideoTransformation build() {
            return new VideoTransformation(this);
        }
    }
}
