package com.opera.common;

/**
 * Wraps I/O failures from AssetLineReader as a AppException.
 */
public final class AssetReadException extends AppException {
    public AssetReadException() {
    }

    public AssetReadException(Throwable throwable) {
        super(throwable);
    }
}
