/*
 * Wraps a handle in a ControllerTask together with a HandleBridgeCallback and hands it to the
 * shared TaskExecutor; that callback forwards to the two native methods declared here.
 */
package com.opera.useragent.device;

import com.opera.common.TaskExecutor;
import com.opera.common.net.tasks.jni.ControllerTask;

@SuppressWarnings("javadoc")
public class HandleBridge {

    public static void releaseHandle(long handle) {
        ControllerTask request = new ControllerTask(handle, new HandleBridgeCallback());
        TaskExecutor.getInstance().execute(request);
    }

    public static native int a(long handle);

    public static native void a(long handle, int value);
}
