/*
 * Returns a motion event's value for the given axis constant.
 */
package com.opera.common;

import android.view.MotionEvent;

public class MotionEventHelper {
    public static float getAxisValue(MotionEvent event, int axis) {
        return event.getAxisValue(axis);
    }
}
