/*
 * Exercises the plugin bridge against a running activity: scanning installed plugin packages,
 * placing a plugin view from a window position, pausing and resuming, routing touch, key and text
 * input, fullscreen mode, and lock order between focus and unregister. Each test starts a fresh
 * activity with the plugin manager singleton cleared, and afterwards puts back the instance that
 * was there before. Most tests build on registerAndPlace, which puts plugin 42 in group 7 at
 * offset (5, 6) with scale 200. Recorded engine calls are cleared after startup, so only calls
 * caused by the test are counted.
 */
package com.opera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.opera.common.AppContext;
import com.opera.core.location.PluginBridge;
import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The engine's plugin calls in the running app. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String PLUGIN_PERMISSION = "android.webkit.permission.PLUGIN";
    private ActivityController<OperaActivity> controller;
    private OperaActivity activity;
    private View view;

    /**
     * Holds the singleton found before the test, so forgetManager can restore it.
     */
    private OperaPluginManager before;

    @Before
    public void startApp() {
        // The manager is a process singleton: each test's app gets its own, and the plugins it
        // registers go with it.
        before = ReflectionHelpers.getStaticField(OperaPluginManager.class, "instance");
        ReflectionHelpers.setStaticField(OperaPluginManager.class, "instance", null);
        controller = Robolectric.buildActivity(OperaActivity.class).setup();
        activity = controller.get();
        // Runs work posted during setup before calls are cleared, so that work isn't counted.
        idle();
        Engine.clear();
        view = new View(activity);
    }

    @After
    public void forgetManager() {
        ReflectionHelpers.setStaticField(OperaPluginManager.class, "instance", before);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static OperaPluginManager manager() {
        return OperaPluginManager.getInstance(null);
    }

    /** Registers plugin 42 as a windowed view in group 7, and the frame that places the group. */
    private Region registerAndPlace() {
        PluginBridge.registerPlugin(7, 42, null, view, 1, 10, 20, 100, 50, true, 0, 100, 50, 1);
        GogiWindowPosition position = new GogiWindowPosition();
        position.groupId = 7;
        position.offsetX = 5;
        position.offsetY = 6;
        // Scale is in percent: 200 doubles the plugin's position and size before the offset is
        // added.
        position.scale = 200;
        // Returns the region the placed plugins cover; the idle lets the posted layout change
        // reach the view.
        Region region = manager().applyWindowPosition(position);
        idle();
        return region;
    }

    private static void installPlugin(String name, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Gives the package the plugin permission, one signature and a data directory whose lib
        // folder the scan reports, then registers a service answering the plugin intent with type
        // native in its metadata.
        info.requestedPermissions = new String[] {PLUGIN_PERMISSION};
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.dataDir = "/data/data/" + name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = name;
        service.serviceInfo.name = PluginsTest.class.getName();
        service.serviceInfo.applicationInfo = info.applicationInfo;
        service.serviceInfo.metaData = new Bundle();
        service.serviceInfo.metaData.putString("type", "native");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.webkit.PLUGIN"), service);
    }

    private static void broadcast(String action, String pkg) {
        // Package broadcasts carry the package name in a package: URI, and the idle delivers them
        // to registered receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void scanFindsOnlySignedPluginPackagesBeforeJellyBeanAndPackageChangesReachTheEngine() {
        // Reads the signature the manager accepts, so the signed package matches it exactly.
        Signature accepted = ReflectionHelpers.getStaticField(OperaPluginManager.class, "pluginSignature");
        installPlugin("com.example.signed", accepted);
        installPlugin("com.example.unsigned", new Signature("3082"));

        // At the runner's SDK level the scan returns an empty string. With SDK_INT set to 15, only
        // the signed package's lib directory is listed.
        assertEquals("", PluginBridge.getPluginDirectories());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field changed by reflection, so it is restored in finally for the
        // tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            assertEquals("/data/data/com.example.signed/lib", PluginBridge.getPluginDirectories());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Removing the unsigned package isn't reported. Removing the signed one and adding a
        // package each are, giving 2 calls.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.unsigned");
        assertEquals(0, Engine.callsTo("PluginBridge.packagesChanged").size());
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.signed");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.unsigned");
        assertEquals(2, Engine.callsTo("PluginBridge.packagesChanged").size());
    }

    @Test
    public void registerLaysThePluginOutWhereTheWindowPositionSaysAndUnregisterRemovesIt() {
        Region region = registerAndPlace();

        assertSame(OperaPluginSurfacesGroup.getInstance(), view.getParent());
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // From x 10, y 20 and size 100 by 50 at scale 200 and offset (5, 6): left 5 + 10 × 2 = 25,
        // top 6 + 20 × 2 = 46, and size 200 by 100.
        assertEquals(Arrays.asList(25, 46, 200, 100),
                Arrays.asList(layout.leftMargin, layout.topMargin, layout.width, layout.height));
        // The region's right and bottom are left plus width (25 + 200 = 225) and top plus height
        // (46 + 100 = 146).
        assertEquals(new Rect(25, 46, 225, 146), region.getBounds());

        // A frame that places only another group hides this one.
        GogiWindowPosition other = new GogiWindowPosition();
        other.groupId = 8;
        // The frame places only group 8, which holds no plugins, so the region is empty; plugin 42
        // is detached and reported hidden once.
        assertTrue(manager().applyWindowPosition(other).isEmpty());
        idle();
        assertNull(view.getParent());
        assertEquals(List.of("PluginBridge.hidden(42, true)"), Engine.callsTo("PluginBridge.hidden"));

        PluginBridge.unregisterPlugin(42);
        assertTrue(!manager().hasRegisteredPlugins());
    }

    @Test
    public void pauseDetachesThePluginAndResumeBringsItBack() {
        registerAndPlace();
        // Pausing detaches the view and reports paused(42, true). Resuming reattaches it only
        // after delayed work, hence the one-second idle.
        controller.pause();
        idle();
        assertNull(view.getParent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(OperaPluginSurfacesGroup.getInstance(), view.getParent());
        assertEquals(List.of("PluginBridge.paused(42, true)", "PluginBridge.paused(42, false)"),
                Engine.callsTo("PluginBridge.paused"));
    }

    @Test
    public void inputOnTheFocusedPluginReachesTheEngineInPluginCoordinates() {
        registerAndPlace();
        manager().setTouchRegion(new Region(0, 0, 320, 470));
        PluginBridge.setFocusedPlugin(42, 1);
        View page = AppContext.getMainView();

        // A touch at (125, 96) is reported as (125 - 5) × 100 / 200 = 60 and (96 - 6) × 100 / 200
        // = 45, the offset removed and the scale undone.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 125, 96, 0));
        // The first touch outside the plugin takes its focus away, reported once as focus(42, 0);
        // the repeated touch adds no call.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0)); // the page's drag ends
        // KEYCODE_A is 29 and its character 'a' is 97; both appear in the key call.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(List.of("PluginBridge.touch(42, 60, 45, 0)", "PluginBridge.focus(42, 0)",
                "PluginBridge.key(42, 0, 29, 0, false, false, 0, 97)"),
                Engine.callsTo("PluginBridge."));

        // Asking for the keyboard gives focus to the group's edit text once the posted work has
        // run.
        PluginBridge.handleKeyboardChange(42, true);
        idle();
        PluginEditText editText = OperaPluginSurfacesGroup.getInstance().getEditText();
        assertTrue(editText.hasFocus());
        // Committed text reaches the engine one character per call, including a non-ASCII
        // character.
        editText.onCreateInputConnection(new EditorInfo()).commitText("hé", 1);
        assertEquals(List.of("PluginBridge.char(42, h)", "PluginBridge.char(42, é)"),
                Engine.callsTo("PluginBridge.char"));
    }

    @Test
    public void fullscreenPluginTakesTheWindowAndHidingGivesItBack() {
        registerAndPlace();

        PluginBridge.showFullScreenPlugin(42);
        idle();
        // The plugin view joins its fullscreen container a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.getParent() instanceof FullscreenLayout);
        // The fullscreen container's parent is the content view's parent, so the plugin sits
        // outside the normal page layout.
        assertSame(AppContext.getContentView().getParent(), ((View) view.getParent()).getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Fullscreen sets the window's fullscreen flag and requests landscape, and hiding clears
        // the flag again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        PluginBridge.hideFullScreenPlugin(42);
        idle();
        assertEquals(List.of("PluginBridge.fullscreenExited(42)"), Engine.callsTo("PluginBridge.fullscreenExited"));
        assertSame(OperaPluginSurfacesGroup.getInstance(), view.getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void fullscreenIsRefusedForAPluginWithoutAView() {
        PluginBridge.registerPlugin(7, 42, null, null, 1, 10, 20, 100, 50, true, 0, 100, 50, 0);
        PluginBridge.showFullScreenPlugin(42);
        // A plugin registered without a view has nothing to show, so no fullscreen plugin is set.
        assertNull(manager().fullScreenPlugin);
    }

    @Test
    public void secondFullscreenViewKeepsThePageLayoutSavedByTheFirst() {
        registerAndPlace();
        View page = AppContext.getMainView();
        ViewGroup.LayoutParams original = page.getLayoutParams();
        PluginSurfacesManager surfaces = ReflectionHelpers.getStaticField(OperaPluginManager.class, "surfacesManager");
        ViewGroup parent = (ViewGroup) page.getParent();
        // Attaching the same plugin twice must not let the second attach save the page's changed
        // layout params over the ones the first saved, so hiding restores the originals.
        surfaces.attachPlugin(manager().findPlugin(42, 0).instance, parent);
        surfaces.attachPlugin(manager().findPlugin(42, 0).instance, parent);
        idle();
        surfaces.hideFullScreenPlugin();
        idle();
        assertSame(original, page.getLayoutParams());
    }

    @Test
    public void surfaceOfAnUnknownPluginIsNull() {
        assertNull(PluginBridge.getPluginSurface(9));
    }

    @Test
    public void videoDimensionsOfAnUnknownPluginAreIgnored() {
        PluginBridge.setVideoSurfaceDimensions(9, 0, 0, 0, 0);
        assertTrue(!manager().hasRegisteredPlugins());
    }

    @Test
    public void focusWhileAnotherThreadUnregistersDoesNotDeadlock() throws Exception {
        PluginBridge.registerPlugin(7, 42, null, null, 1, 10, 20, 100, 50, true, 0, 100, 50, 0);
        OperaPluginManager m = manager();
        // Plugin 43 isn't registered, yet the focus call still waits on the group lock, as the
        // BLOCKED loop below expects.
        Thread focus = new Thread(() -> m.setFocusedPlugin(43, 1));
        Thread unregister = new Thread(() -> {
            synchronized (m.pluginGroups) { // the group lock is held as unregisterPlugin holds it
                focus.start();
                // Unregisters only once focus is blocked, and while still holding the group lock.
                // If unregister needed a lock the focus thread holds, both threads would hang.
                while (focus.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                m.unregisterPlugin(42);
            }
        });
        // Daemon threads let the JVM exit even if a deadlock leaves them stuck, and the 5 s joins
        // bound the wait.
        focus.setDaemon(true);
        unregister.setDaemon(true);
        unregister.start();
        unregister.join(5000);
        focus.join(5000);
        assertTrue(!unregister.isAlive() && !focus.isAlive());
    }
}
