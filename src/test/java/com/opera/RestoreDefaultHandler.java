/*
 * A JUnit RunListener that saves the default uncaught-exception handler when each test starts and
 * restores it when the test finishes. This keeps a handler installed during one test from leaking
 * into the next. It relies on testStarted and testFinished arriving in pairs.
 */
package com.opera;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The app installs its crash forwarder as the JVM's default uncaught-exception handler when it
 * starts: after each test the handler that was the default before it is put back (surefire's
 * listener, see the pom).
 */
public class RestoreDefaultHandler extends RunListener {
    private Thread.UncaughtExceptionHandler before;

    @Override
    public void testStarted(Description description) {
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void testFinished(Description description) {
        // Even a null snapshot is restored, which removes any default handler set during the test.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
