/*
 * An app exception that also carries an integer code. For code 3 and message x, getErrorMessage
 * returns Native Error (3) x.
 */
package com.opera.common;

public final class NativeError extends AppException {
    private int errorCode = 0;

    public NativeError(String message, int code) {
        super(message);
        errorCode = code;
    }

    @Override
    public final String getErrorMessage() {
        return "Native Error (" + errorCode + ") " + getMessage();
    }
}
