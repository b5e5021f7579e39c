/*
 * sendRequest queues a RequestTask on the shared TaskExecutor with a HostCallback, which hands
 * completion and data back to the native a methods. It returns false only for a null url, so true
 * means the request was queued, not that it was delivered.
 */
package com.opera.core.location;

import com.opera.common.TaskExecutor;
import com.opera.common.net.tasks.jni.RequestTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostBridge {
	public static boolean sendRequest(String aUrl, long callback) {
		if (aUrl == null) return false;
		final RequestTask task = new RequestTask(callback, aUrl, new HostCallback());
		TaskExecutor.getInstance().execute(task);
		return true;
	}

	public static String getHostName() {
		// This value is returned when the local host name cannot be resolved.
		String hostname = "localhost";
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {}

		return hostname;
	}

	public static native void a(long callback);

	public static native boolean a(long callback, byte[] data);
}
