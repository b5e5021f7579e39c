/*
 * A one-method callback, and what forward does is left to the implementer.
 */
package com.opera.core;

/**
 * Receives Bootstrap.forward() once the engine is up.
 */
public interface Forwarder {
    void forward();
}
