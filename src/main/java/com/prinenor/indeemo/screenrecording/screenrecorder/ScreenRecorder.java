package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen into an MP4 file. A VirtualDisplay of the MediaProjection draws into the
 * VideoEncoder's input surface, the MicRecorder supplies the audio when the microphone is enabled,
 * and a MediaMuxer writes the encoded tracks. Everything from start() to the end of the file runs
 * on a thread of its own, and the Callback is called on that thread; quit() waits for the file,
 * so that its owner can use it at once, as after MediaRecorder.stop().
 */
public class ScreenRecorder {

    private static final String TAG = "ScreenRecorder";
    private static final long TIMEOUT_US = 10_000;

    private final VideoEncoder mVideoEncoder;
    /**
     * Null when the microphone is not recorded; the file then has a video track only.
     */
    private final MicRecorder mMicRecorder;
    private final int mWidth;
    private final int mHeight;
    private final int mDpi;
    private final MediaProjection mMediaProjection;
    private final String mDstPath;

    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private Callback mCallback;
    private Thread mThread;
    private volatile Exception mEncoderError;

    private VirtualDisplay mVirtualDisplay;
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted;
    private MediaFormat mVideoOutputFormat;
    private MediaFormat mAudioOutputFormat;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private long mVideoStartUs = -1;

    /**
     * Ends the recording when the projection is stopped, by the app or by the system.
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    /**
     * @param dpi          density of the virtual display
     * @param dstPath      the MP4 file; it is created or overwritten
     * @param isMicEnabled false leaves micRecorder unused
     */
    public ScreenRecorder(VideoEncoder videoEncoder, MicRecorder micRecorder, int width, int height,
                          int dpi, MediaProjection mediaProjection, String dstPath, boolean isMicEnabled) {
        mVideoEncoder = videoEncoder;
        mMicRecorder = isMicEnabled ? micRecorder : null;
        mWidth = width;
        mHeight = height;
        mDpi = dpi;
        mMediaProjection = mediaProjection;
        mDstPath = dstPath;
    }

    /**
     * Set it before start().
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Starts recording on a new thread and returns at once. A recorder records once.
     */
    public void start() {
        mThread = new Thread(this::record, TAG);
        mThread.start();
    }

    /**
     * Ends the recording: the encoders are drained, the file is finished, and Callback.onStop is
     * called. Returns when that is done (at once on the recording thread itself).
     */
    public void quit() {
        mQuit.set(true);
        Thread thread = mThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        Exception error = null;
        try {
            prepare();
            if (mCallback != null) {
                mCallback.onStart();
            }
            recordUntilEndOfStream();
        } catch (Exception e) {
            error = e;
        }
        try {
            release();
        } catch (Exception e) {
            if (error == null) {
                error = e;
            }
        }
        if (error != null) {
            Log.e(TAG, "Screen recording failed", error);
        }
        if (mCallback != null) {
            mCallback.onStop(error);
        }
    }

    private void prepare() throws Exception {
        mVideoEncoder.prepare();
        if (mMicRecorder != null) {
            mMicRecorder.setCallback((encoder, exception) -> mEncoderError = exception);
            mMicRecorder.prepare();
        }
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMediaProjection.registerCallback(mProjectionCallback, new Handler(Looper.getMainLooper()));
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mVideoEncoder.getInputSurface(), null, null);
    }

    /**
     * Drains both encoders into the muxer until quit() is seen and each has delivered its
     * end-of-stream buffer. Until the muxer starts, an encoder whose format is already known is
     * left alone, so that no sample comes before both tracks exist.
     */
    private void recordUntilEndOfStream() throws Exception {
        MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
        boolean videoEos = false;
        boolean audioEos = mMicRecorder == null;
        boolean eosSignalled = false;
        while (!videoEos || !audioEos) {
            if (mEncoderError != null) {
                throw mEncoderError;
            }
            if (mQuit.get() && !eosSignalled) {
                eosSignalled = true;
                mVideoEncoder.signalEndOfInputStream();
                if (mMicRecorder != null) {
                    mMicRecorder.stop();
                }
            }
            if (!videoEos && (mMuxerStarted || mVideoOutputFormat == null || eosSignalled)) {
                videoEos = drain(mVideoEncoder, videoInfo, true);
            }
            if (!audioEos && (mMuxerStarted || mAudioOutputFormat == null || eosSignalled)) {
                audioEos = drain(mMicRecorder.getEncoder(), audioInfo, false);
            }
        }
    }

    /**
     * Handles one output of the encoder. Samples that come before the muxer has started are
     * dropped. Returns true at the end-of-stream buffer.
     */
    private boolean drain(BaseEncoder encoder, MediaCodec.BufferInfo info, boolean isVideo) {
        int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (isVideo) {
                mVideoOutputFormat = encoder.getOutputFormat();
            } else {
                mAudioOutputFormat = encoder.getOutputFormat();
            }
            startMuxerIfReady();
            return false;
        }
        if (index < 0) {
            return false;
        }
        // Codec config data is already part of the track format.
        boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        if (mMuxerStarted && !isConfig && info.size > 0) {
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            mMuxer.writeSampleData(isVideo ? mVideoTrackIndex : mAudioTrackIndex, buffer, info);
            if (isVideo) {
                if (mVideoStartUs < 0) {
                    mVideoStartUs = info.presentationTimeUs;
                }
                if (mCallback != null) {
                    mCallback.onRecording(info.presentationTimeUs - mVideoStartUs);
                }
            }
        }
        encoder.releaseOutputBuffer(index);
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    private void startMuxerIfReady() {
        if (mMuxerStarted || mVideoOutputFormat == null || (mMicRecorder != null && mAudioOutputFormat == null)) {
            return;
        }
        mVideoTrackIndex = mMuxer.addTrack(mVideoOutputFormat);
        if (mMicRecorder != null) {
            mAudioTrackIndex = mMuxer.addTrack(mAudioOutputFormat);
        }
        mMuxer.start();
        mMuxerStarted = true;
    }

    /**
     * Finishes the file first, then frees the display, the projection callback and the encoders.
     * A muxer that never started leaves an empty file.
     */
    private void release() {
        try {
            if (mMuxer != null && mMuxerStarted) {
                mMuxer.stop();
            }
        } finally {
            if (mMuxer != null) {
                mMuxer.release();
                mMuxer = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mProjectionCallback);
            }
            if (mMicRecorder != null) {
                mMicRecorder.release();
            }
            mVideoEncoder.release();
        }
    }

    /**
     * Recording events, called on the recording thread.
     */
    public interface Callback {
        /**
         * Encoders, muxer and virtual display are ready.
         */
        void onStart();

        /**
         * A video frame was written; the time counts from the first written frame.
         */
        void onRecording(long presentationTimeUs);

        /**
         * The recording ended and the file is closed; error is null when it ended normally.
         */
        void onStop(Throwable error);
    }
}
