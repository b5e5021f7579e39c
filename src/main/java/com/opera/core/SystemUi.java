package com.opera.core;

import android.view.View;

public final class SystemUi
{
    public static void setFullscreen( View decorView, boolean fullscreen )
    {
        // Passing false clears every visibility flag.
        decorView.setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
    }
}
