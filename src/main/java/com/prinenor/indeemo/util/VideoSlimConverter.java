/*
 * Transcodes a clip in a single loop per pass, with three steps. Extractor samples go into the
 * decoder, and kept decoder output is rendered into GlContext's SurfaceTexture. GlContext redraws
 * it onto the encoder's surface, and encoder output is drained into the muxer. The muxer is
 * started only once the encoder reports its output format, and the audio is copied after the whole
 * video stream has been written. GlContext makes its EGL context current on the thread that calls
 * convertVideo, so construction, every draw and release must stay on that thread. Only the
 * frame-available callback runs on a separate HandlerThread, and the two meet through a
 * lock-guarded flag.
 */
package com.prinenor.indeemo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Re-encodes the video track of an mp4 file to H.264 at a given bit rate (MediaExtractor,
 * MediaCodec, MediaMuxer), optionally keeping only a time range and blurring the faces it finds.
 * The decoder draws each frame into a SurfaceTexture; the frame is drawn again with OpenGL ES onto
 * the encoder's input surface, blurring the face rectangles on the way. The audio track is copied
 * as it is (cut to the same range). The rotation of the source is kept.
 */
public class VideoSlimConverter {
    /**
     * Also names the HandlerThread that delivers frame-available callbacks.
     */
    private static final String TAG = "VideoSlimConverter";
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue call waits at most 10 ms, so one pass of the loop never blocks long on any
     * single codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Used when the source format carries no frame rate; the encoder is configured with it either
     * way.
     */
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Asks the encoder for a key frame every second of output.
     */
    private static final int I_FRAME_INTERVAL_SEC = 1;
    /** Faces are looked for in every n-th frame; the frames between keep the last rectangles. */
    private static final int DETECT_EVERY_FRAMES = 5;
    /** Width of the small copy of a frame that faces are looked for in. */
    private static final int DETECTION_WIDTH = 360;
    /**
     * Must match the size of the uMasks uniform array, which is built from this constant; faces
     * past the eighth in the detector's list are dropped.
     */
    private static final int MAX_MASKS = 8;

    /** Receives the share of the work done, 0 to 100. */
    public interface ProgressListener {
        void onProgress(float percent);
    }

    /**
     * When false no FaceDetector is created, findFaces is never called and every frame is drawn
     * with an empty mask array.
     */
    private final boolean blurFaces;

    /** blurFaces: blur the faces found in the picture. */
    public VideoSlimConverter(boolean blurFaces) {
        this.blurFaces = blurFaces;
    }

    /**
     * Converts sourcePath into destinationPath at the source's size. startUs and endUs bound the
     * part kept (microseconds, -1 for none); bitRate is in bits per second.
     */
    public void convertVideo(String sourcePath, String destinationPath, long startUs, long endUs,
                             int bitRate, ProgressListener listener) throws IOException {
        // Passing 0 for width and height makes the other overload fall back to the source's size.
        convertVideo(sourcePath, destinationPath, startUs, endUs, bitRate, 0, 0, listener);
    }

