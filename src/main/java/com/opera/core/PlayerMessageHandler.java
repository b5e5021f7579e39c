/*
 * Dispatches control messages for embedded media players: what selects the operation, and arg1 is
 * the plugin element id that keys the players map. Message 201 builds a player, stores it, and on
 * first use starts shared services: a once-per-second position timer and a call-state listener.
 * Messages 202 to 205 act on an existing player and ignore unknown ids. Message 206 releases a
 * player and, once the map is empty, sends status 302 and tears the shared services down.
 */
package com.opera.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.opera.plugins.OperaPluginManager;

import java.util.Timer;

/**
 * Handler used for processing messages which control MediaPlayers(s)
 */
final class PlayerMessageHandler extends Handler {

    final EmbeddedMultimediaPlayer player;
    private EmbeddedMultimediaPlayer context;

    public PlayerMessageHandler(EmbeddedMultimediaPlayer p, EmbeddedMultimediaPlayer c) {
        player = p;
        context = c;
    }

    public final void handleMessage(Message message) {
        PluginMediaPlayer mp = null;

        switch (message.what) {
        case 201: // create player
            boolean isVideo = message.getData().getBoolean("IS_VIDEO");
            String url = message.getData().getString("URL");
            String cookies = message.getData().getString("COOKIES");

            // A create message needs a non-zero element id and a non-empty URL; otherwise it is
            // dropped without any status.
            if (message.arg1 == 0 || url == null || url.length() == 0) {
                break;
            }

            // If a different client messenger is attached, release all
            // players before creating a new one
            if (player.replyTo != null && message.replyTo != null
                && !player.replyTo.equals(message.replyTo)) {
                player.releaseAll();
                synchronized (player.players) {
                    player.players.clear();
                }
            }
            player.replyTo = message.replyTo;
            player.sendStatus(301, 0);

            // arg2 is passed to createPlayer along with the element id; a null result sends status
            // 304 and nothing is stored or started.
            mp = player.createPlayer(isVideo, url, cookies, message.arg1, message.arg2);
            if (mp == null) {
                player.sendStatus(304, message.arg1);
                break;
            }
            synchronized (player.players) {
                // Store newly created MediaPlayer object in map so that it can
                // be controlled later
                player.players.put(message.arg1, mp);
            }
            if (isVideo) {
                // For video players attach the plugin only once layout
                // parameters are available
                PluginLayout layout = (PluginLayout) player.pendingLayouts.get(message.arg1);

                if (layout != null) {
                    mp.attachPlugin(layout);
                    player.pendingLayouts.remove(message.arg1);
                }
            } else {
                mp.loadSource();
            }
            // The timer and phone listener are shared by all players and created only when absent,
            // so later create messages reuse them.
            if (player.timer == null) {
                player.timer = new Timer();
                // Runs every second
                player.timer.schedule(new PositionTimerTask(player, context), 1000, 1000);
            }
            if (player.phoneListener == null) {
                player.phoneListener = new PhoneStateHandler(player);
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .listen(player.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            break;
        case 202: // play
            mp = (PluginMediaPlayer) player.players.get(message.arg1);
            if (mp != null) {
                // On API 14+ a reset player, such as one whose surface was destroyed, reloads
                // first; since loading is asynchronous, start then usually finds it unprepared and
                // only clears its paused flag.
                if (mp.supportsSurfaceView() && !mp.isPrepared()) {
                    // Reload the source if the player is not prepared
                    mp.loadSource();
                }
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    player.sendStatus(305, message.arg1);
                }
            }
            break;
        case 203: // pause
            mp = (PluginMediaPlayer) player.players.get(message.arg1);
            if (mp != null) {
                try {
                    mp.pause();
                } catch (IllegalStateException e) {
                }
            }
            break;
        case 204: // stop
            mp = (PluginMediaPlayer) player.players.get(message.arg1);
            if (mp != null) {
                try {
                    // Stops only a prepared, playing player, so a stop on a paused or loading
                    // player does nothing.
                    if (mp.isPrepared() && mp.isPlaying()) {
                        mp.stop();
                    }
                } catch (IllegalStateException e) {
                }
            }
            break;
        case 205: // seek
            mp = (PluginMediaPlayer) player.players.get(message.arg1);
            if (mp != null) {
                try {
                    // arg2 is the target in milliseconds. Playback restarts only when isPaused is
                    // false; because that flag starts true, a player that was never started stays
                    // still after a seek.
                    mp.seekTo(message.arg2);
                    // Resume playback after seeking unless the player was paused
                    if (!mp.isPaused()) {
                        mp.start();
                    }
                } catch (IllegalStateException e) {
                }
            }
            break;
        case 206: // release
            mp = (PluginMediaPlayer) player.players.get(message.arg1);
            // Only this message removes player from players Map
            if (mp != null) {
                // The plugin is unregistered before the player is stopped and released; failures
                // of stop or release do not prevent removal from the maps.
                OperaPluginManager.getInstance(context).unregisterPlugin(message.arg1);
                try {
                    mp.stop();
                    mp.release();
                } catch (IllegalStateException e) {
                }
                player.pendingLayouts.remove(message.arg1);
                synchronized (player.players) {
                    player.players.remove(message.arg1);
                }
                // When the last player goes, status 302 is sent, the timer is cancelled and
                // call-state listening stops, so the next create message starts both again.
                if (player.players.size() == 0) {
                    player.sendStatus(302, 0);
                    if (player.timer != null) {
                        player.timer.cancel();
                        player.timer = null;
                    }
                    if (player.phoneListener != null) {
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                .listen(player.phoneListener,
                                        PhoneStateListener.LISTEN_NONE);
                        player.phoneListener = null;
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
