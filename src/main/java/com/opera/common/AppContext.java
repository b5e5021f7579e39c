/*
 * Keeps the running activity, a fallback context, the registered render view and a visibility flag
 * in static fields, so that engine glue and views can reach them without holding a reference.
 * makeCurrent has to run before lookups that need resources. registerView and reset set and clear
 * the view that isInitialized checks. The other static helpers turn URLs into asset paths, file
 * paths and MIME types, find resources by name, and describe the screen and the network.
 */
package com.opera.common;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.opera.orientation.control.ScreenOrientationController;

/**
 * The main activity as the rest of the app sees it: the running activity, its render view and
 * the small lookups (screen, assets, MIME types, resources) that the engine and the views share.
 */
public abstract class AppContext extends Activity {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static AppContext activity;
    private static Context context;
    private static View mainView;
    private static boolean visible;
    /**
     * The handler is bound to the main looper, so tasks given to postDelayed run on the UI thread
     * whichever thread posts them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final UserAgentProvider userAgentProvider = new UserAgentProvider();

    /** The URL last handed to the engine; shared by NFC. */
    protected static String currentUrl;

    /**
     * Sets both the activity and the lookup context; BaseOpera calls this first in onCreate.
     */
    protected final void makeCurrent() {
        activity = this;
        context = this;
    }

    /**
     * BaseOpera sets this to false in onPause and to true in onResume.
     */
    protected static void markVisible(boolean isVisible) {
        visible = isVisible;
    }

    public static AppContext getActivity() {
        return activity;
    }

    public static AppContext getContext() {
        return activity;
    }

    /** Keeps the context that lookups fall back to when no activity runs (e.g. VideoPlayer). */
    public static void setContext(Context ctx) {
        // A null context is ignored, so the last non-null one keeps serving getResourceId.
        if (ctx != null) {
            context = ctx;
        }
    }

    public static int getScreenWidth(Context ctx) {
        return metrics(ctx).widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return metrics(ctx).heightPixels;
    }

    private static DisplayMetrics metrics(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }

    /** Starts the intent from the activity; false when nothing handles it. */
    public static boolean launchIntent(Intent intent) {
        // Only ActivityNotFoundException becomes false; any other failure from startActivity
        // reaches the caller.
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static String getShareText() {
        return currentUrl;
    }

    /** Loads a native library; throws UnsatisfiedLinkError as System.loadLibrary does. */
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    public static boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    /** Records the render view, which is both the main and the content view. */
    public static void registerView(View view) {
        mainView = view;
    }

    public static View getMainView() {
        return mainView;
    }

    public static View getContentView() {
        return mainView;
    }

    public static View getRootView() {
        // Returns null until an activity has called makeCurrent.
        return activity == null ? null : activity.getWindow().getDecorView().getRootView();
    }

    public static boolean isInitialized() {
        // True only after both makeCurrent and registerView have run; reset makes it false again.
        return activity != null && mainView != null;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isVisible() {
        return visible;
    }

    /** Forgets the render view, as the engine asks when it drops its state. */
    public static void reset() {
        mainView = null;
    }

    public static boolean isTablet(Activity activity) {
        // Large and extra-large screens both count, because the extra-large constant is the higher
        // value.
        return ScreenSizeHelper.getScreenLayout(activity) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The current screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int getScreenOrientation() {
        return ScreenOrientationController.computeOrientationCode();
    }

    /** The path inside the app's assets that a file:///android_asset/ URL names, else null. */
    public static String getAssetPath(String url) {
        return url != null && url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : null;
    }

    public static String getAssetPath(Context ctx, String url) {
        return getAssetPath(url);
    }

    public static String getMimeType(String url) {
        // A URL without an extension yields an empty string here, which gives null. The extension
        // is lower-cased, so photo.JPG finds image/jpeg.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null || extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /** A resource id by type and name in the app's package, with or without the main activity. */
    public static int getResourceId(String type, String name) {
        // With no recorded context, ActivityThread.currentApplication() is used instead. With
        // neither, or for a name the package lacks, the answer is 0.
        Context ctx = context != null ? context : ActivityThread.currentApplication();
        return ctx == null ? 0 : ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static void overrideTransition(Activity target, int enterAnim, int exitAnim) {
        ActivityTransition.overrideTransition(target, enterAnim, exitAnim);
    }

    /** The file path that an app URL (file://localhost/... or file:///...) names. */
    public static String resolvePath(String url) {
        Uri uri = Uri.parse(url);
        return "file".equals(uri.getScheme()) ? normalizePath(uri.getPath()) : url;
    }

    /** Collapses repeated slashes and drops a trailing one. */
    public static String normalizePath(String path) {
        // For example, a//b/// becomes a/b/ and then a/b, while a lone / is kept because its
        // length is 1.
        String normalized = path.replaceAll("/{2,}", "/");
        return normalized.length() > 1 && normalized.endsWith("/")
                ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    public static String getUserAgentString() {
        return userAgentProvider.getUserAgent();
    }

    /** The analytics tracking id the app's resources give (string tracking_id), else dflt. */
    public static String getTrackingId(String dflt) {
        int id = getResourceId("string", "tracking_id");
        // A found id is read through the application, not through the recorded context.
        return id == 0 ? dflt : ActivityThread.currentApplication().getString(id);
    }

    /** The network's type name, with its subtype when it has one; "none" without a network. */
    public static String describeNetwork(NetworkInfo info) {
        // For example, a connected mobile network with subtype LTE gives MOBILE/LTE, and Wi-Fi
        // with no subtype gives WIFI.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? info.getTypeName() : info.getTypeName() + "/" + subtype;
    }
}
