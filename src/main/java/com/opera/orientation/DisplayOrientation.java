/*
 * Reads the default display's orientation through the deprecated Display.getOrientation, using the
 * app activity's window manager.
 */
package com.opera.orientation;

import com.opera.common.AppContext;

@SuppressWarnings("deprecation")
public class DisplayOrientation {

	public static int getOrientation() {
		return AppContext.getContext().getWindowManager().getDefaultDisplay()
				.getOrientation();
	}

}
