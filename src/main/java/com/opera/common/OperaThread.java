/*
 * Base class for named worker threads. run registers the name with an optional ThreadRegistry,
 * runs the subclass's doWork, and unregisters in finally. The stop, suspend and resume methods set
 * volatile flags under the object lock. waitWhileSuspended blocks while the thread is suspended
 * and not stopped, and returns whether it blocked.
 */
package com.opera.common;

public abstract class OperaThread extends Thread {
    protected OperaThread(String name, ThreadRegistry registry) {
        this.stopRequested = false;
        this.suspended = false;
        this.registry = registry;
        this.threadName = name;
    }

    @Override
    public void run() {
        // An AppException from registration skips doWork without trace, yet finishThread still
        // calls unregisterThread.
        try {
            initThread();
            doWork();
        } catch (AppException ex) {
        } finally {
            finishThread();
        }
    }

    protected void initThread() throws AppException {
        if (registry != null) {
            registry.registerThread(threadName);
        }
    }

    protected void finishThread() {
        if (registry != null) {
            registry.unregisterThread();
        }
    }

    public synchronized void stopThread() {
        stopRequested = true;
        notifyAll();
    }

    /**
     * This does not notify, so suspension takes hold at the next waitWhileSuspended call.
     */
    public synchronized void suspendThread() {
        suspended = true;
    }

    public synchronized void resumeThread() {
        suspended = false;
        notifyAll();
    }

    protected final synchronized boolean waitWhileSuspended() {
        boolean wasSuspended = false;
        while (suspended && !stopRequested) {
            wasSuspended = true;
            try {
                // Interrupts are ignored and the flags are rechecked, so only the notifyAll in
                // resumeThread or stopThread ends the wait.
                wait();
            } catch (InterruptedException e) {
            }
        }
        return wasSuspended;
    }

    protected abstract void doWork();

    protected ThreadRegistry registry;
    protected volatile boolean stopRequested;
    protected volatile boolean suspended;
    protected String threadName;
}
