/*
 * Timer task that releases its owner's camera device when it runs; scheduleRelease queues it 100
 * ms after the last user leaves.
 */
package com.opera.core.camera;

import java.util.TimerTask;

final class ReleaseTask extends TimerTask {

    private AbstractCamera owner;

    public ReleaseTask(final AbstractCamera owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.releaseCamera();
    }
}
