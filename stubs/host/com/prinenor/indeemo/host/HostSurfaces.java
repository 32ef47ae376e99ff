package com.prinenor.indeemo.host;

import android.graphics.Bitmap;
import android.view.Surface;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's graphics buffer queues, which Robolectric lacks: a picture posted to a
 * Surface reaches whatever consumes that Surface on the host (an ImageReader, a video encoder's
 * input, a SurfaceTexture). Producers are the camera and the GL stand-ins; a picture posted to a
 * Surface that nothing consumes (a view's window) is dropped, as a screen would show it and keep
 * nothing.
 */
public final class HostSurfaces {

    /** Consumes the pictures posted to one Surface. */
    public interface Consumer {
        void onFrame(Bitmap picture, long timestampNs);

        /** The size of the buffers the consumer takes, or null when it takes any size. */
        default android.util.Size size() {
            return null;
        }
    }

    private static final Map<Surface, Consumer> BY_SURFACE = Collections.synchronizedMap(new WeakHashMap<>());
    /** A Surface made from a SurfaceTexture carries the texture's name (its toString). */
    private static final Map<String, Consumer> BY_NAME = Collections.synchronizedMap(new java.util.HashMap<>());

    private HostSurfaces() {
    }

    public static void consume(Surface surface, Consumer consumer) {
        BY_SURFACE.put(surface, consumer);
    }

    public static void consumeByName(String name, Consumer consumer) {
        BY_NAME.put(name, consumer);
    }

    public static void forget(Surface surface) {
        BY_SURFACE.remove(surface);
    }

    public static void forgetName(String name) {
        BY_NAME.remove(name);
    }

    /** What consumes the Surface, or null. */
    public static Consumer consumer(Surface surface) {
        if (surface == null) {
            return null;
        }
        Consumer consumer = BY_SURFACE.get(surface);
        if (consumer == null) {
            String name = ReflectionHelpers.getField(surface, "mName");
            consumer = name == null ? null : BY_NAME.get(name);
        }
        return consumer;
    }

    /** Hands the picture to the Surface's consumer; false when nothing consumes it. */
    public static boolean post(Surface surface, Bitmap picture, long timestampNs) {
        Consumer consumer = consumer(surface);
        if (consumer == null) {
            return false;
        }
        consumer.onFrame(picture, timestampNs);
        return true;
    }
}
