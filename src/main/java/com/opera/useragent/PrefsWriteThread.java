/*
 * A one-shot thread that stores the build fingerprint, the default locale and the user agent given
 * at construction in the activity's private preferences. run commits synchronously, so the write
 * has finished by the time the thread ends.
 */
package com.opera.useragent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.opera.common.AppContext;

import java.util.Locale;

final class PrefsWriteThread extends Thread {
    final UserAgentInit owner;
    final String userAgent;

    PrefsWriteThread(UserAgentInit init, String userAgent) {
        super();
        owner = init;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        SharedPreferences.Editor editor = AppContext.getContext().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("id_pref", Build.FINGERPRINT);
        editor.putString("loc_pref", Locale.getDefault().toString());
        editor.putString("ua_pref", userAgent);
        editor.commit();
    }
}
