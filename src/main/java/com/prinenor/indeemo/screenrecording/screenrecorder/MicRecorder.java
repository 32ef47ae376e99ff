package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone through AudioRecord and feeds the 16-bit PCM into an AudioEncoder on a
 * thread of its own. The owner dequeues the encoded output through getEncoder(). Timestamps count
 * the recorded samples from the moment recording started, so they never go backwards.
 */
public class MicRecorder implements Encoder {

    private static final long TIMEOUT_US = 10_000;

    private final AudioEncoder mEncoder;
    private final int mSampleRate;
    private final int mChannelConfig;
    /**
     * Bytes per PCM frame: two per sample and channel.
     */
    private final int mFrameSize;
    private AudioRecord mMic;
    private Thread mFeeder;
    private volatile boolean mStopped;
    private volatile boolean mReleased;

    public MicRecorder(AudioEncodeConfig config) {
        mEncoder = new AudioEncoder(config);
        mSampleRate = config.sampleRate;
        mChannelConfig = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        mFrameSize = 2 * config.channelCount;
    }

    /**
     * Starts the encoder, the microphone and the feeding thread. Without the RECORD_AUDIO
     * permission AudioRecord is not initialized, and startRecording() throws.
     */
    @Override
    public void prepare() throws IOException {
        mEncoder.prepare();
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        mMic.startRecording();
        mFeeder = new Thread(this::feed, "MicRecorder");
        mFeeder.start();
    }

    /**
     * The feeding thread queues an end-of-stream buffer next, and the encoder's output then ends
     * with a buffer flagged BUFFER_FLAG_END_OF_STREAM.
     */
    @Override
    public void stop() {
        mStopped = true;
    }

    /**
     * Ends the feeding thread, then frees the microphone and the encoder.
     */
    @Override
    public void release() {
        mStopped = true;
        mReleased = true;
        if (mFeeder != null) {
            try {
                mFeeder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mFeeder = null;
        }
        if (mMic != null) {
            if (mMic.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mMic.stop();
            }
            mMic.release();
            mMic = null;
        }
        mEncoder.release();
    }

    /**
     * Errors of the feeding thread reach this callback, reported by the audio encoder.
     */
    @Override
    public void setCallback(Callback callback) {
        mEncoder.setCallback(callback);
    }

    /**
     * The encoder whose output holds the recorded audio.
     */
    BaseEncoder getEncoder() {
        return mEncoder;
    }

    private void feed() {
        final long startUs = System.nanoTime() / 1000;
        long frames = 0;
        try {
            while (!mReleased) {
                int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    continue;
                }
                long presentationTimeUs = startUs + frames * 1_000_000L / mSampleRate;
                if (mStopped) {
                    mEncoder.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
                ByteBuffer buffer = mEncoder.getInputBuffer(index);
                buffer.clear();
                // Whole frames only, so a frame is never split across two buffers.
                int read = mMic.read(buffer, buffer.remaining() / mFrameSize * mFrameSize);
                if (read < 0) {
                    throw new IllegalStateException("Microphone read failed: " + read);
                }
                frames += read / mFrameSize;
                mEncoder.queueInputBuffer(index, 0, read, presentationTimeUs, 0);
            }
        } catch (Exception e) {
            mEncoder.notifyError(e);
        }
    }
}
