/*
 * Routes RequestCallback completion and data events to NetworkBridge's natives, returning the
 * native data result unchanged.
 */
package com.opera.useragent.device;

import com.opera.common.net.tasks.jni.RequestCallback;

final class NetworkBridgeCallback implements RequestCallback {

    @Override
    public final void onComplete(long hostHandle) {
        NetworkBridge.a(hostHandle);
    }

    @Override
    public final boolean onData(long hostHandle, byte dataBuffer[]) {
        return NetworkBridge.a(hostHandle, dataBuffer);
    }
}
