package com.opera.core.location;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of HostBridge; takes a request's bytes while accepting. */
@Implements(HostBridge.class)
public class ShadowHostBridge {
    /** Whether the engine takes more bytes; false refuses them, which stops the request. */
    public static volatile boolean accepting = true;

    @Implementation protected static void a(long callback) { Engine.call("HostBridge.a", callback); }

    @Implementation protected static boolean a(long callback, byte[] data) {
        Engine.call("HostBridge.a", callback, data);
        return accepting;
    }
}
