/*
 * A task that holds one id and its callback, and when run feeds the callback's current value for
 * that id straight back to setValue.
 */
package com.opera.common.net.tasks.jni;

import com.opera.common.Task;

/**
 * Runs off the engine's thread: reads the value the engine keeps for the id and writes it back,
 * so that the engine's update for that id runs on this worker.
 */
public final class ControllerTask extends Task {
    private final long id;
    private final ControllerCallback callback;

    public ControllerTask(long id, ControllerCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        // getValue must run first, because its result is written back unchanged.
        callback.setValue(id, callback.getValue(id));
    }
}
