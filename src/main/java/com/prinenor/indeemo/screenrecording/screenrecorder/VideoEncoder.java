package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * Encodes what is drawn on its input Surface, which the recorder hands to a VirtualDisplay.
 */
public class VideoEncoder extends BaseEncoder {

    private final VideoEncodeConfig mConfig;
    private Surface mSurface;

    public VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    /**
     * The input surface must be created after configure() and before start().
     */
    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        mSurface = encoder.createInputSurface();
    }

    /**
     * Null before prepare().
     */
    Surface getInputSurface() {
        return mSurface;
    }

    /**
     * No more frames will come from the surface; the codec then ends its output with a buffer
     * flagged BUFFER_FLAG_END_OF_STREAM.
     */
    void signalEndOfInputStream() {
        getEncoder().signalEndOfInputStream();
    }

    @Override
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}
