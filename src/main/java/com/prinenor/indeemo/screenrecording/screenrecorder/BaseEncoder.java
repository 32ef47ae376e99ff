package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder, created by codec name and run in synchronous mode: the owner dequeues the
 * encoded output itself. Subclasses supply the format, and may take hold of the configured codec
 * before it starts (the video encoder creates its input surface there).
 */
abstract class BaseEncoder implements Encoder {

    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    BaseEncoder(String codecName) {
        mCodecName = codecName;
    }

    /**
     * The format the codec is configured with.
     */
    protected abstract MediaFormat createMediaFormat();

    /**
     * Runs between configure() and start(); by default does nothing.
     */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    /**
     * Creates the codec by name, configures it as an encoder and starts it.
     *
     * @throws IOException when no codec of that name can be created
     */
    @Override
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        MediaCodec encoder = MediaCodec.createByCodecName(mCodecName);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            onEncoderConfigured(encoder);
            encoder.start();
        } catch (RuntimeException e) {
            encoder.release();
            throw e;
        }
        mEncoder = encoder;
    }

    /**
     * Stops the codec; does nothing when prepare() never succeeded.
     */
    @Override
    public void stop() {
        if (mEncoder != null) {
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Passes the error to the callback, if one is set.
     */
    void notifyError(Exception e) {
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    /**
     * The running codec, or null before prepare() and after release().
     */
    protected final MediaCodec getEncoder() {
        return mEncoder;
    }

    /**
     * An output buffer index, or one of the MediaCodec.INFO_* values.
     */
    int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return mEncoder.dequeueOutputBuffer(info, timeoutUs);
    }

    ByteBuffer getOutputBuffer(int index) {
        return mEncoder.getOutputBuffer(index);
    }

    /**
     * Valid once dequeueOutputBuffer has returned MediaCodec.INFO_OUTPUT_FORMAT_CHANGED; the muxer
     * track is added with this format.
     */
    MediaFormat getOutputFormat() {
        return mEncoder.getOutputFormat();
    }

    void releaseOutputBuffer(int index) {
        mEncoder.releaseOutputBuffer(index, false);
    }

    int dequeueInputBuffer(long timeoutUs) {
        return mEncoder.dequeueInputBuffer(timeoutUs);
    }

    ByteBuffer getInputBuffer(int index) {
        return mEncoder.getInputBuffer(index);
    }

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mEncoder.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }
}
