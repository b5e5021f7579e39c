/*
 * Routes RequestTask completion and data chunks to HostBridge's native a methods, and passes
 * onData's boolean back unchanged.
 */
package com.opera.core.location;

import com.opera.common.net.tasks.jni.RequestCallback;

final class HostCallback implements RequestCallback {
	@Override
	public final void onComplete(long id) {
		HostBridge.a(id);
	}

	@Override
	public final boolean onData(long id, byte[] data) {
		return HostBridge.a(id, data);
	}
}
