package com.prinenor.indeemo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * The Android host of this app on the JVM: Robolectric, with the device parts it lacks installed
 * first (the Android Keystore stand-in), and the content providers of the manifest created before
 * the Application's onCreate, as a device does (WorkManager is initialised that way), and the
 * video codec stand-in in place of the converter Robolectric cannot run; the app's services run
 * (ServiceHost), and the screen capture has its codecs and muxer (ScreenCaptureStandIn). The start
 * command and the tests run under it.
 */
public class AppRunner extends RobolectricTestRunner {

    static {
        AndroidKeyStoreStandIn.install();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("com.prinenor.indeemo.util.VideoSlimConverter").build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {VideoCodecStandIn.class, ServiceHost.class, ScreenCaptureStandIn.Encoder.class,
                ScreenCaptureStandIn.Muxer.class};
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
        // Nor the storage roots that the app's FileProvider read in an earlier run (that run's
        // storage is gone).
        java.lang.reflect.Field paths = sandbox.getRobolectricClassLoader().loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
