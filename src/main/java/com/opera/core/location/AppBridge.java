/*
 * Gathers static entry points that pass device facts, video and media-control requests, font
 * lookups and the current activity or root view on to application helpers, and declares native
 * methods alongside them. Each Java method only forwards, adding at most a null check or a small
 * formatting step. None keeps state of its own, so every result comes from AppContext,
 * VideoLauncher, MediaControls, FontLoader or the other helper it calls.
 */
package com.opera.core.location;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.opera.common.AppContext;
import com.opera.common.FontLoader;
import com.opera.common.system.SystemInfo;
import com.opera.core.Bootstrap;
import com.opera.core.EmbeddedMultimediaPlayer;
import com.opera.core.MediaControls;
import com.opera.core.SurfaceRendererBase;
import com.opera.core.VideoLauncher;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;

public class AppBridge {
	public static String getDefaultCharset() {
		// Returns the display name of the runtime's default charset, for example UTF-8.
		return Charset.defaultCharset().displayName();
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(AppContext.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Writes device facts into the renderer registered under DeviceInfo, and writes nothing when
	 * no such renderer exists. The tablet flag is stored as 1 or 0 rather than a boolean. OsString
	 * is Android followed by a space and Build.VERSION.RELEASE.
	 */
	public static void reportDeviceInfo() {
		final SurfaceRendererBase renderer = SurfaceRendererBase.get("DeviceInfo");
		if (renderer != null) {
			renderer.put("IsTablet", AppContext.isTablet(AppContext.getActivity()) ? 1:0);
			renderer.put("OsString", String.format("Android %s", Build.VERSION.RELEASE));
			renderer.put("TotalMemory", SystemInfo.getTotalMemory());
			renderer.put("BuildVersionSDK", Build.VERSION.SDK_INT);
			renderer.put("ModelString", Build.MODEL);
		}
	}

	public static String resolveAppPath(String url) {
		// A null url returns null without calling AppContext.
		return url != null ? AppContext.resolvePath(url) : null;
	}

	public static boolean playVideo(String url, String cookies, int requestId, boolean synchronous) {
		// A null url returns false and never starts playback; any other url returns the launcher's
		// own result.
		return url != null ? VideoLauncher.play(url, cookies, requestId, synchronous) : false;
	}

	public static void dismissVideo(int playerType) {
		VideoLauncher.dismiss(playerType);
	}

	public static void postVideoEvent(String url, String cookies, int position, int playerType) {
		VideoLauncher.postPlaybackEvent(url, cookies, position, playerType);
	}

	public static void enableMediaControl(int position) {
		MediaControls.enable();
	}

	public static void disableMediaControl(int position) {
		MediaControls.disable();
	}

	public static void sendVideoPosition(int playerType, int position) {
		VideoLauncher.sendPosition(playerType, position);
	}

	public static void setMediaControlState(int state, int position) {
		MediaControls.setState(state, position);
	}

	public static boolean initEmbeddedVideo(boolean isVideo, String url, String cookies, int player, int position) {
		// A null url returns false before any player setup; any other url returns true whatever
		// initEmbedded does.
		if(url == null) return false;
		VideoLauncher.initEmbedded(isVideo, url, cookies, player, position);
		return true;
	}

	public static void createEmbeddedPlayer(int player, int left, int top, int width, int height, int clip) {
		EmbeddedMultimediaPlayer.create(player, left, top, width, height, clip);
	}

	public static native boolean a(String source);

	public static native boolean b(String url);

	public static native void a();

	public static native void b();

	/**
	 * Scans FontLoader's font files in collection order and returns the absolute path of the first
	 * file whose bare name equals font exactly, case included. No match, or a null font, gives
	 * null.
	 */
	public static String findFontPath(String font) {
		final Collection<File> list = FontLoader.getFontFiles();
		for (Iterator<File> iter = list.iterator(); iter.hasNext();) {
			final File file = iter.next();
			if (file.getName().equals(font)) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	public static String getDefaultFontName() {
		return FontLoader.getDefaultFontName();
	}

	public static native void a(String state, int position);

	public static native int a(int playerId);
	
	public static void forwardBootstrap() {
		Bootstrap.forward();
	}
	
	public static Activity getActivity() {
	    return AppContext.getActivity();
	}
	
	public static View getRootView() {
	    return AppContext.getRootView();
	}
}
