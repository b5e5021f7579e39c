/*
 * Settles the keyboard manager's IME state from its current value and the editor mode. A state of
 * 3 with mode 0 becomes 0, a state of 1 with a positive mode becomes 2, and any other case becomes
 * 4. If the result differs from the requested state, the keyboard is shown or hidden.
 */
package com.opera.common;

import android.view.inputmethod.InputMethodManager;

final class ImeStateTask implements Runnable
{
    final KeyboardManager manager;

    ImeStateTask(KeyboardManager manager) {
        this.manager = manager;
    }

    public final void run() {
        if (manager.imeState == 3 && manager.editor.mode == 0) {
            // No status received in timeout
            manager.imeState = 0;
        } else if (manager.imeState == 1 && manager.editor.mode > 0) {
            // No status received in timeout
            manager.imeState = 2;
        } else {
            manager.imeState = 4;
        }

        if (manager.imeState != manager.requestedState) {
            // Change of state detected
            if (manager.requestedState == InputMethodManager.RESULT_SHOWN) {
                manager.showKeyboard();
            } else {
                manager.hideKeyboard();
            }
        }
    }
}
