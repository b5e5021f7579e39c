/*
 * Robolectric tests that launch each kind of activity and flush the main looper. They then check,
 * through the recorded Engine call log, which URL was passed to AppBridge.b, and that the splash
 * view gave way to the main view. Engine.clear runs before each test, so the log holds only that
 * test's calls. Tests that touch the static SpxExt.instance save it and restore it in finally.
 */
package com.opera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.opera.common.AppContext;
import com.opera.spx.OperaActivity;
import com.opera.spx.Until;
import com.opera.spx.lib.SpxActivity;
import com.opera.spx.lib.ext.SpxExt;
import com.opera.stubs.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Each activity starts the engine, hands it its URL and leaves the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The page expected when no usable URL is given; it lies under the app's data directory.
     */
    private static final String LOCAL_PAGE = "file://localhost/data/data/com.opera.spx/opera/operaapp/index.html";

    @Before
    public void clear() {
        Engine.clear();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the work posted during creation, such as leaving the splash, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertPageShown(BaseOpera activity) {
        assertEquals(View.GONE, activity.findViewById(AppContext.getResourceId("id", "splash_view")).getVisibility());
        assertEquals(View.VISIBLE, AppContext.getMainView().getVisibility());
    }

    @Test
    public void mainActivityOpensTheLocalPageAfterTheSplash() throws Exception {
        OperaActivity activity = start(OperaActivity.class, new Intent());
        // callsTo keeps the recorded calls that start with its argument, so only the file URL
        // opened at start is compared.
        assertEquals(List.of("AppBridge.b(" + LOCAL_PAGE + ")"), Engine.callsTo("AppBridge.b(file"));
        // Without an ad server the ad is dropped, and the page shows.
        Until.met(() -> !activity.isAdShowing());
        assertPageShown(activity);
    }

    @Test
    public void libActivityOpensTheUrlExtraOrElseTheLocalPage() {
        start(SpxActivity.class, new Intent().putExtra("URL", "http://example.com/a"));
        // An empty URL extra falls back to the local page, as the second expected entry shows.
        start(SpxActivity.class, new Intent().putExtra("URL", ""));
        List<String> opened = Engine.callsTo("AppBridge.b(");
        // Calls with no argument are dropped, so only the URLs opened are compared, in launch
        // order.
        opened.removeIf("AppBridge.b()"::equals);
        assertEquals(Arrays.asList("AppBridge.b(http://example.com/a)", "AppBridge.b(" + LOCAL_PAGE + ")"), opened);
    }

    @Test
    public void extActivityPublishesItselfAndItsMenuHandler() {
        SpxExt before = SpxExt.instance;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Cleared first, so assertSame proves that this launch set the instance and not an earlier
        // test.
        SpxExt.instance = null;
        try {
            SpxExt activity = start(SpxExt.class, new Intent());
            assertSame(activity, SpxExt.instance);
            // stdout is redirected only around the handler message, and it is restored in finally
            // even if a step throws.
            System.setOut(new PrintStream(printed, true));
            activity.mHandler.sendEmptyMessage(1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
            SpxExt.instance = before;
        }
        // The printed text doubles as the failure message, so a failure shows what was actually
        // printed.
        assertTrue(printed.toString(), printed.toString().contains("Receiving msg_menu\n"));
    }

    @Test
    public void recreatedExtActivityReplacesTheOneDestroyed() {
        SpxExt before = SpxExt.instance;
        try {
            ActivityController<SpxExt> controller = Robolectric.buildActivity(SpxExt.class).setup();
            // However the old activity's destroy and the new one's create are ordered, instance
            // must end up as the new activity.
            controller.recreate();
            assertSame(controller.get(), SpxExt.instance);
            controller.destroy();
            // Destroying the current activity must clear the instance.
            assertNull(SpxExt.instance);
        } finally {
            SpxExt.instance = before;
        }
    }

    @Test
    public void emulatorActivityOpensTheGame() {
        com.opera.spx.emu.OperaActivity activity = start(com.opera.spx.emu.OperaActivity.class, new Intent());
        // The emulator activity opens opera:game rather than the local page.
        assertEquals(List.of("AppBridge.b(opera:game)"), Engine.callsTo("AppBridge.b(opera"));
        assertPageShown(activity);
    }

    @Test
    public void pauseAndResumeReachTheEngineOnceEachEvenWhenRepeated() {
        ActivityController<com.opera.spx.emu.OperaActivity> controller =
                Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup();
        // The log is cleared after setup, so the start-up calls do not count.
        Engine.clear();
        controller.pause();
        ((BaseOpera) controller.get()).onPause();
        // Each lifecycle step is followed by a direct second call. The expected list holds exactly
        // one AppBridge.a() and one AppBridge.b(), so the repeats must not reach the engine.
        controller.resume();
        ((BaseOpera) controller.get()).onResume();
        assertEquals(Arrays.asList("AppBridge.a()", "AppBridge.b()"), Engine.callsTo("AppBridge."));
    }
}
