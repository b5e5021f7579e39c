package com.opera.bream;

import com.opera.common.FontLoadException;

/**
 * Carries the renderer that raised it.
 */
public final class RendererException extends FontLoadException {
    final EglRenderer renderer;

    RendererException(EglRenderer renderer, String message) {
        super(message);
        this.renderer = renderer;
    }
}
