package com.opera.common;

/**
 * Wraps I/O failures from AssetLineReader as a FontLoadException.
 */
public final class AssetReadException extends FontLoadException {
    public AssetReadException() {
    }

    public AssetReadException(Throwable throwable) {
        super(throwable);
    }
}
