package com.opera.common;

import android.app.Activity;

public class ScreenSizeHelper {
    public static int getScreenLayout(Activity activity) {
        // Mask 15 is SCREENLAYOUT_SIZE_MASK; only the size bits remain.
        return activity.getResources().getConfiguration().screenLayout & 15;
    }
}
