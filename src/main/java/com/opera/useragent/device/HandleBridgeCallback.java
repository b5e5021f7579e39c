package com.opera.useragent.device;

import com.opera.common.bridge.jni.requests.HandleListener;

/**
 * Passes handle value get and set straight to the HandleBridge native overloads.
 */
final class HandleBridgeCallback implements HandleListener {

    @Override
    public final void setHandleValue(long handle, int value) {
        HandleBridge.a(handle, value);
    }

    @Override
    public final int getHandleValue(long handle) {
        return HandleBridge.a(handle);
    }
}
