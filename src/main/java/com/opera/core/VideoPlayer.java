/*
 * Full-screen activity that plays one URL from its intent in a VideoView, with optional cookies
 * sent as a request header and a start position. It reports its state by broadcasting status
 * intents tagged with the player type from the intent. Once playback is prepared, it registers a
 * PlaybackReceiver for two broadcast actions. onPause saves the position and playing state so they
 * can be restored when the window regains focus. Completion, a playback error, an uncaught
 * exception and finish all end the activity and kill its process.
 */
package com.opera.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.opera.common.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, Thread.UncaughtExceptionHandler {

    VideoView videoView;
    View loadingView;
    PlayerController mediaController;
    /**
     * Set by onPause and cleared by restorePlayback, so status 100 and the saved state are
     * recorded once per pause.
     */
    private boolean paused;
    private int position;
    private boolean wasPlaying;
    boolean audioOnly;
    private String dataUrl = null;
    private String cookies = null;
    int playerType;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Every thread in the process now reports crashes to uncaughtException, which finishes
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(this);
        mediaController = new PlayerController(this, this);
        setContentView(AppContext.getResourceId("layout", "videoplayer"));
        videoView = (VideoView) findViewById(AppContext.getResourceId("id", "surface_view"));
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The launching intent goes through onNewIntent so first launch and later intents
            // share one path.
            onNewIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The loading overlay is added once, shown again for each new intent and hidden in
        // onPrepared.
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(
                    AppContext.getResourceId("layout", "video_loading_screen"), null);
            getWindow().addContentView(loadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Missing extras give player type 0 and start position 0.
        playerType = intent.getIntExtra("AndroidMediaPlayer", 0);
        cookies = intent.getStringExtra("AndroidMPCookies");
        position = intent.getIntExtra("position", 0);
        dataUrl = intent.getDataString();
        if (dataUrl != null) {
            String mime = AppContext.getMimeType(dataUrl);
            // Example: a MIME type of "audio/mpeg" marks the stream audio-only, which keeps the
            // controller visible after preparation and after rotation.
            audioOnly = mime != null && mime.contains("audio");
            Uri uri = intent.getData();
            Map<String, String> cookieMap = null;
            if (cookies != null) {
                cookieMap = new HashMap<String, String>();
                cookieMap.put("Cookie", cookies);
            }
            try {
                // Any failure to find or call the headers overload falls back to setVideoURI
                // without cookies.
                Method m = Class.forName(VideoView.class.getName()).getMethod("setVideoURI",
                        Uri.class, Map.class);
                m.invoke(videoView, uri, cookieMap);
            } catch (IllegalAccessException e) {
                videoView.setVideoURI(uri);
            } catch (InvocationTargetException e) {
                videoView.setVideoURI(uri);
            } catch (ClassNotFoundException e) {
                videoView.setVideoURI(uri);
            } catch (NoSuchMethodException e) {
                videoView.setVideoURI(uri);
            } catch (IllegalStateException e) {
                videoView.setVideoURI(uri);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        IntentFilter filter;

        // The receiver is registered on the first preparation only and unregistered in finish.
        if (receiver == null) {
            receiver = new PlaybackReceiver(this);
            filter = new IntentFilter();
            filter.addAction("com.opera.core.VideoPlayer.position");
            filter.addAction("com.opera.core.VideoPlayer.release");
            registerReceiver(receiver, filter);
        }
        loadingView.setVisibility(View.GONE);
        // Playback starts at the position the intent gave, or the one onPause saved.
        videoView.seekTo(position);
        videoView.start();
        // Audio has no picture, so the controller is shown explicitly.
        if (audioOnly) {
            mediaController.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The progressive-playback error sends status 102 and every other error sends 101;
        // returning true marks the error handled, so VideoView shows no error dialog of its own.
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            sendStatus(102);
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        default:
            sendStatus(101);
            break;
        }
        finish();
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus restores playback; onResume restores only when focus is already present,
        // which covers both orders of these events.
        if (hasFocus) {
            restorePlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position and playing state are taken before pausing, so restorePlayback knows whether to
        // start again.
        if (!paused) {
            paused = true;
            sendStatus(100);
            if (videoView != null) {
                position = videoView.getCurrentPosition();
                if (videoView.isPlaying()) {
                    videoView.pause();
                    wasPlaying = true;
                } else {
                    wasPlaying = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasWindowFocus()) {
            restorePlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback only if the view is still playing here.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void finish() {
        super.finish();
        AppContext.overrideTransition(this, AppContext.getResourceId("anim", "fadein"),
                AppContext.getResourceId("anim", "fadeout"));

        // The SecurityException is ignored and the field cleared, so the receiver is not
        // unregistered a second time.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (SecurityException e) { }
            receiver = null;
        }
        // Statuses 100 and 103 are both broadcast before killProcess, since nothing after that
        // call runs.
        sendStatus(100);
        sendStatus(103);
        // The video player process ends together with this activity
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // If something goes wrong, clean up resources by killing own process
        sendStatus(101);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mediaController != null) {
            // The controller is hidden before the new configuration is applied; for audio it is
            // shown again 500 ms later through ShowControllerTask on the main handler.
            mediaController.hideForcibly();
        }
        super.onConfigurationChanged(newConfig);
        if (audioOnly) {
            MainHandler.getInstance().postDelayed(new ShowControllerTask(this), 500);
        }
    }

    /**
     * Broadcasts playback status
     *
     * @param reason
     *            - status
     */
    private void sendStatus(int reason) {
        // Carries the reason together with the player type read from the launching intent.
        Intent intent = new Intent("com.opera.core.VideoPlayer.status");

        intent.putExtra("reason", reason);
        intent.putExtra("AndroidMediaPlayer", playerType);
        sendBroadcast(intent);
    }

    private void restorePlayback() {
        if (videoView != null) {
            // Restores only after a pause. Example: paused at 42000 ms while playing, it seeks
            // back to 42000 and starts again; if it was not playing, it only seeks.
            if (paused) {
                videoView.seekTo(position);
                if (wasPlaying && !videoView.isPlaying()) {
                    videoView.start();
                }
            }
        }
        // Clearing the flag lets the next onPause record state and send its status again.
        paused = false;
    }
}
