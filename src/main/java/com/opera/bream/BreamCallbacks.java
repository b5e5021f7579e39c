/*
 * Forwards input and dialog callbacks to native code: dialog closes, actions and text edits go to
 * NativeBridge with the dialog id, and key events go to NativeInput2 after key-code translation.
 */
package com.opera.bream;

import android.view.KeyEvent;

import com.opera.bream.jni.NativeBridge;
import com.opera.bream.jni.NativeInput2;
import com.opera.common.ChoiceDialog;
import com.opera.common.NativeInputListener;

public final class BreamCallbacks implements NativeInputListener {
    @Override
    public boolean onMenuKey() {
        // The menu key is reported as handled only while the choice dialog is visible.
        return ChoiceDialog.getInstance().isShowing();
    }

    @Override
    public void onModeChanged() {
        NativeBridge.modeChanged();
    }

    @Override
    public void onClose(long id, boolean accept, boolean remove) {
        NativeBridge.dialogClosed(id, accept, remove);
    }

    @Override
    public void onAction(long id, int index) {
        NativeBridge.dialogAction(id, index);
    }

    @Override
    public void onTextChanged(long id, String str, boolean modified) {
        // The third argument is always true, whatever the caller passes.
        NativeBridge.textChanged(id, str, true, modified);
    }

    @Override
    public void onKeyEvent(int actionCode, KeyEvent event) {
        // Only ACTION_DOWN becomes 0; every other action, including ACTION_MULTIPLE, becomes 1.
        // The event time is truncated to int.
        NativeInput2.sendKeyEvent(
                actionCode == KeyEvent.ACTION_DOWN ? 0 : 1,
                KeyCodeMapper.toNativeKeyCode(event.getKeyCode()),
                event.getUnicodeChar(),
                (int) event.getEventTime());
    }
}
