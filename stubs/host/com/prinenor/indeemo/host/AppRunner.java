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
 * the Application's onCreate, as a device does (WorkManager is initialised that way); the app's
 * services run (ServiceHost), and the screen capture has its codecs and muxer
 * (ScreenCaptureStandIn). The start command and the tests run under it.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        AndroidKeyStoreStandIn.install();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {ServiceHost.class, ScreenCaptureStandIn.Encoder.class,
                ScreenCaptureStandIn.Muxer.class};
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
