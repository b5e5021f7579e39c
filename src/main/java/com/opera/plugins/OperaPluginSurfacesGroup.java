/*
 * A layout built from XML (through the two-argument constructor) that publishes itself as the
 * static instance. Its constructor adds a hidden 1x1 PluginEditText, installs a new PluginHost
 * with OperaPluginManager, and starts a PluginSurfacesManager on this group. Every new group
 * replaces the static instance.
 */
package com.opera.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layer above the page view that holds the plugin views and video surfaces. It starts the
 * surfaces manager and holds the edit text that takes IME input for a plugin.
 */
public final class OperaPluginSurfacesGroup extends RelativeLayout
{
    /**
     * Set by the constructor, so it stays null until a group is made, and the last group made
     * wins.
     */
    private static OperaPluginSurfacesGroup instance = null;

    private final PluginEditText editText;

    public OperaPluginSurfacesGroup(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        instance = this;
        editText = new PluginEditText(context);
        editText.setVisibility(View.INVISIBLE);
        // The edit text is kept 1x1 and invisible so it takes almost no room in the layout.
        addView(editText, new RelativeLayout.LayoutParams(1, 1));
        OperaPluginManager.setPluginHost(new PluginHost());
        // The manager is not kept here; its constructor is handed this group.
        new PluginSurfacesManager(this);
    }

    public static OperaPluginSurfacesGroup getInstance()
    {
        return instance;
    }

    public final PluginEditText getEditText()
    {
        return editText;
    }

    /** Lays the plugin views out again after a pause. */
    public final void resetSurfaces()
    {
        requestLayout();
        invalidate();
    }
}
