/*
 * The thread used below SDK 14: it prepares its own Looper, fetches the user agent on that thread,
 * writes it with the build fingerprint and locale to the activity's private preferences, and then
 * runs the Looper.
 */
package com.opera.useragent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.opera.common.AppContext;

import java.util.Locale;

final class UserAgentWorker extends Thread {
    final UserAgentInit owner;

    UserAgentWorker(UserAgentInit init) {
        super();
        owner = init;
    }

    @Override
    public final void run() {
        // Prepared first so that getUserAgentString, called next, runs on a thread that already
        // has a Looper.
        Looper.prepare();
        String userAgent = AppContext.getUserAgentString();
        SharedPreferences.Editor editor = AppContext.getContext().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("id_pref", Build.FINGERPRINT);
        editor.putString("loc_pref", Locale.getDefault().toString());
        editor.putString("ua_pref", userAgent);
        editor.commit();
        Looper looper = Looper.myLooper();
        // This thread's own Looper is handed to a UserAgentTimeout posted 1000 ms later; loop()
        // below blocks the thread until that Looper is quit.
        AppContext.postDelayed(new UserAgentTimeout(this, looper), 1000L);
        Looper.loop();
    }
}
