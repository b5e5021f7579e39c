/*
 * Contract for a fullscreen plugin host: give it a view, show it, dismiss it.
 */
package com.opera.plugins;

import android.view.View;

/**
 * A fullscreen host for one plugin view.
 */
interface FullscreenView
{
    void setContentView(View view);

    void show();

    void dismiss();
}
