package com.prinenor.indeemo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * The Android host of this app on the JVM: Robolectric, with the device parts it lacks installed
 * first (the Android Keystore stand-in, and the cameras, codecs, screen capture and graphics
 * stand-ins as shadows), and the content providers of the manifest created before the
 * Application's onCreate, as a device does (WorkManager and ML Kit are initialised that way); the
 * app's services run (ServiceHost). The start command and the tests run under it.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        AndroidKeyStoreStandIn.install();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The device parts that stand in for what Robolectric lacks (services, cameras, media buffers). */
    private static final Class<?>[] DEVICE = {ServiceHost.class, CameraStandIn.Manager.class, CameraStandIn.Session.class,
            CameraStandIn.RecordingMonitor.class,
            ImageReaderStandIn.class, ImageReaderStandIn.SurfaceImage.class, ImageReaderStandIn.YuvJpeg.class,
            GlStandIn.Gles.class, GlStandIn.Utils.class, GlStandIn.Egl.class, GlStandIn.EglTime.class,
            GlStandIn.RenderView.class, GlStandIn.Texture.class, CodecStandIn.Profiles.class, CodecStandIn.Codec.class,
            CodecStandIn.Muxer.class, CodecStandIn.Extractor.class, CodecStandIn.Retriever.class, CodecStandIn.Recorder.class,
            ScreenCaptureStandIn.Display.class,
            HostSurfaces.ValidSurface.class, HostSurfaces.ValidNativeSurface.class, HostSurfaces.Window.class, HostSurfaces.Video.class,
            HostSurfaces.Texture.class};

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
        // Each run starts in a new process, as on a device: no WorkManager of an earlier run (with
        // the observers its app added) is left to be handed to this one, and the start-up provider
        // initialises a new one.
        String[][] singletons = {{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.startup.AppInitializer", "sInstance"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = sandbox.getRobolectricClassLoader().loadClass(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ML Kit's process-wide context starts empty too.
        Class<?> mlKit = sandbox.getRobolectricClassLoader().loadClass("com.google.mlkit.common.sdkinternal.MlKitContext");
        for (java.lang.reflect.Field field : mlKit.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == mlKit) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Nor are the storage roots that the app's FileProvider read in an earlier run (that run's
        // storage is gone).
        java.lang.reflect.Field paths = sandbox.getRobolectricClassLoader().loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
