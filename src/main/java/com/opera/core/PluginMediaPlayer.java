/*
 * Wraps MediaPlayer for one embedded plugin element, adding a prepared flag that gates every
 * playback call. canPlayInline is false only for video below API 11. Such players never load; a
 * quick down-up touch inside their plugin region instead asks VideoLauncher to play the URL. Below
 * API 14 a video also owns an AudioPlaceholderView; on API 14+ the player itself is handed to the
 * plugin manager at registration. DataSourceLoader reads the package-private fields to load the
 * source. Start, pause, stop and seekTo reach MediaPlayer only after markPrepared.
 */
package com.opera.core;

import android.graphics.Region;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.opera.plugins.OperaPluginManager;
import com.opera.plugins.PluginElement;
import com.opera.plugins.PluginListener;

/**
 * Media player plugin
 */
final class PluginMediaPlayer extends MediaPlayer implements PluginListener {

    final EmbeddedMultimediaPlayer player;
    private boolean pluginAttached;
    private PluginLayout pluginLayout;
    /**
     * Set only by markPrepared and cleared by reset and release.
     */
    boolean prepared;
    /**
     * Starts true so a seek message does not start a player that was never started.
     */
    private boolean paused = true;
    /**
     * Position saved by AudioPlaceholderView before a reset; reported by getCurrentPosition while
     * unprepared and sent with the external playback request.
     */
    private int seekPosition;
    // Store video touch events to be able to handle double-tapping
    private int lastAction = -1;
    private long lastEventTime = -1;
    private float lastX = -1;
    private float lastY = -1;
    // Parameters of this player
    String cookies;
    /**
     * Alias of this, used by DataSourceLoader as both lock and call target.
     */
    PluginMediaPlayer selfPlayer = this;
    EmbeddedMultimediaPlayer listener;
    boolean isVideo;
    String url;
    AudioPlaceholderView surfaceView;
    Surface surface;
    private int pluginElement;
    private int pluginIndex;
    private boolean api14;
    private boolean api11;