    /**
     * As {@link #convertVideo(String, String, long, long, int, ProgressListener)}, scaled to
     * width x height (0 keeps the source's size; the two are swapped when the source is stored
     * turned the other way).
     */
    void convertVideo(String sourcePath, String destinationPath, long startUs, long endUs,
                      int bitRate, int width, int height, ProgressListener listener) throws IOException {
        // Video and audio get separate extractors so each keeps its own selected track and read
        // position; the audio one is only read after the video loop.
        MediaExtractor extractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        GlContext gl = null;
        FaceDetector detector = null;
        // Created before the try so the finally block can always quit it; it is started only once
        // the encoder exists.
        HandlerThread frameThread = new HandlerThread(TAG);
        try {
            extractor.setDataSource(sourcePath);
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + sourcePath);
            }
            extractor.selectTrack(videoTrack);
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int sourceWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int sourceHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Falls back to the file's metadata when the extractor's format has no rotation key;
            // the value is later given to the muxer and the face detector.
            int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION)
                    ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : readRotation(sourcePath);
            // 0 marks an unknown duration; lastUs then falls back to Long.MAX_VALUE unless endUs
            // is set.
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;

            int outWidth = width > 0 ? width : sourceWidth;
            int outHeight = height > 0 ? height : sourceHeight;
            // Keeps the requested size in the source's orientation: a 1920x1080 source asked for
            // 720x1280 gets 1280x720, because 720 > 1280 differs from 1920 > 1080.
            if ((outWidth > outHeight) != (sourceWidth > sourceHeight)) {
                int swap = outWidth;
                outWidth = outHeight;
                outHeight = swap;
            }
            // H.264 encoders want even sizes.
            outWidth &= ~1;
            // Clearing the lowest bit rounds down, so 721 becomes 720.
            outHeight &= ~1;

            // -1 for startUs becomes 0, so "no start" and "start at zero" behave alike below.
            long firstUs = Math.max(startUs, 0);
            // With endUs -1 and a 10 s file, lastUs is 10,000,000; with no known duration it
            // becomes Long.MAX_VALUE and disables the progress calls.
            long lastUs = endUs > 0 ? endUs : (durationUs > 0 ? durationUs : Long.MAX_VALUE);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, outWidth, outHeight);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SEC);
            // The encoder and its input surface must exist before GlContext, which wraps that
            // surface in its EGL window surface.
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface encoderSurface = encoder.createInputSurface();
            encoder.start();

            frameThread.start();
            // The handler ties SurfaceTexture callbacks to frameThread's looper, so they can
            // arrive while this thread is blocked in awaitFrame.
            gl = new GlContext(encoderSurface, outWidth, outHeight, new Handler(frameThread.getLooper()));

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders into GlContext's SurfaceTexture rather than returning pixels, so
            // GlContext has to be built first.
            decoder.configure(inputFormat, gl.decoderSurface, null, 0);
            decoder.start();

            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The stored frames are not rotated; the source's rotation is only recorded as a hint
            // in the output file.
            muxer.setOrientationHint(rotation);
            audioExtractor.setDataSource(sourcePath);
            int audioTrack = findTrack(audioExtractor, "audio/");
            MediaFormat audioFormat = null;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                audioFormat = audioExtractor.getTrackFormat(audioTrack);
            }
            // Default detector options; the detector is closed in the finally block.
            if (blurFaces) {
                detector = FaceDetection.getClient(new FaceDetectorOptions.Builder().build());
            }

            if (startUs > 0) {
                // Seeking to the previous sync sample lets decoding start from a key frame; frames
                // before startUs are decoded but dropped further down.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            int muxerVideoTrack = -1;
            int muxerAudioTrack = -1;
            int frameCount = 0;
            // Starts empty, so nothing is blurred until the first detection, which happens on the
            // first kept frame because frameCount starts at 0.
            float[] masks = new float[0];
            // Each pass may feed one input sample, take one decoded frame and drain one encoded
            // buffer; the loop ends only when the encoder emits end of stream.
            while (!encoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(index);
                        int size = extractor.readSampleData(buffer, 0);
                        long sampleTime = extractor.getSampleTime();
                        // Input ends at the end of the file or at the first sample past lastUs;
                        // that buffer is queued empty with the end-of-stream flag.
                        if (size < 0 || sampleTime > lastUs) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // advance is called only after a sample was queued, so a buffer that
                            // never became free does not skip a sample.
                            decoder.queueInputBuffer(index, 0, size, sampleTime, extractor.getSampleFlags());
                            extractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        long timeUs = info.presentationTimeUs;
                        // Frames decoded only to reach the first key frame before the start are dropped.
                        boolean keep = info.size > 0 && timeUs >= firstUs && timeUs <= lastUs;
                        // Rendering only kept frames matters: a buffer released with false never
                        // reaches the SurfaceTexture, so awaitFrame would time out if it were
                        // called for it.
                        decoder.releaseOutputBuffer(index, keep);
                        if (keep) {
                            // Must follow the render above; it blocks until the callback on
                            // frameThread reports the frame, then latches it into the texture.
                            gl.awaitFrame();
                            // frameCount counts kept frames only, so detection runs on kept frames
                            // 0, 5, 10 and so on, and the frames between reuse the last
                            // rectangles.
                            if (detector != null && frameCount % DETECT_EVERY_FRAMES == 0) {
                                masks = gl.findFaces(detector, rotation);
                            }
                            gl.drawFrame(masks);
                            // Output times start at zero and are in nanoseconds: a frame at
                            // 2,500,000 us with firstUs 2,000,000 is stamped 500,000,000 ns.
                            gl.present((timeUs - firstUs) * 1000);
                            frameCount++;
                            if (listener != null && lastUs != Long.MAX_VALUE && lastUs > firstUs) {
                                // With firstUs 2,000,000 and lastUs 12,000,000, a frame at
                                // 7,000,000 us reports 50; the value is capped at 100.
                                listener.onProgress(Math.min(100f, 100f * (timeUs - firstUs) / (lastUs - firstUs)));
                            }
                        }
                        // End of stream on the surface encoder is signalled through
                        // signalEndOfInputStream, not through an input buffer, since its input is
                        // the surface.
                        if (endOfStream || timeUs > lastUs) {
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Tracks can only be added before start, so the video track, and the audio track
                // if there is one, are both added here when the encoder's real format is known.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) {
                        muxerAudioTrack = muxer.addTrack(audioFormat);
                    }
                    muxer.start();
                } else if (index >= 0) {
                    ByteBuffer encoded = encoder.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Sent with the output format already.
                        info.size = 0;
                    }
                    // A buffer that arrives before the muxer has started is released without being
                    // written.
                    if (info.size > 0 && muxerVideoTrack >= 0) {
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        muxer.writeSampleData(muxerVideoTrack, encoded, info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    // The same info object holds this buffer's flags; the loop ends once the
                    // encoder's end-of-stream buffer has been handled.
                    encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }

            if (muxerAudioTrack >= 0) {
                // Runs only after every video sample is written, using the separate audio
                // extractor and the same range as the video.
                copyAudio(audioExtractor, audioFormat, muxer, muxerAudioTrack, firstUs, lastUs);
            }
            // Reported only on success, so 100 comes last even when the per-frame progress was
            // skipped.
            if (listener != null) {
                listener.onProgress(100f);
            }
        } finally {
            // Codecs are released before GlContext, which releases the encoder's input surface
            // last.
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (gl != null) {
                gl.release();
            }
            // Returns at once even if the thread was never started, for example when setDataSource
            // failed.
            frameThread.quitSafely();
            if (detector != null) {
                detector.close();
            }
            if (muxer != null) {
                try {
                    // stop throws IllegalStateException when the muxer never started, for example
                    // when an error came before the encoder's first format change; that is logged
                    // and release still runs.
                    muxer.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Muxer was not started", e);
                }
                muxer.release();
            }
            extractor.release();
            audioExtractor.release();
        }
    }

    /** The rotation stored in the file's metadata (older extractors do not put it in the format). */
    private static int readRotation(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Gives 0 when the metadata has no rotation entry.
            return rotation != null ? Integer.parseInt(rotation) : 0;
        } finally {
            retriever.release();
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1 when there is none.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Copies the audio samples of [firstUs, lastUs] as they are, moved to start at 0. */
    private static void copyAudio(MediaExtractor extractor, MediaFormat format, MediaMuxer muxer, int track,
                                  long firstUs, long lastUs) {
        // Falls back to 256 KiB when the format gives no largest sample size.
        int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        if (firstUs > 0) {
            // The seek lands on a sync sample at or before firstUs; the samples before firstUs are
            // then read and skipped.
            extractor.seekTo(firstUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            long timeUs = extractor.getSampleTime();
            // Stops at the end of the track or at the first sample past lastUs.
            if (size < 0 || timeUs > lastUs) {
                break;
            }
            if (timeUs >= firstUs) {
                // Each sample is shifted by firstUs so the audio starts at 0 like the video: a
                // sample at 3,020,000 us with firstUs 3,000,000 is written at 20,000 us.
                info.set(0, size, timeUs - firstUs, extractor.getSampleFlags());
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
    }

    /**
     * The OpenGL side: an EGL context drawing into the encoder's input surface, and the
     * SurfaceTexture the decoder draws into.
     */
    private static class GlContext {
        /**
         * Asked for with value 1 in the config attributes, so the chosen config can draw into a
         * surface that feeds a video encoder.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;
        /**
         * Maps the clip-space corners -1..1 of the full-screen quad to vQuad in 0..1 with the
         * origin at bottom left; face masks use these same coordinates.
         */
        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n" +
                "varying vec2 vQuad;\n" +
                "void main() {\n" +
                "    gl_Position = aPosition;\n" +
                "    vQuad = aPosition.xy * 0.5 + 0.5;\n" +
                "}\n";
        /** Inside a face rectangle each pixel is the mean of 9 x 9 samples spread over a third of it. */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "uniform vec4 uMasks[" + MAX_MASKS + "];\n" +
                "uniform int uMaskCount;\n" +
                "varying vec2 vQuad;\n" +
                "vec4 sampleAt(vec2 quad) {\n" +
                "    return texture2D(uTexture, (uTexMatrix * vec4(quad, 0.0, 1.0)).xy);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 mask = vec4(0.0);\n" +
                "    bool inMask = false;\n" +
                "    for (int i = 0; i < " + MAX_MASKS + "; i++) {\n" +
                "        if (i < uMaskCount) {\n" +
                "            vec4 r = uMasks[i];\n" +
                "            if (vQuad.x >= r.x && vQuad.x <= r.z && vQuad.y >= r.y && vQuad.y <= r.w) {\n" +
                "                mask = r;\n" +
                "                inMask = true;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    if (!inMask) {\n" +
                "        gl_FragColor = sampleAt(vQuad);\n" +
                "        return;\n" +
                "    }\n" +
                "    vec2 stepSize = vec2(mask.z - mask.x, mask.w - mask.y) / 24.0;\n" +
                "    vec4 sum = vec4(0.0);\n" +
                "    for (int x = -4; x <= 4; x++) {\n" +
                "        for (int y = -4; y <= 4; y++) {\n" +
                "            sum += sampleAt(vQuad + vec2(float(x), float(y)) * stepSize);\n" +
                "        }\n" +
                "    }\n" +
                "    gl_FragColor = sum / 81.0;\n" +
                "}\n";

        private final EGLDisplay display;
        private final EGLContext context;
        private final EGLSurface surface;
        private final Surface encoderSurface;
        private final int width;
        private final int height;
        private final int textureId;
        private final SurfaceTexture surfaceTexture;
        /**
         * Package-visible so convertVideo can hand it to the decoder; it feeds surfaceTexture.
         */
        final Surface decoderSurface;
        private final int program;
        /**
         * Filled by awaitFrame for each latched frame and passed to the shader, so sampling
         * follows the transform the decoder's frame needs.
         */
        private final float[] texMatrix = new float[16];
        /**
         * Four corners drawn as a triangle strip cover the whole viewport, whichever target is
         * bound.
         */
        private final FloatBuffer quad;
        /**
         * Guards frameAvailable between the callback on frameThread and the converting thread in
         * awaitFrame.
         */
        private final Object frameLock = new Object();
        private boolean frameAvailable = false;
        /**
         * 0 means the detection target has not been created yet; ensureDetectionTarget creates it
         * on first use and release deletes it only if it exists.
         */
        private int detectionFramebuffer = 0;
        private int detectionTexture = 0;
        private int detectionWidth = 0;
        private int detectionHeight = 0;

        GlContext(Surface encoderSurface, int width, int height, Handler frameHandler) {
            this.encoderSurface = encoderSurface;
            this.width = width;
            this.height = height;
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major and minor version are written into the two slots of the same array.
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] configAttributes = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first matching config is asked for, and that one is used for both the
            // context and the window surface.
            EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The window surface wraps the encoder's input surface, so each eglSwapBuffers in
            // present sends one frame to the encoder.
            surface = EGL14.eglCreateWindowSurface(display, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
            // The context stays current on this thread from here on; every later GL call in this
            // class depends on that.
            EGL14.eglMakeCurrent(display, surface, surface, context);

            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            // An external OES texture is needed because decoder frames reach the SurfaceTexture in
            // a form that samplerExternalOES reads.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(texture -> {
                synchronized (frameLock) {
                    // Set on frameThread and cleared by awaitFrame, so each rendered frame is
                    // consumed once.
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }, frameHandler);
            decoderSurface = new Surface(surfaceTexture);

            program = buildProgram();
            float[] corners = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
            quad = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Resetting the position makes glVertexAttribPointer read the corners from the start
            // of the buffer.
            quad.put(corners).position(0);
        }

        /** Waits until the decoder's frame has reached the SurfaceTexture, and latches it. */
        void awaitFrame() throws IOException {
            synchronized (frameLock) {
                // Waits at most 2.5 s in total, even across spurious wakeups, because the
                // remaining time is recomputed on each pass.
                long deadline = System.currentTimeMillis() + 2500;
                while (!frameAvailable) {
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) {
                        throw new IOException("Decoded frame did not arrive");
                    }
                    try {
                        frameLock.wait(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted while waiting for a frame", e);
                    }
                }
                frameAvailable = false;
            }
            // updateTexImage must run on the thread that owns the GL context, which is why it
            // follows the lock rather than running in the callback.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        }

        /** Draws the latched frame, with the given face rectangles (quad space) blurred. */
        void drawFrame(float[] masks) {
            // Targets the encoder's window surface rather than the detection framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            draw(width, height, masks);
        }

        /** Hands the drawn frame to the encoder, stamped with the given time. */
        void present(long timeNs) {
            // Must come before the swap so the encoder receives this frame with the given time.
            EGLExt.eglPresentationTimeANDROID(display, surface, timeNs);
            EGL14.eglSwapBuffers(display, surface);
        }

        /**
         * Draws a small copy of the latched frame, looks for faces in it (turned upright by the
         * video's rotation) and returns their rectangles as left, bottom, right, top quadruples in
         * quad space (0..1, origin bottom left).
         */
        float[] findFaces(FaceDetector detector, int rotation) {
            ensureDetectionTarget();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, detectionFramebuffer);
            // Drawn with no masks so the detector sees the frame without blur.
            draw(detectionWidth, detectionHeight, new float[0]);
            ByteBuffer pixels = ByteBuffer.allocateDirect(detectionWidth * detectionHeight * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, detectionWidth, detectionHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            // GL rows run bottom up; bitmap rows top down. RGBA bytes read as little-endian ints
            // are 0xAABBGGRR, so red and blue swap places.
            int[] rgba = new int[detectionWidth * detectionHeight];
            // The IntBuffer view keeps the native order set on pixels, which is what makes each
            // int read as 0xAABBGGRR.
            pixels.asIntBuffer().get(rgba);
            int[] argb = new int[rgba.length];
            for (int row = 0; row < detectionHeight; row++) {
                for (int column = 0; column < detectionWidth; column++) {
                    int p = rgba[row * detectionWidth + column];
                    argb[(detectionHeight - 1 - row) * detectionWidth + column] =
                            (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
                }
            }
            Bitmap frame = Bitmap.createBitmap(argb, detectionWidth, detectionHeight, Bitmap.Config.ARGB_8888);

            List<Face> faces;
            try {
                // Blocks this thread until the detector's task finishes; the rotation tells the
                // detector how to turn the bitmap upright.
                faces = Tasks.await(detector.process(InputImage.fromBitmap(frame, rotation)));
            } catch (Exception e) {
                frame.recycle();
                throw new IllegalStateException("Face detection failed", e);
            }
            // Boxes come in the upright picture; turn them back into the stored frame.
            Matrix toUpright = new Matrix();
            toUpright.postRotate(rotation);
            RectF bounds = new RectF(0, 0, detectionWidth, detectionHeight);
            toUpright.mapRect(bounds);
            // After rotation the frame's bounds may lie at negative coordinates, for example for
            // 90 degrees, so they are moved back to start at the origin; the inverse then maps
            // upright boxes into the stored frame.
            toUpright.postTranslate(-bounds.left, -bounds.top);
            Matrix toFrame = new Matrix();
            toUpright.invert(toFrame);

            int count = Math.min(faces.size(), MAX_MASKS);
            float[] masks = new float[count * 4];
            for (int i = 0; i < count; i++) {
                Rect box = faces.get(i).getBoundingBox();
                RectF inFrame = new RectF(box);
                toFrame.mapRect(inFrame);
                // Frame pixels have rows top down, while quad space has y up, so bottom and top
                // are flipped: with a 360x203 frame and rotation 0, box (90,50,150,110) gives
                // about (0.25, 0.458, 0.417, 0.754).
                masks[i * 4] = inFrame.left / detectionWidth;
                masks[i * 4 + 1] = 1f - inFrame.bottom / detectionHeight;
                masks[i * 4 + 2] = inFrame.right / detectionWidth;
                masks[i * 4 + 3] = 1f - inFrame.top / detectionHeight;
            }
            frame.recycle();
            return masks;
        }

        private void ensureDetectionTarget() {
            if (detectionFramebuffer != 0) {
                return;
            }
            // The width is capped at 360 and made even, and the height keeps the aspect ratio:
            // 1280x720 gives 360 by round(202.5) = 203.
            detectionWidth = Math.min(DETECTION_WIDTH, width) & ~1;
            detectionHeight = Math.max(2, Math.round((float) height * detectionWidth / width));
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            detectionTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, detectionTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, detectionWidth, detectionHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, ids, 0);
            detectionFramebuffer = ids[0];
            // The texture is attached as the framebuffer's colour target so that draw and
            // glReadPixels in findFaces work on this small image.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, detectionFramebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, detectionTexture, 0);
            // Rebinding framebuffer 0 leaves the encoder surface as the target, as drawFrame
            // expects.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        /**
         * Uniform and attribute locations are looked up on each call; the whole frame is drawn
         * into the currently bound framebuffer at the given viewport size.
         */
        private void draw(int viewWidth, int viewHeight, float[] masks) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            // Each mask is four floats, so an empty array sets uMaskCount to 0 and leaves uMasks
            // as it was; the shader reads no more than uMaskCount entries.
            int count = masks.length / 4;
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMaskCount"), count);
            if (count > 0) {
                GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uMasks"), count, masks, 0);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
        }

        private static int buildProgram() {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            // A link or compile failure throws IllegalStateException with GL's log, which escapes
            // the GlContext constructor.
            if (status[0] == 0) {
                throw new IllegalStateException("Program link failed: " + GLES20.glGetProgramInfoLog(program));
            }
            return program;
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                throw new IllegalStateException("Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        void release() {
            // The detection objects exist only if findFaces ran at least once.
            if (detectionFramebuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{detectionFramebuffer}, 0);
                GLES20.glDeleteTextures(1, new int[]{detectionTexture}, 0);
            }
            // GL objects are deleted while the context is still current; after eglMakeCurrent
            // below there is no context to delete them in.
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            decoderSurface.release();
            surfaceTexture.release();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            // The encoder's input surface is owned here and released last, after the EGL surface
            // that wrapped it is destroyed.
            encoderSurface.release();
        }
    }
}
