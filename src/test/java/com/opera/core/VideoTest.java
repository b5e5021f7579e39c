/*
 * Drives the engine's video entry points in AppBridge and VideoLauncher, the full-screen
 * VideoPlayer activity and the EmbeddedMultimediaPlayer service, using Robolectric's media,
 * process and telephony shadows. Calls back to the engine are read from the stub's log, and
 * ErrorSink calls carry the request or player id. Player work done on other threads is awaited by
 * idling the main looper in a loop. The embedded player is driven by Messenger messages to the
 * bound service, and media buttons by re-sending the broadcasts that the media session registered.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.session.MediaSessionLegacyHelper;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.opera.core.location.AppBridge;
import com.opera.stubs.Engine;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The engine's video calls, the full-screen player and the embedded players. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String CLIP = "http://media.test/clip.mp4";
    private Activity app;

    @Before
    public void startApp() {
        // The shadow player can prepare only sources it knows. This gives the clip a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new MediaInfo(60000, 0));
        app = Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup().get();
        idle();
        Engine.clear();
    }

    /** The embedded player's connection outlives the test in this JVM: later apps bind afresh. */
    @After
    public void forgetPlayerService() {
        // Both static fields are cleared, so a later test binds again instead of reusing this
        // test's binder.
        VideoLauncher.connection = null;
        VideoLauncher.serviceBinder = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a player thread's work has come back to it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playVideoChecksThePlayableAndReportsTheUnplayable() {
        ViewGroup content = app.findViewById(android.R.id.content);
        int views = content.getChildCount();
        assertTrue(AppBridge.playVideo(CLIP, "sid=1", 5, true));
        idle();
        assertEquals(views, content.getChildCount()); // the loading screen is gone again

        // Refused by its name, and failing to load: each reported with the request id.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.test/gone.mp4"), new IOException());
        // Both calls return false, and each leaves one ErrorSink call with its own request id, 6
        // and 7.
        assertFalse(AppBridge.playVideo("http://media.test/setup.exe", null, 6, true));
        assertFalse(AppBridge.playVideo("http://media.test/gone.mp4", null, 7, true));
        assertEquals(Arrays.asList("ErrorSink.a(6, 1001, 1)", "ErrorSink.a(7, 1001, 1)"), Engine.callsTo("ErrorSink"));
    }

    @Test
    public void anIgnoredUrlIsNotLaunchedOnceThenIs() {
        // The ignore is registered by path. The first launch of that file is refused and the
        // second goes through, so one launch uses the ignore up.
        VideoLauncher.ignoreUrl("/sdcard/a.mp4");
        assertFalse(VideoLauncher.launchExternal("file:///sdcard/a.mp4", "video/mp4"));
        assertTrue(VideoLauncher.launchExternal("file:///sdcard/a.mp4", "video/mp4"));
        Intent view = shadowOf(app).getNextStartedActivity();
        // The started view intent carries the bare path, without the file scheme of the requested
        // URL.
        assertEquals("/sdcard/a.mp4", view.getDataString());
        assertEquals("video/mp4", view.getType());
    }

    private VideoPlayer openPlayer() {
        // Posts the clip at 4000 ms for player 2 with the cookie string sid=1. Idling starts the
        // VideoPlayer activity, which is then built from the started intent.
        AppBridge.postVideoEvent(CLIP, "sid=1", 4000, 2);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, started).setup().get();
        // The cookie argument reaches the VideoView as a Cookie header, read from its private
        // field.
        assertEquals(Collections.singletonMap("Cookie", "sid=1"), ReflectionHelpers.getField(player.videoView, "mHeaders"));
        return player;
    }

    @Test
    public void postVideoEventOpensThePlayerWhichSeeksAndEndsOnRelease() {
        VideoPlayer player = openPlayer();
        // Preparation is signalled through the listener that the shadow stored; it hides the
        // loading view and starts at the intent's position.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.loadingView.getVisibility());
        assertTrue(player.videoView.isPlaying());
        assertEquals(4000, player.videoView.getCurrentPosition()); // from the intent's position

        AppBridge.sendVideoPosition(3, 1000); // another player's position
        AppBridge.sendVideoPosition(2, 9000);
        idle();
        // Only the position sent for player 2 was applied.
        assertEquals(9000, player.videoView.getCurrentPosition());

        AppBridge.dismissVideo(2);
        idle();
        assertTrue(player.isFinishing());
        // Dismissing finishes the activity and kills the app's own process, as the shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Arrays.asList("ErrorSink.a(2, 100, 0)", "ErrorSink.a(2, 103, 0)"), Engine.callsTo("ErrorSink"));
    }

    @Test
    public void playerErrorsReportTheirKindAndEndThePlayer() {
        VideoPlayer player = openPlayer();
        // Each error reports its own code, 102 here and 101 for the dead server, followed by the
        // same 100 and 103 pair that a dismissal gives.
        shadowOf(player.videoView).getOnErrorListener().onError(null,
                MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 0);
        // A second player is opened while the first is ending; both use player id 2.
        player = openPlayer();
        shadowOf(player.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle();
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("ErrorSink.a(2, 102, 0)", "ErrorSink.a(2, 100, 0)", "ErrorSink.a(2, 103, 0)",
                "ErrorSink.a(2, 101, 0)", "ErrorSink.a(2, 100, 0)", "ErrorSink.a(2, 103, 0)"),
                Engine.callsTo("ErrorSink"));
    }

    /**
     * what picks the command, arg1 is the player id and arg2 the value; replyTo gives the service
     * the launcher's messenger to answer.
     */
    private static void send(int what, int player, int arg) throws RemoteException {
        Message msg = Message.obtain(null, what, player, arg);
        msg.replyTo = VideoLauncher.serviceMessenger;
        new Messenger(VideoLauncher.serviceBinder).send(msg);
        idle();
    }

    @Test
    public void embeddedPlayerFollowsItsMessagesAndPausesForACall() throws Exception {
        EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
        // bindService then connects to this service instance's binder rather than creating
        // another.
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, EmbeddedMultimediaPlayer.class), service.onBind(null));

        assertTrue(AppBridge.initEmbeddedVideo(false, CLIP, "sid=1", 7, 0));
        idle();
        PluginMediaPlayer mp = service.players.get(7);
        // Preparation finishes off the main thread, so the test waits for it; once the player is
        // prepared, one 301 is reported with 0 as the first argument.
        await(mp::isPrepared);
        assertEquals(Collections.singletonList("ErrorSink.a(0, 301, 0)"), Engine.callsTo("ErrorSink.a(0,"));

        send(202, 7, 0);
        assertTrue(mp.isPlaying());
        send(203, 7, 0);
        assertFalse(mp.isPlaying());
        // 205 seeks to arg2, here 3000 ms.
        send(205, 7, 3000);
        assertEquals(3000, mp.getCurrentPosition());
        assertFalse(mp.isPlaying()); // a paused player stays paused after a seek
        send(202, 7, 0);
        assertTrue(mp.isPlaying());

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the player and a return to idle resumes it; each takes effect once
        // the listener has run on the looper.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(mp.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(mp.isPlaying()); // the call's end resumes what it paused

        // 206 removes player 7 and releases it, and 302 follows the earlier 301.
        send(206, 7, 0);
        assertTrue(service.players.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertEquals(Arrays.asList("ErrorSink.a(0, 301, 0)", "ErrorSink.a(0, 302, 0)"), Engine.callsTo("ErrorSink.a(0,"));
    }

    @Test
    public void embeddedVideoLoadsOnceItHasASurface() throws Exception {
        EmbeddedMultimediaPlayer service = Robolectric.buildService(EmbeddedMultimediaPlayer.class).create().get();
        // The player is created with the first flag true. Loading is started by hand only after a
        // surface is set, and it must still reach the prepared state.
        PluginMediaPlayer mp = service.createPlayer(true, CLIP, null, 8, 0);
        mp.surface = new Surface(new SurfaceTexture(1));
        mp.loadSource();
        await(mp::isPrepared);
    }

    /** The system's part of a media-button press: it sends each receiver that the app registered. */
    private void press(int keyCode) {
        // mSessions is private; its keys are the media-button PendingIntents that the app
        // registered.
        Map<PendingIntent, ?> registered = ReflectionHelpers.getField(MediaSessionLegacyHelper.getHelper(app), "mSessions");
        for (PendingIntent receiver : registered.keySet()) {
            // Re-sends each receiver's saved intent with a key-down event, as the system would on
            // a press.
            app.sendBroadcast(new Intent(shadowOf(receiver).getSavedIntent())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        }
        idle();
    }

    @Test
    public void mediaButtonsHandTheEngineTheActionAndThePositionWhileEnabled() throws Exception {
        AppBridge.enableMediaControl(0);
        AppBridge.setMediaControlState(MediaControls.PLAYING, 3000);
        // With the state PLAYING at 3000 ms, play/pause is reported as pause at 3000. With state 0
        // at 3500 ms, the headset hook that follows is reported as play.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppBridge.setMediaControlState(0, 3500);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Next produces no call, and neither does Play after disableMediaControl, so three calls
        // remain.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        AppBridge.disableMediaControl(0);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(Arrays.asList("AppBridge.a(pause, 3000)", "AppBridge.a(play, 3500)", "AppBridge.a(pause, 3500)"),
                Engine.callsTo("AppBridge.a("));
    }
}
