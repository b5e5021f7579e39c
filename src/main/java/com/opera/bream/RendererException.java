/*
 * An AppException that also keeps the EglRenderer passed to it; only code in this package can
 * construct one.
 */
package com.opera.bream;

import com.opera.common.AppException;

public final class RendererException extends AppException {
    final EglRenderer renderer;

    RendererException(EglRenderer renderer, String message) {
        super(message);
        this.renderer = renderer;
    }
}
