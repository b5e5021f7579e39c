/*
 * RequestTask calls onData once for each chunk, then onComplete once at the end.
 */
package com.opera.common.net.tasks.jni;

/**
 * Receives a RequestTask's bytes in order, then its end.
 */
public interface RequestCallback {
    /** Returns false to stop the request. */
    boolean onData(long id, byte[] data);

    void onComplete(long id);
}
