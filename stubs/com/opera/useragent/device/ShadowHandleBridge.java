/*
 * Passes calls to Engine.call; getter always returns 1.
 */
package com.opera.useragent.device;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of HandleBridge. */
@Implements(HandleBridge.class)
public class ShadowHandleBridge {
    @Implementation protected static int a(long handle) {
        Engine.call("HandleBridge.a", handle);
        return 1;
    }

    @Implementation protected static void a(long handle, int value) { Engine.call("HandleBridge.a", handle, value); }
}
