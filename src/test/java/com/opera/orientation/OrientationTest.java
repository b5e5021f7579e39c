/*
 * Checks ScreenOrientationController against the running activity: naming the orientation, locking
 * to landscape or portrait, unlocking with auto-rotate, and switching the window's fullscreen
 * flag. All steps run in order on one activity. Each assertion depends on the state left by the
 * calls before it, such as the display rotation and the resource qualifiers.
 */
package com.opera.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.opera.orientation.control.ScreenOrientationController;
import com.opera.spx.emu.OperaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's orientation calls in the running app. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
    @Test
    public void controllerLocksUnlocksNamesAndSetsFullscreen() {
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        // Runs work the activity posted during setup before the controller is queried.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("portrait", ScreenOrientationController.getOrientationName());
        // true asks for landscape, and from a portrait screen the request is plain landscape.
        assertTrue(ScreenOrientationController.lockOrientation(true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Turning auto-rotate on drops the lock, leaving the requested orientation unspecified.
        assertTrue(ScreenOrientationController.setAutoRotate(true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // A portrait screen turned upside down locks to reverse portrait.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertTrue(ScreenOrientationController.lockOrientation(false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        // Switching the qualifiers to land makes the configuration landscape, which
        // getOrientationName reads.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals("landscape", ScreenOrientationController.getOrientationName());
        // Turning auto-rotate off locks to the current orientation, which is now landscape.
        assertTrue(ScreenOrientationController.setAutoRotate(false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Leaving fullscreen lets the keyboard state take the window fullscreen; entering clears it.
        ScreenOrientationController.setFullscreen(true);
        assertTrue(ScreenOrientationController.setFullscreen(false));
        // The flag change is posted, so the looper is idled before the window attributes are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullscreenFlag(activity));
        assertTrue(ScreenOrientationController.setFullscreen(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fullscreenFlag(activity));
    }

    private static int fullscreenFlag(OperaActivity activity) {
        // Masks the window flags, so the result is FLAG_FULLSCREEN when set and 0 otherwise.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
