/*
 * Starts a background thread that saves the user agent to preferences; from SDK 14 the calling
 * thread fetches the agent string first, and below that the worker thread fetches it itself.
 */
package com.opera.useragent;

import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;

@SuppressWarnings("javadoc") public final class UserAgentInit {

    public final void startUserAgentThread() {
        if (AndroidVersion.sdkVersion >= 14) {
            String userAgent = AppContext.getUserAgentString();
            final PrefsWriteThread prefsWriteThread = new PrefsWriteThread(this, userAgent);
            prefsWriteThread.start();
        } else {
            new UserAgentWorker(this).start();
        }
    }

}
