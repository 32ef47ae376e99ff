/*
 * Fills an ImageReader from bitmaps posted to its Surface, which is registered with HostSurfaces
 * on first request. Each arriving bitmap joins a queue capped at the reader's maxImages. Acquiring
 * an image moves the oldest queued bitmap into that image, and the image's planes are built from
 * it in the reader's format. YuvImage's NV21 JPEG compression is redone by converting to ARGB and
 * compressing the bitmap.
 */
package com.prinenor.indeemo.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.YuvImage;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for the device's ImageReader buffers, which Robolectric cannot fill: the reader's
 * Surface takes the pictures posted to it (HostSurfaces) and its images hand them out in the
 * reader's format, as the planes a device gives (YUV_420_888 as a semi-planar NV21 buffer, JPEG as
 * compressed bytes, RGBA_8888 as pixels). Also YuvImage's JPEG encoder, which the host's native
 * graphics lack.
 */
@Implements(ImageReader.class)
public class ImageReaderStandIn {
    private static final int ACQUIRE_SUCCESS = 0;
    private static final int ACQUIRE_NO_BUFS = 1;
    private static final int ACQUIRE_MAX_IMAGES = 2;

    @RealObject
    private ImageReader reader;
    private Surface surface;
    private final ArrayDeque<Object[]> queued = new ArrayDeque<>();
    private final Set<Image> open = Collections.newSetFromMap(new IdentityHashMap<>());

    @Implementation
    protected static void nativeClassInit() {
    }

    /**
     * The size, maxImages and format passed here are ignored and no buffers are allocated, unlike
     * a device's reader; this stub reads them back from the reader when it needs them.
     */
    @Implementation
    protected void nativeInit(Object weakSelf, int width, int height, int maxImages, long usage,
            int hardwareBufferFormat, int dataSpace) {
    }

    @Implementation
    protected Surface nativeGetSurface() {
        if (surface == null) {
            surface = new Surface();
            HostSurfaces.consume(surface, new HostSurfaces.Consumer() {
                @Override
                public void onFrame(Bitmap picture, long timestampNs) {
                    take(picture, timestampNs);
                }

                @Override
                public Size size() {
                    return new Size(reader.getWidth(), reader.getHeight());
                }
            });
        }
        return surface;
    }

