/*
 * Reads the default display's rotation constant through the app context's window manager.
 */
package com.opera.common;

public class DisplayRotation {
    public static int getRotation() {
        return AppContext.getContext().getWindowManager().getDefaultDisplay().getRotation();
    }
}
