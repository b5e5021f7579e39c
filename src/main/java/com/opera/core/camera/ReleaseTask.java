package com.opera.core.camera;

import java.util.TimerTask;

/**
 * Timer task that closes the owner's camera when it fires.
 */
final class ReleaseTask extends TimerTask {

    private AbstractCamera owner;

    public ReleaseTask(final AbstractCamera o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        owner.releaseCamera();
    }
}
