/*
 * Forwards enter and exit animation resource ids to the activity's pending-transition override.
 */
package com.opera.common;

import android.app.Activity;

public class ActivityTransition {
    public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
