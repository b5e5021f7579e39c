package com.opera.core.location;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of ErrorSink, the engine's media error and status sink. */
@Implements(ErrorSink.class)
public class ShadowErrorSink {
    @Implementation
    protected static void a(boolean enabled) {
        Engine.call("ErrorSink.a", enabled);
    }

    @Implementation
    protected static void a(int id, int error, int returnCode) {
        Engine.call("ErrorSink.a", id, error, returnCode);
    }
}
