/*
 * Sends the store's install-referrer broadcast to the app's own package and checks that the
 * receiver stores the referrer extra in the analytics preferences.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's install-referrer broadcast reaches the manifest's receiver and is kept. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void referrerBroadcastIsHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
        // Broadcasts are delivered on the main looper, so it has to run before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=store",
                app.getSharedPreferences("analytics", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
