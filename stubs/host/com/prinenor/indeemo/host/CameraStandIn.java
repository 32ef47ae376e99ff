/*
 * Gives the Robolectric host a device's cameras and microphone. install registers both cameras,
 * the camera features and a silent AudioRecord source, and clears the cache of frames built by
 * frame. Each Session shadow runs at most one daemon thread that calls deliver for its repeating
 * request. deliver hands frames to whatever consumer HostSurfaces holds for each target surface.
 */
package com.prinenor.indeemo.host;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.AudioRecordingConfiguration;
import android.os.Handler;
import android.view.Surface;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the device's cameras, which Robolectric lacks: one back camera ("0", with a flash)
 * and one front camera ("1"), each with the characteristics that Camera2 and CameraX read. A
 * camera opens only when the app holds the CAMERA permission; while a capture session repeats a
 * request, the camera posts frames of its scene (a small picture drawn by the stand-in, a face in
 * front of a wall) to the request's target surfaces, turned by the sensor's orientation as a
 * sensor delivers them (HostSurfaces carries them to ImageReaders and encoders). The microphone
 * (AudioRecord) records silence, as fast as time passes.
 */
public final class CameraStandIn {

    /** Frames a second while a request repeats (fewer than a device gives, to spare the host). */
    private static final int FRAMES_PER_SECOND = 10;

