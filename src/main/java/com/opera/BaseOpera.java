/*
 * Runs the app's one activity and keeps the engine in step with it. onCreate installs crash
 * forwarding and the memory monitor, then starts the engine with a SplashForwarder, and only after
 * that builds the layout. When the engine calls forward(), the splash is swapped for the page view
 * on the UI thread. onPause and onResume act only when the paused flag flips, so each change
 * reaches the engine, plugins, activations and camera once. Each new intent's URL is recorded in
 * currentUrl before it goes to AppBridge.
 */
package com.opera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.opera.bream.BreamApp;
import com.opera.bream.BreamCallbacks;
import com.opera.bream.BreamLogSink;
import com.opera.bream.RenderScheduler;
import com.opera.common.AppContext;
import com.opera.common.ChoiceDialog;
import com.opera.common.AppException;
import com.opera.common.FontLoader;
import com.opera.common.IntentHandler;
import com.opera.common.MemoryPressureListener;
import com.opera.common.NativeInput;
import com.opera.core.ActivationRegistry;
import com.opera.core.Bootstrap;
import com.opera.core.Forwarder;
import com.opera.core.camera.CameraPreview;
import com.opera.core.location.AppBridge;
import com.opera.crashhandler.CrashHandler;
import com.opera.plugins.OperaPluginManager;
import com.opera.useragent.UserAgentInit;

/**
 * The main activity: starts the engine, shows the splash until the engine is up, then the page
 * view, and hands the engine the URLs and lifecycle changes it gets.
 */
public class BaseOpera extends AppContext {
    /** The memory monitor, which the app starts once and which runs for as long as the process. */
    private static Thread memoryMonitor;
    private final IntentHandler urlHandler = new UrlHandler();
    private View splashView;
    /**
     * Starts true, so the first onResume runs its full path and an onPause that comes before any
     * resume does nothing.
     */
    private boolean paused = true;
    private boolean screenOff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes first because getResourceId and the other AppContext statics used below look
        // things up through the activity that this call records.
        makeCurrent();
        CrashHandler.setContext(getApplicationContext());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The check keeps a recreated activity from wrapping the handler again, which would report
        // every crash once for each onCreate.
        if (!(previous instanceof CrashForwarder)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashForwarder(previous));
        }
        // memoryMonitor is static, so only the first onCreate in the process starts a thread and
        // later activities keep using it.
        if (memoryMonitor == null) {
            memoryMonitor = MemoryPressureListener.startMonitoring();
        }

        // The engine is loaded before the render view exists: its constructor calls the engine.
        Bootstrap.init(getIntent(), new SplashForwarder());
        try {
            FontLoader.loadFonts();
        } catch (AppException e) {
            // A font failure is only printed, and startup goes on.
            e.printStackTrace();
        }
        NativeInput.setListener(new BreamCallbacks());
        ChoiceDialog.getInstance().callback = new BreamLogSink();

        // The layout and the splash view are found by name through getResourceId, which gives 0
        // when the package has no such resource.
        setContentView(getResourceId("layout", "sw"));
        splashView = findViewById(getResourceId("id", "splash_view"));
        // This is the first call, made with the activity; InputEventHandler later calls
        // getInstance with null.
        OperaPluginManager.getInstance(this);
        BreamApp.getInstance().createSession();
        new UserAgentInit().startUserAgentThread();
    }

    /** Hides the splash and shows the page view; a second call changes nothing. */
    public void afterSplash() {
        // This must run on the UI thread, and SplashForwarder.run is how the engine's signal gets
        // here.
        splashView.setVisibility(View.GONE);
        View pageView = getMainView();
        // The page view stays null until a view is passed to AppContext.registerView; until then
        // only the splash is hidden.
        if (pageView != null) {
            pageView.setVisibility(View.VISIBLE);
            pageView.requestFocus();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        urlHandler.dispatchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guard means the engine, plugins and camera are never paused twice in a row.
        if (paused) {
            return;
        }
        paused = true;
        markVisible(false);
        AppBridge.a();
        OperaPluginManager.getInstance(this).handleOnPause();
        ActivationRegistry.deactivateAll();
        CameraPreview.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!paused) {
            return;
        }
        paused = false;
        markVisible(true);
        AppBridge.b();
        OperaPluginManager.getInstance(this).schedulePollTask();
        ActivationRegistry.activateAll();
        CameraPreview.resume();
        // Asks for a fresh frame so the page is painted again on return; RenderScheduler ignores
        // the request while no renderer is registered.
        RenderScheduler.getInstance().requestRender();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenOff = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenOff = false;
    }

    /** True while the activity is stopped, so nothing is rendered. */
    public boolean isScreenStateOff() {
        return screenOff;
    }

    /** Hands each intent's URL to the engine. */
    private static final class UrlHandler extends IntentHandler {
        @Override
        protected void handleData(String url) {
            // currentUrl is set first, so AppContext.getShareText returns the URL that was just
            // handed to the engine.
            currentUrl = url;
            AppBridge.b(url);
        }
    }

    /** The engine calls Bootstrap.forward() once it is up: the splash gives way to the page. */
    private final class SplashForwarder implements Forwarder, Runnable {
        @Override
        public void forward() {
            // forward() may be called from any thread; runOnUiThread runs run() at once when
            // already on the UI thread, and posts it otherwise.
            runOnUiThread(this);
        }

        @Override
        public void run() {
            afterSplash();
        }
    }

    /**
     * Hands an uncaught Java exception to the crash handler, then to the default handler before
     * it, which ends the process.
     */
    private static final class CrashForwarder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashForwarder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // The crash handler records the exception before the previous handler runs; when there
            // is no previous handler, the thread simply ends after the report.
            CrashHandler.crashJava(e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
