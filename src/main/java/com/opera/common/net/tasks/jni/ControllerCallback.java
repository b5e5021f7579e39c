/*
 * ControllerTask calls getValue first, then setValue with the same id.
 */
package com.opera.common.net.tasks.jni;

/**
 * Reads and writes the value that the engine keeps for a controller or handle.
 */
public interface ControllerCallback {
    int getValue(long id);

    void setValue(long id, int value);
}
