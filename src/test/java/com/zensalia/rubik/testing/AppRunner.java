package com.zensalia.rubik.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import localserver.LocalServer;

/**
 * Robolectric, the app's host here, with the local replacement server running for the whole JVM. The server is
 * started before any Application is created and the setting "rubik.server" points every server address of the
 * app at it. The server's classes and this one stay outside Robolectric's sandbox, so tests share one server.
 */
public class AppRunner extends RobolectricTestRunner {

    public static final LocalServer SERVER = LocalServer.start(0);

    static {
        System.setProperty("rubik.server", "http://127.0.0.1:" + SERVER.port());
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("localserver").doNotAcquirePackage("com.zensalia.rubik.testing").build();
    }
}
