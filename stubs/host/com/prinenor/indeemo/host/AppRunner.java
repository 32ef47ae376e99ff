package com.prinenor.indeemo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * The Android host of this app on the JVM: Robolectric, with the device parts it lacks installed
 * first (the Android Keystore stand-in, and the cameras, media and graphics stand-ins as shadows),
 * and the content providers of the manifest created before the Application's onCreate, as a
 * device does (WorkManager and ML Kit are initialised that way). The start command and the tests
 * run under it.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        AndroidKeyStoreStandIn.install();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The device parts that stand in for what Robolectric lacks (cameras, media buffers). */
    private static final Class<?>[] DEVICE = {CameraStandIn.Manager.class, CameraStandIn.Session.class,
            CameraStandIn.RecordingMonitor.class,
            ImageReaderStandIn.class, ImageReaderStandIn.SurfaceImage.class, ImageReaderStandIn.YuvJpeg.class,
            GlStandIn.Gles.class, GlStandIn.Utils.class, GlStandIn.Egl.class, GlStandIn.EglTime.class,
            GlStandIn.RenderView.class, GlStandIn.Texture.class, CodecStandIn.Profiles.class, CodecStandIn.Codec.class,
            CodecStandIn.Muxer.class, CodecStandIn.Extractor.class, CodecStandIn.Retriever.class,
            HostSurfaces.ValidSurface.class, HostSurfaces.ValidNativeSurface.class, HostSurfaces.Window.class};

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        Class<?>[] all = java.util.Arrays.copyOf(shadows, shadows.length + DEVICE.length);
        System.arraycopy(DEVICE, 0, all, shadows.length, DEVICE.length);
        return all;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Each test is a new process of the app: ML Kit's process-wide context starts empty.
        Class<?> mlKit = sandbox.getRobolectricClassLoader().loadClass("com.google.mlkit.common.sdkinternal.MlKitContext");
        for (java.lang.reflect.Field field : mlKit.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == mlKit) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
