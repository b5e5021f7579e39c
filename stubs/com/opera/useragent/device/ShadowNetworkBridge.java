/*
 * Passes calls to Engine.call; byte overload always returns true.
 */
package com.opera.useragent.device;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of NetworkBridge; takes every host report's bytes. */
@Implements(NetworkBridge.class)
public class ShadowNetworkBridge {
    @Implementation protected static void a(long handle) { Engine.call("NetworkBridge.a", handle); }

    @Implementation protected static boolean a(long handle, byte[] dataBuffer) {
        Engine.call("NetworkBridge.a", handle, dataBuffer);
        return true;
    }
}
