package com.opera.common;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of LineCallback. */
@Implements(LineCallback.class)
public class ShadowLineCallback {
    @Implementation protected void onLine(String line) { Engine.call("LineCallback.onLine", line); }
}
