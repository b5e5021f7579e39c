package com.opera.bream;

/**
 * One run of the engine's page session; BreamApp holds the current one.
 */
public final class BreamSession {
}
