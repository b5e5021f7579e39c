/*
 * Robolectric tests of the period-notification poll against StandInServer, whose queued replies
 * the service reads and whose static polls list the tests count. setUp starts and clears the
 * server before each test, and stopServer stops it afterwards. One test drives a full poll, from a
 * connectivity broadcast to a posted notification and a stored next-poll time. The others call
 * parseResponse directly with an empty title, and check that a zero interval does not make the
 * service poll again at once.
 */
package com.opera.spx.periodNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.opera.spx.Until;
import com.opera.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** The message poll started by the network receiver posts the server's notification. */
@RunWith(RobolectricTestRunner.class)
public class PeriodNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the app's notification manager, taken in setUp, where tests count
     * and read posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pollPostsTheNotificationAndKeepsTheNextPollTime() throws Exception {
        // The fields as the asserts below read them: t is the title, c the text and u the link. i
        // is the hours to the next poll, so 2 gives 2 × 3600 × 1000 = 7,200,000 ms after now.
        StandInServer.queueMessage("{\"i\":2,\"t\":\"New level\",\"c\":\"Play it now\",\"u\":\"https://example.org/level\"}");
        // The test expects the network receiver to react to this broadcast by starting
        // PeriodNotificationService.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Until.met(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric only records a started service, so the test takes the intent off that queue
        // (get, unlike the peek above) and builds the service from it below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PeriodNotificationService.class.getName(), started.getComponent().getClassName());

        // Built from the recorded intent so the service gets what the receiver put in it;
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<PeriodNotificationService> service =
                Robolectric.buildService(PeriodNotificationService.class, started).create().startCommand(0, 1);
        // Waits for the stored next-poll time as well, because the assert below reads it right
        // after the notification.
        Until.met(() -> notifications.size() == 1
                && PeriodNotificationService.getScheduledRequestTime(service.get()) != 0);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New level", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play it now", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap target is a PendingIntent; its shadow returns the wrapped intent, whose data
        // must be the reply's u link.
        assertEquals(Uri.parse("https://example.org/level"), shadowOf(n.contentIntent).getSavedIntent().getData());
        // The app reads Robolectric's clock.
        assertEquals(ShadowSystem.currentTimeMillis() + 2 * 3600 * 1000L,
                PeriodNotificationService.getScheduledRequestTime(service.get()));
        service.destroy();
    }

    @Test
    public void messageWithAnEmptyTitleShowsNothingButKeepsItsDelay() throws Exception {
        // get() without create() gives a service whose life cycle never began, so no poll runs
        // while parseResponse is called.
        PeriodNotificationService service = Robolectric.buildService(PeriodNotificationService.class).get();
        // An i of 0.5 hours gives 0.5 × 3600 × 1000 = 1,800,000 ms, the 30 minutes asserted: the
        // empty t must post nothing, yet the delay still comes back.
        assertEquals(30 * 60 * 1000L, PeriodNotificationService.parseResponse(service, "{\"i\":0.5,\"t\":\"\",\"c\":\"Play it now\"}"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void replyWithAZeroIntervalDoesNotPollAgainAtOnce() throws Exception {
        StandInServer.queueMessage("{\"i\":0}");
        // Only create() is called, because the test expects the first poll to start without a
        // start command.
        ServiceController<PeriodNotificationService> service =
                Robolectric.buildService(PeriodNotificationService.class).create();
        Until.met(() -> StandInServer.polls.size() == 1);
        // The one-second wait leaves time for a repeat poll; the count must still be one
        // afterwards.
        Thread.sleep(1000);
        assertEquals(1, StandInServer.polls.size());
        service.destroy();
    }
}
