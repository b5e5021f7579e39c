package com.opera.useragent.device;

import com.opera.common.bridge.jni.requests.HostReportListener;

/**
 * Passes host release and data callbacks to the NetworkBridge native overloads with the same
 * arguments.
 */
final class NetworkBridgeCallback implements HostReportListener {

    @Override
    public final void onHostRelease(long hostHandle) {
        NetworkBridge.a(hostHandle);
    }

    @Override
    public final boolean onHostData(long hostHandle, byte dataBuffer[]) {
        return NetworkBridge.a(hostHandle, dataBuffer);
    }
}
