/*
 * A runnable that detaches the given view from whichever parent holds it.
 */
package com.opera.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * Takes the loading screen that ShowLoadingTask laid over the main activity away again.
 */
final class HideLoadingTask implements Runnable {

    final View view;

    HideLoadingTask(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // A view that is already removed has no parent, so a second run does nothing.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
