/*
 * Runnable that, when run, resets the keyboard manager state of the NativeInput it was built with.
 */
package com.opera.common;

final class DismissKeyboardTask implements Runnable
{
    final NativeInput editor;

    DismissKeyboardTask(NativeInput editor) {
        this.editor = editor;
    }

    public final void run() {
        editor.keyboardManager.resetState();
    }
}
