/*
 * Sends a RequestTask carrying a host name and a native handle to the shared TaskExecutor, with
 * NetworkBridgeCallback routing completion and data to this class's natives; it also reports the
 * local host name.
 */
package com.opera.useragent.device;

import com.opera.common.TaskExecutor;
import com.opera.common.net.tasks.jni.RequestCallback;
import com.opera.common.net.tasks.jni.RequestTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

@SuppressWarnings("javadoc")
public class NetworkBridge {

    public static boolean submitHostReport(String hostName, long hostHandle) {
        RequestCallback listener = new NetworkBridgeCallback();
        RequestTask request = new RequestTask(hostHandle, hostName, listener);
        TaskExecutor.getInstance().execute(request);
        // The result is always true and does not reflect the outcome of the request.
        return true;
    }

    public static native void a(long handle);

    public static native boolean a(long handle, byte[] dataBuffer);

    public static String getHostName2() {
        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // If the local host name cannot be resolved, the literal "localhost" is returned
            // instead.
            hostname = "localhost";
        }
        return hostname;
    }
}
