/*
 * Robolectric shadow whose DeviceInfo.a calls Engine.call and returns 1.
 */
package com.opera.useragent.device;

import com.opera.stubs.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of DeviceInfo. */
@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {
    @Implementation protected static int a() {
        Engine.call("DeviceInfo.a");
        return 1;
    }
}