    /**
     * Constructs new 'PluginMediaPlayer' object.
     *
     * @param p direct reference to EmbeddedMultimediaPlayer plugin object
     * @param context object we use for listener callbacks and Surface creation
     * @param isv true if the stream is a video
     * @param src source of the video/audio stream
     * @param element handler for the plugin object
     */
    PluginMediaPlayer(EmbeddedMultimediaPlayer p, final EmbeddedMultimediaPlayer context, boolean isv,
            String src, String cookie, int element, int index) {
        player = p;
        listener = context;
        isVideo = isv;
        url = src;
        cookies = cookie;
        pluginElement = element;
        pluginIndex = index;
        api11 = Build.VERSION.SDK_INT >= 11;
        api14 = Build.VERSION.SDK_INT >= 14;
        // The EmbeddedMultimediaPlayer receives all five player callbacks, including preparation
        // and errors.
        setOnCompletionListener(listener);
        setOnErrorListener(listener);
        setOnPreparedListener(listener);
        setOnVideoSizeChangedListener(listener);
        setOnSeekCompleteListener(listener);
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setScreenOnWhilePlaying(true);
        // The placeholder view is created only for video below API 14; on API 14+ surfaceView
        // stays null and a Surface is used instead.
        if (!api14) {
            if (isVideo) {
                surfaceView = new AudioPlaceholderView(p, listener, this);
            }
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    private Region getPluginRegion() {
        PluginElement pluginElement = OperaPluginManager
                .getInstance(listener)
                .findPlugin(this.pluginElement, pluginIndex);

        // The plugin is looked up on each call; null means the manager no longer knows this
        // element.
        return pluginElement != null ? OperaPluginManager.getInstance(listener)
                .getClipRegion(pluginElement) : null;
    }

    public final boolean canPlayInline() {
        // Example: audio is always true; a video on API 10 gives false, on API 11 true.
        return !isVideo || api11;
    }

    public final boolean supportsSurfaceView() {
        return api14;
    }

    public final void setSeekPosition(int position) {
        seekPosition = position;
    }

    public final void restorePosition() {
        try {
            seekTo(seekPosition);
        } catch (IllegalStateException e) {
        }
    }

    public final int getPluginElement() {
        return pluginElement;
    }

    public final boolean isPrepared() {
        return prepared;
    }

    public final void markPrepared() {
        prepared = true;
    }

    @Override
    public final void onPause() {
        pause();
    }

    @Override
    public final void onResume() {
        start();
    }

    public final void attachPlugin(PluginLayout layout) {
        pluginLayout = layout;
        // Renderer type 3 is used when a Surface can be passed (API 14+), 1 otherwise
        if (!pluginAttached) {
            int type = api14 ? 3 : 1;

            OperaPluginManager.getInstance(listener).registerPlugin(pluginIndex,
                    pluginElement, null, surfaceView, 0, layout.getLeft(), layout.getTop(), layout.getWidth(),
                    layout.getHeight(), true, layout.getClip(), layout.getWidth(), layout.getHeight(), type, true,
                    api14 ? selfPlayer : null);
            pluginAttached = true;
        } else {
            // Once registered, later calls only move or resize the plugin, so attachPlugin can be
            // called again with a new layout.
            OperaPluginManager.getInstance(listener).updatePluginGeometry(pluginElement,
                    layout.getLeft(), layout.getTop(), layout.getWidth(), layout.getHeight(), true, layout.getClip(),
                    layout.getWidth(), layout.getHeight());
        }
    }

    public final void loadSource() {
        // Each call starts a new DataSourceLoader thread; players that are prepared or cannot play
        // inline load nothing.
        if (!prepared && canPlayInline()) {
            new DataSourceLoader(this).start();
        }
    }

    /**
     * Handles finger tapping events to detect double-tapping
     *
     * @param event touch event to handle
     * @return always false
     */
    public final boolean handleTouch(MotionEvent event) {
        if (!canPlayInline()) {
            PluginElement pluginElement = OperaPluginManager.getInstance(listener)
                    .findPlugin(this.pluginElement, pluginIndex);

            // The touch must fall inside the clip region of a visible plugin whose surface view is
            // visible; otherwise the stored touch is cleared so a later touch cannot pair with an
            // earlier one.
            if (pluginElement == null || !pluginElement.isVisible() || getPluginRegion() == null
                    || surfaceView == null || surfaceView.getVisibility() != View.VISIBLE
                    || !getPluginRegion().contains((int) event.getX(), (int) event.getY())) {
                lastAction = -1;
                return false;
            }
            // An up directly following a stored down within 300 ms posts the playback event: down
            // at 1000 ms and up at 1250 ms posts it, while an up at 1400 ms does not.
            if (event.getAction() == MotionEvent.ACTION_UP && lastAction == MotionEvent.ACTION_DOWN
                    && event.getEventTime() - lastEventTime < 300) {
                VideoLauncher.postPlaybackEvent(url, cookies, seekPosition, this.pluginElement);
            }
            // If finger is not moved too far store touch event
            if (!(event.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(lastX - event.getX()) <= 10
                    && Math.abs(lastY - event.getY()) <= 10)) {
                lastAction = event.getAction();
                lastEventTime = event.getEventTime();
                lastX = event.getX();
                lastY = event.getY();
            }
        }
        return false;
    }

    @Override
    public final void pause() {
        // paused is set only when a playing player was actually paused.
        if (canPlayInline() && prepared) {
            if (isPlaying()) {
                super.pause();
                paused = true;
            }
        }
    }

    @Override
    public final void start() {
        // paused is cleared even when the player is not prepared and MediaPlayer.start is skipped.
        paused = false;
        if (canPlayInline() && prepared) {
            super.start();
        }
    }

    @Override
    public final void stop() {
        if (canPlayInline() && prepared) {
            super.stop();
        }
    }

    @Override
    public final void reset() {
        // Clearing prepared lets loadSource load again after the reset; players that cannot play
        // inline are left untouched.
        if (canPlayInline()) {
            prepared = false;
            super.reset();
        }
    }

    @Override
    public final void seekTo(int position) {
        if (canPlayInline() && prepared) {
            super.seekTo(position);
        }
    }

    @Override
    public final int getCurrentPosition() {
        // While unprepared, the last saved seekPosition is reported instead of asking MediaPlayer.
        return canPlayInline() && prepared ? super.getCurrentPosition() : seekPosition;
    }

    @Override
    public final synchronized void release() {
        // The method locks this player, the lock DataSourceLoader holds, so it waits for a running
        // load; clearing listener makes any later loader return early.
        prepared = false;
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            surfaceView = null;
        }
        listener = null;
        super.release();
    }
}