    /** A picture arrives in the reader's queue (the oldest drops out when it is full). */
    private void take(Bitmap picture, long timestampNs) {
        synchronized (queued) {
            queued.add(new Object[] {picture, timestampNs});
            while (queued.size() > reader.getMaxImages()) {
                queued.poll();
            }
        }
        ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(reader)));
    }

    @Implementation
    protected int nativeImageSetup(Image image) {
        synchronized (queued) {
            if (queued.isEmpty()) {
                return ACQUIRE_NO_BUFS;
            }
            if (open.size() >= reader.getMaxImages()) {
                return ACQUIRE_MAX_IMAGES;
            }
            Object[] frame = queued.poll();
            open.add(image);
            SurfaceImage shadow = Shadow.extract(image);
            shadow.picture = (Bitmap) frame[0];
            shadow.format = reader.getImageFormat();
            ReflectionHelpers.setField(image, "mTimestamp", frame[1]);
            return ACQUIRE_SUCCESS;
        }
    }

    @Implementation
    protected void nativeReleaseImage(Image image) {
        synchronized (queued) {
            open.remove(image);
        }
    }

    @Implementation
    protected int nativeDetachImage(Image image, boolean throwIseOnly) {
        nativeReleaseImage(image);
        return 0;
    }

    /**
     * This frees nothing, whereas a device's reader releases its unused buffers here.
     */
    @Implementation
    protected void nativeDiscardFreeBuffers() {
    }

    @Implementation
    protected void nativeClose() {
        synchronized (queued) {
            queued.clear();
        }
        if (surface != null) {
            HostSurfaces.forget(surface);
        }
    }

    /** An image of a stand-in reader: its planes hold the picture it was given. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class SurfaceImage {
        @RealObject
        private Object image;
        Bitmap picture;
        int format;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) {
            ByteBuffer[] buffers;
            int[] rowStrides;
            int[] pixelStrides;
            int width = picture.getWidth();
            int height = picture.getHeight();
            if (format == ImageFormat.JPEG) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // The quality is fixed at 95, whereas on a device the producer writes the JPEG
                // bytes at its own setting.
                picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
                buffers = new ByteBuffer[] {ByteBuffer.wrap(jpeg.toByteArray())};
                rowStrides = new int[] {0};
                pixelStrides = new int[] {0};
            } else if (format == PixelFormat.RGBA_8888) {
                int[] argb = new int[width * height];
                picture.getPixels(argb, 0, width, 0, 0, width, height);
                ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
                for (int pixel : argb) {
                    rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
                }
                rgba.flip();
                buffers = new ByteBuffer[] {rgba};
                rowStrides = new int[] {width * 4};
                pixelStrides = new int[] {4};
            } else if (format == ImageFormat.YUV_420_888 || format == ImageFormat.NV21) {
                byte[] nv21 = nv21(picture);
                int lumaSize = width * height;
                ByteBuffer luma = ByteBuffer.wrap(nv21, 0, lumaSize).slice();
                // V and U interleave in one buffer, as most devices give them.
                ByteBuffer v = ByteBuffer.wrap(nv21, lumaSize, nv21.length - lumaSize - 1).slice();
                ByteBuffer u = ByteBuffer.wrap(nv21, lumaSize + 1, nv21.length - lumaSize - 1).slice();
                buffers = new ByteBuffer[] {luma, u, v};
                rowStrides = new int[] {width, width, width};
                pixelStrides = new int[] {1, 2, 2};
            } else {
                buffers = new ByteBuffer[0];
                rowStrides = new int[0];
                pixelStrides = new int[0];
            }
            Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, buffers.length);
            for (int i = 0; i < buffers.length; i++) {
                Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(image.getClass(), image),
                        ClassParameter.from(int.class, rowStrides[i]),
                        ClassParameter.from(int.class, pixelStrides[i]),
                        ClassParameter.from(ByteBuffer.class, buffers[i])));
            }
            return planes;
        }

        @Implementation
        protected int nativeGetWidth() {
            return picture.getWidth();
        }

        @Implementation
        protected int nativeGetHeight() {
            return picture.getHeight();
        }

        @Implementation
        protected int nativeGetFormat(int readerFormat) {
            return readerFormat;
        }

        /**
         * This always returns null, unlike a device, which gives the image's HardwareBuffer.
         */
        @Implementation
        protected HardwareBuffer nativeGetHardwareBuffer() {
            return null;
        }

        @Implementation
        protected int nativeGetFenceFd() {
            return -1;
        }
    }

    /** The picture as NV21: a full-size luma plane, then V and U interleaved at half size. */
    static byte[] nv21(Bitmap picture) {
        int width = picture.getWidth() & ~1;
        int height = picture.getHeight() & ~1;
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                nv21[y * width + x] = (byte) clamp((77 * r + 150 * g + 29 * b) >> 8);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int at = chroma + (y / 2) * width + x;
                    nv21[at] = (byte) clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    nv21[at + 1] = (byte) clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** YuvImage's JPEG encoder: NV21 turned into RGB and compressed by the host's graphics. */
    @Implements(YuvImage.class)
    public static class YuvJpeg {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
                int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
            // Only NV21 is encoded here; YUY2, which YuvImage also accepts, makes this return
            // false.
            if (format != ImageFormat.NV21) {
                return false;
            }
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    int at = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                    int v = (yuv[at] & 0xff) - 128;
                    int u = (yuv[at + 1] & 0xff) - 128;
                    int r = clamp(luma + ((359 * v) >> 8));
                    int g = clamp(luma - ((88 * u + 183 * v) >> 8));
                    int b = clamp(luma + ((454 * u) >> 8));
                    argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }
}
