/*
 * Runs one background attempt to give a PluginMediaPlayer its data source and start asynchronous
 * preparation. The thread holds the player's own lock throughout and reads the player's url,
 * cookies, listener and surfaces. A packaged asset is opened by file descriptor. Otherwise the URL
 * is passed, with cookies as a request header, through the context-and-headers overload when
 * reflection finds it. Video players then get their Surface or surface holder before prepareAsync.
 * I/O and state failures are reported to the owning EmbeddedMultimediaPlayer as status 305 for
 * this plugin element.
 */
package com.opera.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.opera.common.AppContext;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads data source for Media Player in a separate thread
 */
final class DataSourceLoader extends Thread {

    final PluginMediaPlayer player;

    /**
     * Constructs new 'DataSourceLoader' object.
     *
     * @param plugin reference to PluginMediaPlayer object, which created this
     * data sourceloader
     */
    DataSourceLoader(PluginMediaPlayer plugin) {
        player = plugin;
    }

    public final void run() {
        // selfPlayer is the player itself, so this lock is the same one its synchronized release
        // uses; a release cannot run in the middle of a load.
        synchronized (player.selfPlayer) {
            // Make sure that we have media player surface (if we are trying
            // to play video) and host activity in place
            if ((player.supportsSurfaceView() && player.isVideo && player.surface == null)
                    || player.listener == null
                    || (player.surfaceView == null && player.surface == null && player.isVideo)) {
                return;
            }
            try {
                boolean packaged = false;
                // When getAssetPath yields a path, the media is read from the app's assets at the
                // entry's start offset and length instead of through the URL.
                String file = AppContext.getAssetPath(player.listener, player.url);

                if (file != null) {
                    packaged = true;
                    AssetFileDescriptor afd = player.listener.getAssets().openFd(file);

                    player.selfPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                // Convert cookies string into Map object, which can be passed to
                // 'setDataSource'
                Map<String, String> cookieMap = null;

                // Example: cookies "a=1; b=2" becomes the single header {"Cookie": "a=1; b=2"};
                // null cookies pass a null header map.
                if (player.cookies != null) {
                    cookieMap = new HashMap<String, String>();
                    cookieMap.put("Cookie", player.cookies);
                }
                if (!packaged) {
                    // Use MediaPlayer.setDataSource(Context, Uri, Map) when available,
                    // otherwise fall back to the plain URL.
                    try {
                        // Any failure to find or call the overload, including an exception thrown
                        // inside it (InvocationTargetException), falls back to setDataSource with
                        // the bare URL, which sends no cookies.
                        Method m = Class.forName(MediaPlayer.class.getName()).getMethod(
                                "setDataSource", Context.class, Uri.class, Map.class);
                        m.invoke(player.selfPlayer, player.listener, Uri.parse(player.url),
                                cookieMap);
                    } catch (ClassNotFoundException e) {
                        player.setDataSource(player.url);
                    } catch (IllegalAccessException e) {
                        player.setDataSource(player.url);
                    } catch (InvocationTargetException e) {
                        player.setDataSource(player.url);
                    } catch (NoSuchMethodException e) {
                        player.setDataSource(player.url);
                    } catch (IllegalStateException e) {
                        player.setDataSource(player.url);
                    }
                }
                // The display target is attached after the data source and before preparation: API
                // 14+ players use the Surface, older ones the placeholder view's holder.
                if (player.isVideo) {
                    if (player.supportsSurfaceView()) {
                        player.setSurface(player.surface);
                    } else {
                        player.setDisplay(player.surfaceView.getHolder());
                    }
                }
                // Preparation completes later on the listener registered in the PluginMediaPlayer
                // constructor as the OnPreparedListener.
                player.prepareAsync();
            } catch (IOException e) {
                player.player.sendStatus(305,
                        player.selfPlayer.getPluginElement());
            } catch (IllegalStateException e) {
                player.player.sendStatus(305,
                        player.selfPlayer.getPluginElement());
            }
        }
    }
}
