/*
 * Robolectric tests that drive the emulator activity's OperaSwView with a test drawing surface,
 * built touch and key events, a long-press choice dialog and outgoing links, then compare the
 * recorded Engine calls. startApp builds the activity, flushes the looper, fetches the main view
 * and clears the log, so each test sees only its own calls. Some tests go past the view: they call
 * KeyCodeMapper directly, resolve UrlLauncher and UriHandler links against registered intent
 * filters, and remove a plugin through OperaGLSurfaceView.
 */
package com.opera.bream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.opera.bream.jni.ShadowNativeRenderer;
import com.opera.common.AppContext;
import com.opera.common.ChoiceDialog;
import com.opera.common.UriHandler;
import com.opera.plugins.PluginElement;
import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;

/** The page view in the running app: rendering, touch, pinch, keys, choice list and links. */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {
    private OperaActivity activity;
    private OperaSwView view;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = (OperaSwView) AppContext.getMainView();
        Engine.clear();
    }

    /**
     * Builds a MotionEvent from x,y pairs, two floats per pointer, with pointer ids numbered in
     * order. So touch(a, 1,2, 3,4) has pointer 0 at (1,2) and pointer 1 at (3,4); an odd trailing
     * value is ignored.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are metaState and buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags, all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * NATIVE graphics mode makes Bitmap and Canvas hold real pixels, so the painted colour can be
     * read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repaintPaintsEngineFrameIntoSurface() {
        int w = view.getWidth();
        int h = view.getHeight();
        final Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // lockCanvas draws into the test bitmap, so whatever the view paints lands in screen.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }
        };
        // The surface is created and sized by hand, as the system would do, before any repaint.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap is erased to transparent and the log cleared after setup, so only the
        // requested repaint is measured.
        screen.eraseColor(0);
        Engine.clear();

        // Two requests made before the looper runs must merge into a single paint, as the count
        // check requires.
        view.requestRepaint();
        view.requestRepaint();
        shadowOf(Looper.getMainLooper()).idle();

        // The centre pixel must carry the colour the shadow renderer paints.
        assertEquals(ShadowNativeRenderer.FRAME_COLOR, screen.getPixel(w / 2, h / 2));
        assertEquals(1, Engine.callsTo("NativeRenderer.paint(").size());
    }

    @Test
    public void dragAndKeysReachEngine() {
        // Only one move reaches the engine, the one to (40,60), so the first move of 2 px to
        // (12,20) must produce no call.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 60));
        // Both key directions must be consumed, and each is sent with the mapped code shown in the
        // expected list.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));

        assertEquals(Arrays.asList(
                "NativeInput2.sendTouchEvent(0, 10, 20, 10)",
                "NativeInput2.sendTouchEvent(1, 10, 20, 40)",
                "NativeInput2.sendTouchEvent(2, 10, 20, 40)",
                "NativeInput2.sendKeyEvent(0, 37, 0)",
                "NativeInput2.sendKeyEvent(1, 37, 0)"), Engine.callsTo("NativeInput2."));
    }

    @Test
    public void unknownKeyIsLeftToTheSystem() {
        // A mapped code of 0 marks a key the engine does not take; the view leaves it unconsumed
        // and sends nothing.
        assertEquals(0, KeyCodeMapper.toNativeKeyCode(KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(Engine.callsTo("NativeInput2.sendKeyEvent").isEmpty());
    }

    @Test
    public void pinchStartsFromSavedMidpoint() {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down: the pointer index, here 1, is packed into the index bits of
        // the action.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(pointerDown, 100, 100, 200, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 400));
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(pointerUp, 100, 100, 300, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));

        // With pointers at (100,100) and (200,300), the midpoint is (150,200) and the spread is
        // √(100²+200²) ≈ 223.6, sent as 224. The last move gives √(200²+300²) ≈ 360.6, sent as
        // 361. The midpoint stays at (150,200) even though the pointers moved. The first finger's
        // touch ends with type 2 before the pinch starts, and the first move's spread of 283 never
        // appears.
        assertEquals(Arrays.asList(
                "NativeInput2.sendTouchEvent(0, 100, 100, 100)",
                "NativeInput2.sendTouchEvent(2, 100, 100, 100)",
                "NativeInput2.sendPinchEvent(0, 150, 200, 224)",
                "NativeInput2.sendPinchEvent(1, 150, 200, 361)",
                "NativeInput2.sendPinchEvent(2, 150, 200, 361)"), Engine.callsTo("NativeInput2."));
    }

    @Test
    public void searchLongPressChoiceReachesEngine() {
        // A long press on search must open the choice dialog.
        assertTrue(view.onKeyLongPress(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(ChoiceDialog.getInstance().isShowing());

        // Item 3 must produce the single debug log call and close the dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("NativeLog.log(debug)"), Engine.callsTo("NativeLog."));
        assertFalse(ChoiceDialog.getInstance().isShowing());
    }

    /**
     * Registers a test activity whose intent filter has the action, an optional scheme and an
     * optional extra category, always with DEFAULT so implicit intents resolve to it. The class
     * name joins action and scheme, so each registration gets its own component.
     */
    private static void handle(String action, String scheme, String category) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName handler = new ComponentName("com.example.handler", action + scheme);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) {
            filter.addCategory(category);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addActivityIfNotPresent(handler);
        pm.addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void linksOpenOutside() throws Exception {
        // With checkActivities on, an intent that no registered activity resolves is not recorded
        // as started, so only the handlers added below can receive links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle(Intent.ACTION_VIEW, "tel", Intent.CATEGORY_BROWSABLE);
        handle(Intent.ACTION_SENDTO, "mailto", null);
        handle(Intent.ACTION_SENDTO, "sms", null);
        handle("com.example.SHOW", null, Intent.CATEGORY_BROWSABLE);

        // The wtai call form becomes a tel: URI carrying the number after the semicolon.
        assertTrue(UrlLauncher.launchUrl("wtai://wp/mc;12345"));
        assertEquals("tel:12345", shadowOf(activity).getNextStartedActivity().getDataString());
        // The escaped @ arrives decoded in the started intent.
        assertTrue(UriHandler.openUri("mailto:a%40b.example"));
        assertEquals("mailto:a@b.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // Recipients separated by commas become separated by semicolons, and the body query moves
        // into the sms_body extra.
        assertTrue(UrlLauncher.launchUrl("sms:111,222?body=hi"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:111;222", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        // An intent: URI is parsed, and its action is what gets started.
        assertTrue(UriHandler.openUri("intent:#Intent;action=com.example.SHOW;end"));
        assertEquals("com.example.SHOW", shadowOf(activity).getNextStartedActivity().getAction());

        // No handler exists for this scheme, so both entry points must report failure.
        assertFalse(UrlLauncher.launchUrl("unknownscheme:x"));
        assertFalse(UriHandler.openUri("unknownscheme:x"));
    }

    @Test
    public void removingAGlPluginTwiceReleasesItsTextureOnce() {
        OperaGLSurfaceView gl = new OperaGLSurfaceView(activity);
        AppContext.registerView(view);
        PluginElement plugin = new PluginElement();
        // A non-zero texture handle makes a release due; the second removal must send nothing
        // more.
        plugin.texture = 3;
        gl.removePlugin(plugin);
        gl.removePlugin(plugin);
        assertEquals(Arrays.asList("PluginBridge.releaseTexture(3)"), Engine.callsTo("PluginBridge.releaseTexture"));
    }
}
