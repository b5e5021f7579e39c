/*
 * Wraps the engine's native attach and detach calls for the calling thread. registerThread turns a
 * failed attach into an AppException, while unregisterThread reports nothing back.
 */
package com.opera.common;

/**
 * Tells the engine which OperaThread runs on the calling thread, so that it can attach to it;
 * a non-zero answer from the engine fails the registration.
 */
public class ThreadRegistry {
    public void registerThread(String name) throws AppException {
        AppException.throwIfNonZero(attachThread(name), "Cannot register thread " + name);
    }

    public void unregisterThread() {
        detachThread();
    }

    public static native int attachThread(String name);

    public static native void detachThread();
}
