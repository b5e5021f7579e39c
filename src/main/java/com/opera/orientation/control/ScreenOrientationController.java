/*
 * Controls screen orientation for the app's activity. computeOrientationCode combines the display
 * rotation with the display's current width and height to produce an
 * ActivityInfo.SCREEN_ORIENTATION_* code. The other methods build on that code: getOrientationName
 * turns it into a name, and setAutoRotate and lockOrientation pass it, or a code derived from it,
 * to setRequestedOrientation. setAutoRotate and lockOrientation catch any exception and return
 * false instead of throwing.
 */
package com.opera.orientation.control;

import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.Surface;

import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;
import com.opera.common.WindowFlagController;
import com.opera.orientation.DisplayOrientation;
import com.opera.orientation.DisplayRotation;

/**
 * <p>
 * This class provide us an interface over Android OS screen rotation operations
 * such as lock or unlock screen rotation and know current screen orientation.
 * 
 */
@SuppressWarnings("javadoc")
public class ScreenOrientationController {

    /**
     * Passing true returns control of orientation to the system through UNSPECIFIED; passing false
     * pins the activity to whatever computeOrientationCode reports at that moment, for example
     * REVERSE_LANDSCAPE while the device is held that way.
     */
    public static boolean setAutoRotate(final boolean isAutoRotate) {
        try {
            AppContext.getContext().setRequestedOrientation(isAutoRotate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                                                          : computeOrientationCode());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Normal and reverse variants share one name; UNSPECIFIED, which comes from an unrecognised
     * rotation, falls to the default case and yields the literal "unknow".
     */
    public static String getOrientationName() {
        switch (computeOrientationCode()) {
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return "landscape";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "landscape";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return "portrait";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "portrait";
            default:
                return "unknow";
        }
    }


    /**
     * Locks to the requested axis but keeps the current direction when it is already on that axis:
     * locking landscape while in REVERSE_LANDSCAPE stays reversed, while locking landscape from
     * any portrait code, including REVERSE_PORTRAIT, picks plain LANDSCAPE.
     */
    public static boolean lockOrientation(final boolean isLockLandscape) {
        try {
            int currentOrientation = computeOrientationCode();
            if (isLockLandscape) {
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    AppContext.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    AppContext.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else { // Lock portrait
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    AppContext.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    AppContext.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Calls WindowFlagController.setKeyboardActive with the inverse of the flag and returns true
     * without checking the outcome.
     */
    public static boolean setFullscreen(final boolean isFullscreen) {
        WindowFlagController.setKeyboardActive(!isFullscreen);
        return true;
    }


    /** Gets the current orientation of the screen */
    public static int computeOrientationCode() {
        int orientation;
        // From API level 8 the rotation query is used and older levels fall back to the deprecated
        // orientation query; either int is then compared against the Surface.ROTATION_* constants
        // below.
        if (AndroidVersion.isAtLeast(8)) {
            orientation = DisplayRotation.getRotation();
        } else {
            orientation = DisplayOrientation.getOrientation();
        }

        Display display = AppContext.getContext().getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();
        final int height = display.getHeight();

        // The raw rotation is measured from the display's natural orientation, so it is checked
        // against the actual shape of the screen: a portrait-shaped screen that reports 90 or 270
        // degrees is remapped to a portrait rotation, and a landscape-shaped one that reports 0 or
        // 180 to a landscape rotation.
        if (width < height
                && (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)) {
            // For example, width 800 and height 1280 with ROTATION_90 becomes ROTATION_180 and so
            // REVERSE_PORTRAIT, while ROTATION_270 becomes ROTATION_0 and so PORTRAIT.
            orientation = orientation == Surface.ROTATION_90 ? Surface.ROTATION_180
                                                            : Surface.ROTATION_0;
        } else if (width > height
                && (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)) {
            // Likewise, 1280 by 800 with ROTATION_0 becomes ROTATION_90 (LANDSCAPE) and
            // ROTATION_180 becomes ROTATION_270 (REVERSE_LANDSCAPE); a square display skips both
            // corrections.
            orientation = orientation == Surface.ROTATION_0 ? Surface.ROTATION_90
                                                           : Surface.ROTATION_270;
        }

        int androidOrientation = 0;
        switch (orientation) {
            case Surface.ROTATION_0:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            // Any value outside the four rotations maps to UNSPECIFIED, which getOrientationName
            // reports as "unknow".
            default:
                androidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return androidOrientation;
    }
}
