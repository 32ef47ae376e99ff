package com.prinenor.indeemo.host;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's graphics buffer queues, which Robolectric lacks: a picture posted to a
 * Surface reaches whatever consumes that Surface on the host (an ImageReader, a video encoder's
 * input, a SurfaceTexture, a SurfaceView's window). Producers are the camera and the GL
 * stand-ins; a SurfaceView's window shows what it is given and keeps nothing. A Surface that a
 * host stand-in consumes is valid. A SurfaceView gets its window (surfaceCreated, surfaceChanged)
 * once it is laid out, as the window manager gives it one on a device (but a VideoView: it would
 * play into it, and Robolectric's media player plays nothing). A TextureView gets its SurfaceTexture
 * once it is laid out, as its first draw gives it one on a device.
 */
public final class HostSurfaces {

    /** Consumes the pictures posted to one Surface. */
    public interface Consumer {
        void onFrame(Bitmap picture, long timestampNs);

        /** The size of the buffers the consumer takes, or null when it takes any size. */
        default Size size() {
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

    static void forgetNames() {
        BY_NAME.clear();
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

    /** Surface.isValid: true for a Surface that a host stand-in consumes (legacy graphics). */
    @Implements(value = Surface.class, shadowPicker = ValidSurfacePicker.class)
    public static class ValidSurface extends ShadowSurface {
        @RealObject
        private Surface surface;

        @Override
        @Implementation
        protected boolean isValid() {
            return consumer(surface) != null || super.isValid();
        }
    }

    /** Surface.isValid: true for a Surface that a host stand-in consumes (native graphics). */
    @Implements(value = Surface.class, shadowPicker = ValidSurfacePicker.class)
    public static class ValidNativeSurface extends ShadowNativeSurface {
        @RealObject
        private Surface surface;

        @Implementation
        protected boolean isValid() {
            return consumer(surface) != null || Reflector.reflector(SurfaceValidity.class, surface).isValid();
        }
    }

    @ForType(Surface.class)
    interface SurfaceValidity {
        @Direct
        boolean isValid();
    }

    public static final class ValidSurfacePicker extends GraphicsShadowPicker<Object> {
        public ValidSurfacePicker() {
            super(ValidSurface.class, ValidNativeSurface.class);
        }
    }

    /**
     * SurfaceView: a window of the view's size once it is laid out, gone when it is detached. It
     * carries Robolectric's VideoView state too, because a VideoView's shadow has to be a Window
     * (the SurfaceView methods it inherits run here) as well as that state (Video).
     */
    @Implements(SurfaceView.class)
    public static class Window extends ShadowVideoView {
        @RealObject
        private SurfaceView view;
        private final Holder holder = new Holder();

        /** The view's holder: its callbacks hear of the window, which is a host Surface. */
        final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
            Surface surface;

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        }

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            view.post(this::open);
        }

        private void open() {
            // A VideoView would play into its window, and Robolectric's media player plays nothing.
            if (holder.surface != null || !view.isAttachedToWindow() || view instanceof VideoView) {
                return;
            }
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                view.post(this::open);
                return;
            }
            Surface surface = new Surface();
            consume(surface, new Consumer() {
                @Override
                public void onFrame(Bitmap picture, long timestampNs) {
                }

                @Override
                public Size size() {
                    return new Size(view.getWidth(), view.getHeight());
                }
            });
            holder.surface = surface;
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }

        @Implementation
        protected void onDetachedFromWindow() {
            Surface surface = holder.surface;
            if (surface != null) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
                holder.surface = null;
                forget(surface);
            }
        }
    }

    /**
     * VideoView: Robolectric's playback state, and no window (see open). Robolectric looks for a
     * VideoView method in this class alone, so the ones the app calls hand on to its state here.
     */
    @Implements(VideoView.class)
    public static class Video extends Window {
        @Override @Implementation
        protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            super.setOnPreparedListener(listener);
        }

        @Override @Implementation
        protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            super.setOnErrorListener(listener);
        }

        @Override @Implementation
        protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            super.setOnCompletionListener(listener);
        }

        @Override @Implementation
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
        }

        @Override @Implementation
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
        }

        @Override @Implementation
        protected void start() {
            super.start();
        }

        @Override @Implementation
        protected void stopPlayback() {
            super.stopPlayback();
        }

        @Override @Implementation
        protected void pause() {
            super.pause();
        }

        @Override @Implementation
        protected boolean isPlaying() {
            return super.isPlaying();
        }

        @Override @Implementation
        protected void seekTo(int msec) {
            super.seekTo(msec);
        }

        @Override @Implementation
        protected int getCurrentPosition() {
            return super.getCurrentPosition();
        }

        @Override @Implementation
        protected int getDuration() {
            return super.getDuration();
        }
    }

    /**
     * TextureView: its SurfaceTexture (a GlStandIn texture, buffers of the view's size) and the
     * listener's onSurfaceTextureAvailable once it has a size; the view itself releases it when
     * it is detached.
     */
    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            Reflector.reflector(TextureSize.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
            view.post(this::open);
        }

        private void open() {
            if (view.getSurfaceTexture() != null || !view.isAttachedToWindow() || view.getWidth() == 0) {
                return;
            }
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(view.getWidth(), view.getHeight());
            ReflectionHelpers.setField(TextureView.class, view, "mSurface", texture);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureSize {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
