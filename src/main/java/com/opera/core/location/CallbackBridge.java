/*
 * Starts a ControllerTask for a controller id on the shared TaskExecutor, with a CallbackListener
 * that sends the task's set and get calls back to this class's native a methods.
 */
package com.opera.core.location;

import com.opera.common.TaskExecutor;
import com.opera.common.net.tasks.jni.ControllerTask;

public class CallbackBridge {
	public static void register(long controllerId) {
		final ControllerTask task = new ControllerTask(controllerId, new CallbackListener());
		TaskExecutor.getInstance().execute(task);
	}

	public static native void a(long controllerId, int aValue);

	public static native int a(long controllerId);
}
