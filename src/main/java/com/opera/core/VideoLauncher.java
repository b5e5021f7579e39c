/*
 * Decides whether a URL is playable media, then takes one of three paths. It can hand the URL to
 * another app with a VIEW intent. It can prepare it with MediaPlayer, either on the calling thread
 * or on a staggered CheckTask thread. Or it can message an embedded player service. Shared static
 * state ties these together: delay staggers background prepares, ignoredUrls holds one-shot skips,
 * and connection, serviceBinder and serviceMessenger track the service link. Failures are reported
 * through ErrorSink.a with the caller's request or player id.
 */
package com.opera.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import com.opera.common.AppContext;
import com.opera.core.location.ErrorSink;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class VideoLauncher {

    /**
     * Looked up with the lowercased MIME type.
     */
    public static final HashMap unsupportedTypes = new UnsupportedTypes();
    /**
     * Used as a set with null values; every access locks on the map itself.
     */
    public static final HashMap ignoredUrls = new HashMap();
    static Messenger serviceMessenger = null;
    static IBinder serviceBinder = null;
    static ServiceConnection connection = null;
    /**
     * Milliseconds a new CheckTask sleeps; grows by 300 per asynchronous play and shrinks as tasks
     * wake.
     */
    static int delay = 0;

    /**
     * Asset URLs play from the packaged file descriptor. Other URLs use
     * MediaPlayer.setDataSource(Context, Uri, Map) through reflection so cookies travel as a
     * header. On failure it falls back to setDataSource(String), which sends no cookies. prepare
     * blocks until ready. On IOException or IllegalStateException the player is released, an error
     * is reported and false is returned.
     */
    static boolean prepareAndPlay(String url, String cookies, int requestId) {
        MediaPlayer player = new MediaPlayer();

        player.setOnPreparedListener(new PreparedListener(requestId));
        player.setOnErrorListener(new ErrorListener(requestId));

        try {
            String assetPath = AppContext.getAssetPath(url);
            if (assetPath != null) {
                AssetFileDescriptor afd = AppContext.getActivity().getAssets().openFd(assetPath);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                Map headers = null;
                if (cookies != null) {
                    // Headers are built only when cookies exist; otherwise null is passed.
                    headers = new HashMap();
                    headers.put("Cookie", cookies);
                }
                boolean needFallback = false;
                try {
                    // An exception thrown inside the invoked method arrives as
                    // InvocationTargetException, so it leads to the fallback rather than a
                    // failure.
                    Class.forName(MediaPlayer.class.getName())
                            .getMethod("setDataSource", Context.class, Uri.class, Map.class)
                            .invoke(player, AppContext.getActivity(), Uri.parse(url), headers);
                } catch (IllegalAccessException e) {
                    needFallback = true;
                } catch (InvocationTargetException e) {
                    needFallback = true;
                } catch (ClassNotFoundException e) {
                    needFallback = true;
                } catch (NoSuchMethodException e) {
                    needFallback = true;
                } catch (IllegalStateException e) {
                    needFallback = true;
                }
                if (needFallback) {
                    player.setDataSource(url);
                }
            }

            player.prepare();
            return true;
        } catch (IOException e) {
            player.release();
            ErrorSink.a(requestId, 1001, 1);
            return false;
        } catch (IllegalStateException e) {
            player.release();
            ErrorSink.a(requestId, 1001, 0);
            return false;
        }
    }

    private static String stripFileScheme(String url) {
        if (url.startsWith("file://localhost")) {
            url = url.replace("file://localhost", "");
        } else if (url.startsWith("file://")) {
            url = url.replace("file://", "");
        }
        return url;
    }

    private static boolean isPlayable(String type, String path) {
        if (type != null) {
            type = type.toLowerCase();
        }
        // Playable when the type is not listed in unsupportedTypes, is null or mentions audio or
        // video or is application/ogg, and the path does not end in ".exe". For example,
        // "video/mp4" passes and "video/wmv" fails. path must not be null.
        return (!unsupportedTypes.containsKey(type)) && (type == null || type.contains("audio") || type.contains("video") || type.equals("application/ogg")) && !path.endsWith(".exe");
    }

    /**
     * A null url is ignored. The entry suppresses exactly one later launchExternal call whose
     * stripped path equals url.
     */
    public static void ignoreUrl(String url) {
        synchronized (ignoredUrls) {
            if (url != null) {
                ignoredUrls.put(url, null);
            }
        }
    }

    
    /**
     * The MIME type derived from the path overrides the caller's type. An ignored path, a null
     * type or an unplayable type returns false without launching.
     */
    public static synchronized boolean launchExternal(String url, String type) {
        String path = stripFileScheme(url);
        
        String androidMimeType = AppContext.getMimeType(path);
        
        if (androidMimeType!=null)
        {
            type = androidMimeType;
        }
        
        boolean ignore = false;
        synchronized (ignoredUrls) {
            if (ignoredUrls.containsKey(path)) {
                // Removed on first match, so only the next launch of this path is skipped.
                ignoredUrls.remove(path);
                ignore = true;
            }
        }
        if (ignore) {
            return false;
        }
        if ((type != null) && isPlayable(type, path)) { 
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), type);
            return AppContext.launchIntent(intent);
        } else {
            return false;
        }
    }

    /**
     * Unlike launchExternal, the type comes only from the path. An unplayable path is reported
     * through ErrorSink before returning false.
     */
    public static synchronized boolean play(String url, String cookies, int requestId, boolean synchronous) {
        String path = stripFileScheme(url);
        if (!isPlayable(AppContext.getMimeType(path), path)) {
            ErrorSink.a(requestId, 1001, 1);
            return false;
        }
        // With synchronous set, preparing happens on the calling thread with the loading screen shown
        // around it. Otherwise a CheckTask prepares on a new thread and this returns true at once.
        if (synchronous) {
            LayoutInflater inflater = AppContext.getActivity().getLayoutInflater();
            View view = inflater.inflate(AppContext.getResourceId("layout", "video_loading_screen"), null);
            // Translucent black backdrop; being clickable stops touches reaching views underneath
            // while loading.
            view.setBackgroundColor(0x99000000);
            view.setClickable(true);
            MainHandler.getInstance().post(new ShowLoadingTask(view));
            boolean result = prepareAndPlay(path, cookies, requestId);
            MainHandler.getInstance().post(new HideLoadingTask(view));

            return result;
        } else {
            new Thread(new CheckTask(requestId, path, cookies)).start();
            // Each asynchronous request pushes the next task's wait 300 ms later.
            delay += 300;
            return true;
        }
    }

    /**
     * Defers the playback event to the main handler's thread.
     */
    public static void postPlaybackEvent(final String url, final String cookies, final int position, final int playerType) {
        MainHandler.getInstance().post(new PostPlayTask(url, playerType, cookies, position));
    }

    /**
     * Picked up by the PlaybackReceiver whose player type equals playerType, which seeks to
     * position and resumes.
     */
    public static void sendPosition(int playerType, int position) {
        Intent intent = new Intent("com.opera.core.VideoPlayer.position");
        intent.putExtra("AndroidMediaPlayer", playerType);
        intent.putExtra("position", position);
        AppContext.getActivity().sendBroadcast(intent);
    }

    public static void dismiss(int playerType) {
        MediaControls.dismiss(playerType);
    }

    /**
     * Has three states. With no connection it creates a PlayerTask as the connection and posts a
     * LaunchTask. While the binder is still missing, it retries through DelayedPlayTask after
     * delay + 1000 ms, for example 1600 ms when delay is 600. Once bound, it sends message 201
     * with the player and position as its two arguments and the data in a Bundle.
     */
    public static void initEmbedded(boolean isVideo, String url, String cookies, int player, int position) {
        if (connection == null) {
            connection = new PlayerTask(player, position, isVideo, url, cookies);
            MainHandler.getInstance().post(new LaunchTask(url));
        } else if (serviceBinder == null) {
            MainHandler.getInstance().postDelayed(new DelayedPlayTask(player, position, isVideo, url, cookies), delay + 1000);
        } else {
            Messenger m = new Messenger(serviceBinder);
            Bundle data = null;
            try {
                Message msg = Message.obtain(null, 201, player, position);
                // Replies go to the service messenger kept in serviceMessenger.
                msg.replyTo = serviceMessenger;
                data = new Bundle();
                data.setClassLoader(AppContext.getActivity().getClass().getClassLoader());
                data.putBoolean("IS_VIDEO", isVideo);
                data.putString("URL", url);
                data.putString("COOKIES", cookies);

                msg.setData(data);
                m.send(msg);
            } catch (RemoteException e) {
                // Reported as the service reports a player it can't make.
                ErrorSink.a(player, 304, 0);
            }
        }
    }
}
