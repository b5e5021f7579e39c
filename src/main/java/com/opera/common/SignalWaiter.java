/*
 * One-shot latch: after signal, awaitSignal returns at once. Before it, awaitSignal waits up to
 * the timeout, where 0 means no limit, and an interruption ends the wait.
 */
package com.opera.common;

public final class SignalWaiter {
    private boolean signaled = false;

    public final synchronized void signal() {
        signaled = true;
        notify();
    }

    public final synchronized void awaitSignal(int timeoutMillis) {
        if (signaled) return;

        try {
            wait(timeoutMillis);
        } catch (InterruptedException e) {
            return;
        }
    }
}
