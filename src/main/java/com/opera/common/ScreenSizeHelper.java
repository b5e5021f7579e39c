/*
 * Returns the activity's screen-size class by masking the configuration's screenLayout.
 */
package com.opera.common;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenSizeHelper {
    public static int getScreenLayout(Activity activity) {
        // Only the size bits remain.
        return activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
