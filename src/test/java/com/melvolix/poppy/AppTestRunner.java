/*
 * Gives every app test the same Robolectric runner, changing only how the sandbox class loader is
 * set up for each test method and leaving the rest to the base runner.
 */
package com.melvolix.poppy;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with org.apache.http taken from the class path as on the app's build
 * (httpclient 4.5, listed before android-all in the pom): android-all carries a few old
 * org.apache.http classes (conn.ssl.SSLSocketFactory among them) that break httpclient's https.
 * All tests of the app use this runner, so they share one sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Keeps the base runner's configuration for this method and adds one rule: org.apache.http
        // is not acquired by the sandbox, so it loads from the test class path instead.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
