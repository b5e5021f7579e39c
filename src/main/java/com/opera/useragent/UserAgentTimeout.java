/*
 * A Runnable that quits the given looper when run, so Looper.loop returns and the thread it held
 * can finish. Messages still queued are dropped.
 */
package com.opera.useragent;

import android.os.Looper;

/**
 * Ends a UserAgentWorker: quits the looper that keeps its thread alive.
 */
final class UserAgentTimeout implements Runnable {
    final UserAgentWorker owner;
    final Looper looper;

    UserAgentTimeout(UserAgentWorker worker, Looper looper) {
        this.owner = worker;
        this.looper = looper;
    }

    @Override
    public final void run() {
        looper.quit();
    }
}
