/*
 * Runnable that switches a window between fullscreen and forced non-fullscreen.
 */
package com.opera.common;

import android.view.Window;
import android.view.WindowManager;

final class WindowFlagsTask implements Runnable
{
    final Window window;
    final boolean fullscreen;

    WindowFlagsTask(Window window, boolean fullscreen) {
        this.window = window;
        this.fullscreen = fullscreen;
    }

    public final void run() {
        // The opposite flag is cleared before the requested one is added, so this task never
        // leaves both flags set.
        window.clearFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.addFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
