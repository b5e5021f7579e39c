/*
 * A runnable that lays the view over the activity's content at full size. HideLoadingTask later
 * removes the same view through its parent.
 */
package com.opera.core;

import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppContext;

/**
 * Lays the loading screen over the main activity while a video is checked.
 */
final class ShowLoadingTask implements Runnable {

    final View view;

    ShowLoadingTask(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // The view must not have a parent yet, so each show needs a matching hide before it runs
        // again.
        AppContext.getActivity().addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
