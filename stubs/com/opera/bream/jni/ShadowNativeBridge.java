package com.opera.bream.jni;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native side of NativeBridge, the text editor's callbacks.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    @Implementation protected static void modeChanged() { Engine.call("NativeBridge.modeChanged"); }

    @Implementation
    protected static void dialogClosed(long id, boolean accept, boolean remove) {
        Engine.call("NativeBridge.dialogClosed", id, accept, remove);
    }

    @Implementation
    protected static void dialogAction(long id, int index) {
        Engine.call("NativeBridge.dialogAction", id, index);
    }

    @Implementation
    protected static void textChanged(long id, String text, boolean changed, boolean modified) {
        Engine.call("NativeBridge.textChanged", id, text, changed, modified);
    }
}
