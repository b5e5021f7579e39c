/*
 * Adapts ControllerCallback to HandleBridge's native pair, passing the handle and the value
 * through unchanged in both directions.
 */
package com.opera.useragent.device;

import com.opera.common.net.tasks.jni.ControllerCallback;

final class HandleBridgeCallback implements ControllerCallback {

    @Override
    public final void setValue(long handle, int value) {
        HandleBridge.a(handle, value);
    }

    @Override
    public final int getValue(long handle) {
        return HandleBridge.a(handle);
    }
}
