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
		return Charset.defaultCharset().displayName();
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(AppContext.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void reportDeviceInfo() {
		final SurfaceRendererBase renderer = SurfaceRendererBase.get("DeviceInfo");
		if (renderer != null) {
			renderer.put("IsTablet", AppContext.isTablet(AppContext.getActivity()) ? 1:0);
			renderer.put("OsString", String.format("Android %s", Build.VERSION.RELEASE));
			renderer.put("TotalMemory", SystemInfo.getTotalMemory());
			renderer.put("BuildVersionSDK", android.os.Build.VERSION.SDK_INT);
			renderer.put("ModelString", Build.MODEL);
		}
	}

	public static String resolveAppPath(String url) {
		return url != null ? AppContext.resolvePath(url) : null;
	}

	public static boolean playVideo(String url, String title, int orientation, boolean fullscreen) {
		return url != null ? VideoLauncher.play(url, title, orientation, fullscreen) : false;
	}

	public static void dismissVideo(int lastPosition) {
		VideoLauncher.dismiss(lastPosition);
	}

	public static void postVideoEvent(String address, String title, int position, int duration) {
		VideoLauncher.postPlaybackEvent(address, title, position, duration);
	}

	public static void enableMediaControl(int position) {
		MediaControls.enable();
	}

	public static void disableMediaControl(int position) {
		MediaControls.disable();
	}

	public static void sendVideoPosition(int playerId, int tick) {
		VideoLauncher.sendPosition(playerId, tick);
	}

	public static void setMediaControlState(int state, int position) {
		MediaControls.setState(state, position);
	}

	public static boolean initEmbeddedVideo(boolean extra, String url, String title, int id, int posX2Y2) {
		if(url == null) return false;
		VideoLauncher.initEmbedded(extra, url, title, id, posX2Y2);
		return true;
	}

	public static void createEmbeddedPlayer(int title, int aDuration, int writePermission, int uri, int posX, int posY) {
		EmbeddedMultimediaPlayer.create(title, aDuration, writePermission, uri, posX, posY);
	}

	public static native boolean a(String source);

	public static native boolean b(String url);

	public static native void a();

	public static native void b();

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
