package com.opera.core;

import android.view.View;

public final class SystemUi
{
    public static void setFullscreen( View decorView, boolean fullscreen )
    {
        // 1 is SYSTEM_UI_FLAG_LOW_PROFILE. Passing false clears every visibility flag.
        decorView.setSystemUiVisibility(fullscreen ? 1 : 0);
    }
}
