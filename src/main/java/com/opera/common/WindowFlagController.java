package com.opera.common;

import android.view.Window;

/**
 * Records whether fullscreen is applied, which holds only when the caller asks for it and keyboard
 * use is marked active. Calls that leave that state unchanged return early, and real changes are
 * posted to the UI thread as a WindowFlagsTask.
 */
public final class WindowFlagController
{
    private static boolean fullscreenApplied = false;
    private static boolean keyboardActive = false;

    public static void setKeyboardActive(boolean active) {
        keyboardActive = active;
        applyFullscreen(active);
    }

    public static void applyFullscreen(boolean fullscreen) {
        boolean requestedFullscreen = fullscreen && keyboardActive;
        if (fullscreenApplied == requestedFullscreen)
            return;

        // Recorded before the window check, so a missing window still updates the state.
        fullscreenApplied = fullscreen && keyboardActive;

        AppContext context = AppContext.getActivity();
        Window win = context.getWindow();
        if (win == null)
            return;

        context.runOnUiThread(new WindowFlagsTask(win, fullscreen));
    }
}
