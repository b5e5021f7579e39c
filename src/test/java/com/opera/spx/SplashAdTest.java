/*
 * Checks the ad shown after the splash screen: the request sent to the ad server, the page loaded
 * into the ad's WebView, and the close button, which removes the ad and resumes the page. It also
 * checks that the ad is dropped when the server can't be reached and that readiness after a failed
 * fetch is reported on the main thread. StandInServer is started and cleared before each test and
 * stopped after it. Until.met waits for the loading and showing, which happen asynchronously.
 */
package com.opera.spx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.opera.common.AppContext;
import com.opera.spx.ads.AdListener;
import com.opera.spx.ads.AdView;
import com.opera.stubs.Engine;
import com.opera.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash ad from the ad server, shown after the splash over the page view. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        Engine.clear();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void adIsShownAfterTheSplashAndItsCloseButtonResumesThePage() throws Exception {
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        AdView ad = activity.mAdView;
        // The ad is fetched and shown asynchronously, so the test waits until it is visible.
        Until.met(() -> ad.getVisibility() == View.VISIBLE);

        // The first request's body is JSON, and its field a holds the app's package name.
        JSONObject sent = new JSONObject(StandInServer.adRequests.get(0));
        assertEquals(activity.getPackageName(), sent.getString("a"));
        // Child 0 is the WebView holding the ad page, which carries the device model.
        String page = shadowOf((WebView) ad.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(Build.MODEL));
        assertEquals(View.GONE, activity.findViewById(AppContext.getResourceId("id", "splash_view")).getVisibility());
        // Counts the resume calls so far, so closing must add exactly one.
        int resumes = Engine.callsTo("AppBridge.b()").size();

        // Child 1 is the close button; clicking it removes the ad from its parent.
        ad.getChildAt(1).performClick();
        Until.met(() -> ad.getParent() == null);
        assertFalse(activity.isAdShowing());
        assertEquals(resumes + 1, Engine.callsTo("AppBridge.b()").size());
    }

    @Test
    public void adIsDroppedWhenTheServerIsDown() throws Exception {
        // Stopping the server first makes the ad request fail, so the ad never stays attached and
        // the splash is still hidden.
        StandInServer.stop();
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        Until.met(() -> activity.mAdView.getParent() == null);
        assertFalse(activity.isAdShowing());
        assertEquals(View.GONE, activity.findViewById(AppContext.getResourceId("id", "splash_view")).getVisibility());
        assertNull(activity.mAdView.getParent());
    }

    @Test
    public void failedFetchReportsReadyOnTheUiThread() throws Exception {
        StandInServer.stop();
        AdView ad = new AdView(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the anonymous listener record the thread it was called on.
        Thread[] ready = new Thread[1];
        ad.setListener(new AdListener() {
            public void onAdReady() {
                ready[0] = Thread.currentThread();
            }
            public void onAdClicked(String url) {
            }
            public void onAdClosed() {
            }
        });
        // Requests the show and then starts the load with the server down. onAdReady must still
        // arrive, and on the main looper's thread.
        ad.requestShow();
        ad.load();
        Until.met(() -> ready[0] != null);
        assertSame(Looper.getMainLooper().getThread(), ready[0]);
    }
}
