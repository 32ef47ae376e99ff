package com.prinenor.indeemo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * The Android host of this app on the JVM: Robolectric, with the device parts it lacks installed
 * first (the Android Keystore stand-in), and the content providers of the manifest created before
 * the Application's onCreate, as a device does (WorkManager is initialised that way). The start
 * command and the tests run under it.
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
            ImageReaderStandIn.class, ImageReaderStandIn.SurfaceImage.class, ImageReaderStandIn.YuvJpeg.class,
            GlStandIn.Gles.class, GlStandIn.Utils.class, GlStandIn.Egl.class, GlStandIn.EglTime.class,
            GlStandIn.RenderView.class, GlStandIn.Texture.class};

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
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
