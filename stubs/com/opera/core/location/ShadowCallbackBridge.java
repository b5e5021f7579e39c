package com.opera.core.location;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of CallbackBridge; keeps each controller's value. */
@Implements(CallbackBridge.class)
public class ShadowCallbackBridge {
    @Implementation protected static void a(long controllerId, int aValue) { Engine.call("CallbackBridge.a", controllerId, aValue); }

    @Implementation protected static int a(long controllerId) {
        Engine.call("CallbackBridge.a", controllerId);
        return 1;
    }
}