    /** Output sizes of both cameras, largest first. */
    static final Size[] SIZES = {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)};

    private CameraStandIn() {
    }

    /** Adds the two cameras to the device. */
    public static void install() {
        synchronized (CameraStandIn.class) {
            FRAMES.clear();
        }
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        Shadows.shadowOf(manager).addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90, true));
        Shadows.shadowOf(manager).addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270, false));
        org.robolectric.shadows.ShadowPackageManager packages =
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Reads give zero bytes, paced to the sample rate, where a device's microphone gives real
        // sound: at 44100 Hz mono, 8820 bytes take 2 × 44100 = 88200 bytes a second, so the call
        // sleeps 100 ms.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // PCM 16: two bytes a sample per channel.
                long bytesPerSecond = 2L * record.getSampleRate() * Math.max(1, record.getChannelCount());
                try {
                    Thread.sleep(1000L * Math.min(sizeInBytes, buffer.capacity()) / bytesPerSecond);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int size = Math.min(sizeInBytes, buffer.capacity());
                for (int i = 0; i < size; i++) {
                    buffer.put(i, (byte) 0);
                }
                return size;
            }
        });
    }

    /** The scene a camera sees, upright: a face in front of a wall (blue behind the back camera). */
    static Bitmap scene(String cameraId) {
        Bitmap scene = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor("0".equals(cameraId) ? 0xff4a78b0 : 0xff7a9a5a);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff3b3b3b);
        canvas.drawRect(0, 480, 360, 640, paint);
        paint.setColor(0xffe8b796);
        canvas.drawOval(new RectF(110, 180, 250, 370), paint);
        paint.setColor(0xff202020);
        canvas.drawCircle(150, 255, 10, paint);
        canvas.drawCircle(210, 255, 10, paint);
        canvas.drawRect(150, 320, 210, 330, paint);
        return scene;
    }

    /**
     * A width x height frame as the sensor of the camera delivers it: the scene turned back by the
     * sensor orientation and centre-cropped to the frame's shape.
     */
    static synchronized Bitmap frame(String cameraId, int width, int height) {
        String key = cameraId + ":" + width + "x" + height;
        Bitmap frame = FRAMES.get(key);
        if (frame == null) {
            Bitmap scene = scene(cameraId);
            Matrix turn = new Matrix();
            turn.postRotate("0".equals(cameraId) ? -90 : 90);
            Bitmap sensor = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), turn, true);
            float scale = Math.max((float) width / sensor.getWidth(), (float) height / sensor.getHeight());
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.translate(width / 2f, height / 2f);
            canvas.scale(scale, scale);
            canvas.drawBitmap(sensor, -sensor.getWidth() / 2f, -sensor.getHeight() / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
            FRAMES.put(key, frame);
        }
        return frame;
    }

    private static final Map<String, Bitmap> FRAMES = new HashMap<>();

    /** Posts one frame of the camera's scene to each target of the request. */
    static void deliver(String cameraId, CaptureRequest request) {
        long now = System.nanoTime();
        for (Surface target : request.getTargets()) {
            HostSurfaces.Consumer consumer = HostSurfaces.consumer(target);
            if (consumer == null) {
                continue;
            }
            Size size = consumer.size();
            consumer.onFrame(size == null ? frame(cameraId, 640, 480) : frame(cameraId, size.getWidth(), size.getHeight()), now);
        }
    }

    /** The camera service: a camera opens only for an app that holds the CAMERA permission. */
    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Implementation
        protected CameraDevice openCameraDeviceUserAsync(String cameraId, CameraDevice.StateCallback callback,
                Executor executor, int uid, int oomScoreOffset, int rotationOverride) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Lacking privileges to access camera service");
            }
            return super.openCameraDeviceUserAsync(cameraId, callback, executor, uid, oomScoreOffset, rotationOverride);
        }
    }

    /** The microphone reports no recording configuration (the platform's service has none here). */
    @Implements(className = "android.media.AudioRecordingMonitorImpl", isInAndroidSdk = false)
    public static class RecordingMonitor {
        @Implementation
        protected AudioRecordingConfiguration getActiveRecordingConfiguration() {
            return null;
        }
    }

    /**
     * A capture session of the stand-in camera: a repeating request streams frames to its targets
     * until it is stopped or the session closes; a single capture delivers one frame.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;
        private Thread stream;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) {
            // Each capture method returns the fixed sequence id 1 and never calls the capture
            // callback, whereas Camera2 gives each request a new id and reports every capture to
            // the callback.
            repeat(request);
            return 1;
        }

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            repeat(request);
            return 1;
        }

        @Implementation
        protected int setRepeatingBurstRequests(List<CaptureRequest> requests, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            // Only the first request of the burst repeats, whereas Camera2 cycles through every
            // request in the list.
            repeat(requests.get(0));
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            deliver(session.getDevice().getId(), request);
            return 1;
        }

        @Implementation
        protected int captureSingleRequest(CaptureRequest request, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            deliver(session.getDevice().getId(), request);
            return 1;
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor,
                CameraCaptureSession.CaptureCallback callback) {
            for (CaptureRequest request : requests) {
                deliver(session.getDevice().getId(), request);
            }
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            stopStream();
        }

        @Implementation
        protected void abortCaptures() {
            stopStream();
        }

        @Override
        @Implementation
        protected void close() {
            stopStream();
            super.close();
        }

        private synchronized void repeat(CaptureRequest request) {
            stopStream();
            String cameraId = session.getDevice().getId();
            Thread thread = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        deliver(cameraId, request);
                        // Frames come every 100 ms whatever target frame rate the request asks
                        // for, and the 30 fps ranges listed in the characteristics are never met.
                        Thread.sleep(1000 / FRAMES_PER_SECOND);
                    }
                } catch (InterruptedException e) {
                    // Stopped.
                }
            }, "Camera " + cameraId);
            thread.setDaemon(true);
            stream = thread;
            thread.start();
        }

        private synchronized void stopStream() {
            if (stream != null) {
                stream.interrupt();
                stream = null;
            }
        }
    }

    private static CameraCharacteristics characteristics(int facing, int sensorOrientation, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadows.shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        // Both cameras report the same fixed characteristics: LIMITED level, one focal length, the
        // four output sizes and 4x zoom. A real device reports its own values.
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamMap());
        Size largest = SIZES[0];
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, largest.getWidth(), largest.getHeight()));
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, largest);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 4f));
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, flash
                ? new int[] {CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
                        CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH}
                : new int[] {CameraMetadata.CONTROL_AE_MODE_ON});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_OFF,
                CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO});
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AWB_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-4, 4));
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
        @SuppressWarnings("unchecked")
        Range<Integer>[] fps = new Range[] {new Range<>(15, 30), new Range<>(30, 30)};
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fps);
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.2f});
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new android.util.SizeF(5.6f, 4.2f));
        s.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
        s.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true);
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES,
                new int[] {CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF});
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        return c;
    }

    /**
     * JPEG, YUV and preview (PRIVATE) outputs at each size, 30 frames a second, in the HAL's own
     * format numbers (BLOB, YCbCr_420_888, IMPLEMENTATION_DEFINED).
     */
    private static StreamConfigurationMap streamMap() {
        int blob = 0x21;
        int[] formats = {blob, 0x23, 0x22};
        List<StreamConfiguration> configs = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        List<StreamConfigurationDuration> stalls = new ArrayList<>();
        for (int format : formats) {
            for (Size size : SIZES) {
                configs.add(new StreamConfiguration(format, size.getWidth(), size.getHeight(), false));
                durations.add(new StreamConfigurationDuration(format, size.getWidth(), size.getHeight(), 33333333L));
                stalls.add(new StreamConfigurationDuration(format, size.getWidth(), size.getHeight(),
                        format == blob ? 33333333L : 0L));
            }
        }
        StreamConfiguration[] none = new StreamConfiguration[0];
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(configs.toArray(none), durations.toArray(noDurations),
                stalls.toArray(noDurations), none, noDurations, noDurations, none, noDurations, noDurations,
                none, noDurations, noDurations, none, noDurations, noDurations,
                null, null, true);
    }
}
