/*
 * A task that opens the URL's stream, reads it into a reused 8192-byte buffer and passes each
 * chunk to the callback.
 */
package com.opera.common.net.tasks.jni;

import com.opera.common.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * Fetches a URL off the engine's thread and streams its bytes to the callback until it refuses
 * them, then always reports the end.
 */
public final class RequestTask extends Task {
    private final long id;
    private final String url;
    private final RequestCallback callback;

    public RequestTask(long id, String url, RequestCallback callback) {
        this.id = id;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Each chunk is copied to its exact length because the next read reuses the
                // buffer. A read of 0 bytes is skipped, and false from onData ends the loop.
                if (count > 0 && !callback.onData(id, Arrays.copyOf(buffer, count))) {
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            // A failure to close is ignored so that it cannot stop onComplete.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            // Runs after success, after a refusal and after an IOException alike, so the callback
            // gets its end even when the URL could not be opened.
            callback.onComplete(id);
        }
    }
}
