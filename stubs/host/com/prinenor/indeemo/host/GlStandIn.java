package com.prinenor.indeemo.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's GPU, EGL, GLSurfaceView's render thread and SurfaceTexture, none of
 * which run under Robolectric. It is a plain one: it moves pictures and shades nothing. Textures
 * hold pictures (uploaded bitmaps, or the frames a SurfaceTexture latches); a draw copies the bound
 * texture upright over the viewport of the bound framebuffer or window, whatever the shaders,
 * coordinates and matrices say (so the app's face-blur shaders do not run); glReadPixels reads that
 * back in GL's order (RGBA rows, bottom row first); swapping an EGL window surface posts its
 * picture to the window's Surface (HostSurfaces: e.g. a video encoder's input). GLSurfaceView runs
 * its renderer on a thread of its own whenever a render is requested, sized as the view.
 */
public final class GlStandIn {

    private GlStandIn() {
    }

    /** A window the driver draws into: a buffer, and the Surface it is posted to (if any). */
    static final class Window {
        Bitmap buffer;
        Surface output;
        long presentationNs;
    }

    /** What one thread's context has bound. */
    static final class State {
        int texture;
        int framebuffer;
        Window window;
        final Rect viewport = new Rect();
        int clearColor = 0xff000000;
    }

    private static final Map<Integer, Bitmap> TEXTURES = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> FRAMEBUFFERS = new ConcurrentHashMap<>();
    private static final Map<Long, Window> WINDOWS = new ConcurrentHashMap<>();
    private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);
    private static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** A texture now holds the picture (a SurfaceTexture latching a frame). */
    static void texture(int name, Bitmap picture) {
        TEXTURES.put(name, picture);
    }

    /** The buffer the current thread draws into, made at the viewport's size when new. */
    private static Bitmap target() {
        State state = STATE.get();
        if (state.framebuffer != 0) {
            Integer texture = FRAMEBUFFERS.get(state.framebuffer);
            return texture == null ? null : TEXTURES.get(texture);
        }
        Window window = state.window;
        if (window == null) {
            return null;
        }
        if (window.buffer == null) {
            HostSurfaces.Consumer consumer = HostSurfaces.consumer(window.output);
            Size size = consumer == null ? null : consumer.size();
            int width = size != null ? size.getWidth() : state.viewport.width();
            int height = size != null ? size.getHeight() : state.viewport.height();
            if (width <= 0 || height <= 0) {
                return null;
            }
            window.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return window.buffer;
    }

    /** OpenGL ES 2.0: textures, framebuffers, viewport, clear, draw and read back. */
    @Implements(GLES20.class)
    public static class Gles extends ShadowGLES20 {
        /** A test's app process ends with its GPU memory. */
        @Resetter
        public static void forgetAll() {
            TEXTURES.clear();
            FRAMEBUFFERS.clear();
            WINDOWS.clear();
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            STATE.get().texture = texture;
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            for (int i = 0; i < n; i++) {
                TEXTURES.remove(textures[offset + i]);
            }
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                int border, int format, int type, Buffer pixels) {
            TEXTURES.put(STATE.get().texture, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            STATE.get().framebuffer = framebuffer;
        }

        @Implementation
        protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
            FRAMEBUFFERS.put(STATE.get().framebuffer, texture);
        }

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            STATE.get().viewport.set(x, y, x + width, y + height);
        }

        @Implementation
        protected static void glClearColor(float red, float green, float blue, float alpha) {
            STATE.get().clearColor = ((int) (alpha * 255) << 24) | ((int) (red * 255) << 16)
                    | ((int) (green * 255) << 8) | (int) (blue * 255);
        }

        @Implementation
        protected static void glClear(int mask) {
            Bitmap target = target();
            if (target != null && (mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) {
                target.eraseColor(STATE.get().clearColor);
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            Bitmap target = target();
            Bitmap source = TEXTURES.get(STATE.get().texture);
            if (target == null || source == null) {
                return;
            }
            Rect viewport = STATE.get().viewport;
            // GL counts rows from the bottom; the bitmap from the top.
            Rect area = new Rect(viewport.left, target.getHeight() - viewport.bottom,
                    viewport.right, target.getHeight() - viewport.top);
            synchronized (source) {
                new Canvas(target).drawBitmap(source, null, area, FILTER);
            }
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            Bitmap source = target();
            if (source == null) {
                return;
            }
            int[] argb = new int[width * height];
            // Bitmap row (height - 1 - r) of the area is GL row r.
            source.getPixels(argb, 0, width, x, source.getHeight() - y - height, width, height);
            int start = pixels.position();
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    int pixel = argb[(height - 1 - row) * width + column];
                    int at = row * width + column;
                    if (pixels instanceof ByteBuffer) {
                        ByteBuffer bytes = (ByteBuffer) pixels;
                        bytes.put(start + at * 4, (byte) (pixel >> 16));
                        bytes.put(start + at * 4 + 1, (byte) (pixel >> 8));
                        bytes.put(start + at * 4 + 2, (byte) pixel);
                        bytes.put(start + at * 4 + 3, (byte) (pixel >>> 24));
                    } else if (pixels instanceof IntBuffer) {
                        // The RGBA bytes as a little-endian int.
                        ((IntBuffer) pixels).put(start + at, (pixel & 0xff00ff00)
                                | ((pixel >> 16) & 0xff) | ((pixel & 0xff) << 16));
                    }
                }
            }
        }
    }

    /** Uploading a bitmap into the bound texture. */
    @Implements(GLUtils.class)
    public static class Utils {
        @Implementation
        protected static int native_texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type,
                int border) {
            TEXTURES.put(STATE.get().texture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            return 0;
        }
    }

    /** EGL: window surfaces over Surfaces, made current per thread and posted on swap. */
    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        private static final AtomicLong HANDLES = new AtomicLong(1000);

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                int[] attributes, int offset) {
            long handle = HANDLES.incrementAndGet();
            Window made = new Window();
            made.output = window instanceof Surface ? (Surface) window : null;
            WINDOWS.put(handle, made);
            return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            STATE.get().window = draw == null ? null : WINDOWS.get(draw.getNativeHandle());
            return true;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            Window window = WINDOWS.get(surface.getNativeHandle());
            if (window != null && window.buffer != null && window.output != null) {
                HostSurfaces.post(window.output, window.buffer.copy(Bitmap.Config.ARGB_8888, false),
                        window.presentationNs);
            }
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            WINDOWS.remove(surface.getNativeHandle());
            return true;
        }
    }

    /** The time stamp the next swap of a window surface carries. */
    @Implements(EGLExt.class)
    public static class EglTime {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            Window window = WINDOWS.get(surface.getNativeHandle());
            if (window != null) {
                window.presentationNs = timeNs;
            }
            return true;
        }
    }

    /**
     * GLSurfaceView: the renderer runs on a render thread of the view's own, which draws a frame
     * into a window the size of the view each time a render is requested.
     */
    @Implements(GLSurfaceView.class)
    public static class RenderView extends HostSurfaces.Window {
        @RealObject
        private GLSurfaceView view;
        private GLSurfaceView.Renderer renderer;
        private ExecutorService thread;
        private final Window window = new Window();
        private final AtomicBoolean drawPending = new AtomicBoolean();
        private boolean created;
        private int width;
        private int height;

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
            thread = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
                Thread made = new Thread(task, "GLThread");
                made.setDaemon(true);
                return made;
            });
        }

        /** The render thread draws into a window of its own, not the one a SurfaceView gets. */
        @Override
        @Implementation
        protected void onAttachedToWindow() {
        }

        @Override
        @Implementation
        protected void onDetachedFromWindow() {
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }

        @Implementation
        protected void setRenderMode(int renderMode) {
        }

        @Implementation
        protected int getRenderMode() {
            return GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        }

        @Implementation
        protected void queueEvent(Runnable event) {
            if (thread != null) {
                thread.execute(event);
            }
        }

        @Implementation
        protected void requestRender() {
            if (thread != null && drawPending.compareAndSet(false, true)) {
                thread.execute(this::draw);
            }
        }

        private void draw() {
            drawPending.set(false);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            State state = STATE.get();
            state.window = window;
            state.framebuffer = 0;
            if (!created) {
                created = true;
                renderer.onSurfaceCreated(null, null);
            }
            if (viewWidth != width || viewHeight != height) {
                width = viewWidth;
                height = viewHeight;
                window.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                renderer.onSurfaceChanged(null, width, height);
            }
            renderer.onDrawFrame(null);
        }
    }

    /**
     * SurfaceTexture: frames posted to a Surface made from it wait until updateTexImage latches
     * them into its texture; each arrival calls its frame listener.
     */
    @Implements(SurfaceTexture.class)
    public static class Texture {
        @RealObject
        private SurfaceTexture surfaceTexture;
        private int name;
        private Bitmap pending;
        private long pendingNs;
        private long timestampNs;
        private Size size;

        @Implementation
        protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode,
                WeakReference<SurfaceTexture> weakSelf) {
            name = texName;
            HostSurfaces.consumeByName(surfaceTexture.toString(), new HostSurfaces.Consumer() {
                @Override
                public void onFrame(Bitmap picture, long timeNs) {
                    synchronized (Texture.this) {
                        pending = picture;
                        pendingNs = timeNs;
                    }
                    ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                            ClassParameter.from(WeakReference.class, new WeakReference<>(surfaceTexture)));
                }

                @Override
                public Size size() {
                    return size;
                }
            });
        }

        /** A test's app process ends with its SurfaceTextures. */
        @Resetter
        public static void forgetAll() {
            HostSurfaces.forgetNames();
        }

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            size = new Size(width, height);
        }

        @Implementation
        protected synchronized void nativeUpdateTexImage() {
            if (pending != null) {
                texture(name, pending);
                timestampNs = pendingNs;
                pending = null;
            }
        }

        @Implementation
        protected void nativeGetTransformMatrix(float[] matrix) {
            android.opengl.Matrix.setIdentityM(matrix, 0);
        }

        @Implementation
        protected synchronized long nativeGetTimestamp() {
            return timestampNs;
        }

        @Implementation
        protected void nativeRelease() {
            HostSurfaces.forgetName(surfaceTexture.toString());
        }

        @Implementation
        protected void nativeFinalize() {
        }
    }
}
