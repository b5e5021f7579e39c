/*
 * Tests of StartupPing, the ping that an OperaActivity start sends to StandInServer, whose pings
 * list holds each ping body as JSON text. setUp replaces the static sInstance with a new object
 * built by reflection from the no-argument constructor, so no state carries over from an earlier
 * test. The tests wait for pending to turn false, which they treat as an attempt having ended.
 * They stop the server to make attempts fail, then check the retry after a connectivity broadcast,
 * the limit of five tries a day, and a further try on the next day.
 */
package com.opera.spx.startupping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.opera.spx.OperaActivity;
import com.opera.spx.Until;
import com.opera.stubs.StandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The startup ping to the stats server, its daily limit and its retry. */
@RunWith(RobolectricTestRunner.class)
public class StartupPingTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        // A new process: the ping's state starts afresh.
        Constructor<StartupPing> make = StartupPing.class.getDeclaredConstructor();
        make.setAccessible(true);
        Field instance = StartupPing.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, make.newInstance());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void startPingsOnceAndASecondStartThatDaySendsNone() throws Exception {
        OperaActivity first = Robolectric.buildActivity(OperaActivity.class).setup().get();
        // Waits for both the arrival of the ping and the clearing of pending, so the preference
        // check below sees a finished attempt.
        Until.met(() -> StandInServer.pings.size() == 1 && !StartupPing.getInstance().pending);
        assertEquals(first.getPackageName(), new JSONObject(StandInServer.pings.get(0)).getString("a"));
        // firstLaunch defaults to true here, so reading false proves the start wrote it.
        assertFalse(first.getSharedPreferences("startupping", 0).getBoolean("firstLaunch", true));

        // A second start on the same simulated day: pending must clear, and the count stays at
        // one.
        Robolectric.buildActivity(OperaActivity.class).setup();
        Until.met(() -> !StartupPing.getInstance().pending);
        assertEquals(1, StandInServer.pings.size());
    }

    @Test
    public void failedPingIsRetriedWhenTheNetworkComesBack() throws Exception {
        // With the server stopped, the ping fails. The finally block restarts the server even if
        // the wait times out, so stopServer still finds it running.
        StandInServer.stop();
        try {
            Robolectric.buildActivity(OperaActivity.class).setup();
            Until.met(() -> !StartupPing.getInstance().pending);
        } finally {
            StandInServer.start();
        }
        assertEquals(0, StandInServer.pings.size());

        // The test expects this broadcast to make the app send the failed ping again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Until.met(() -> StandInServer.pings.size() == 1);
    }

    @Test
    public void atMostFiveTriesADayThenTheNextDayTriesAgain() throws Exception {
        StartupPing ping = StartupPing.getInstance();
        // The ping is attached to a plain Activity rather than OperaActivity, so only the calls
        // below try to ping.
        ping.attach(Robolectric.buildActivity(Activity.class).setup().get());
        StandInServer.stop();
        try {
            // Five tries against the stopped server, each waited out, use up the day's limit.
            for (int i = 0; i < 5; i++) {
                ping.sendPingIfDue();
                Until.met(() -> !ping.pending);
            }
        } finally {
            StandInServer.start();
        }
        ping.sendPingIfDue();
        // This is checked straight after the call with no wait, so false means that no sixth
        // attempt started.
        assertFalse(ping.pending);

        // Advancing Robolectric's clock by a day starts a new day, so the next call pings and
        // reaches the restarted server.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        ping.sendPingIfDue();
        Until.met(() -> StandInServer.pings.size() == 1);
    }
}
