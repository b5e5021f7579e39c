/*
 * Returns the default display's current Surface.ROTATION_* value, read through the app activity's
 * window manager.
 */
package com.opera.orientation;

import android.view.Display;

import com.opera.common.AppContext;

public class DisplayRotation {
	public static int getRotation() {
		Display display = AppContext.getContext().getWindowManager()
				.getDefaultDisplay();
		return display.getRotation();
	}
}
