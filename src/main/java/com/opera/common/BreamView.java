/*
 * Declares what a page view must offer the plugin manager and the engine glue: plugin setup,
 * adding, updating (with a texture id) and removing plugin elements, repaint requests, and the
 * sizes of the view and the screen.
 */
package com.opera.common;

/**
 * The page view as the plugin manager and the engine's glue see it: its size, repaints and the
 * plugin surfaces or textures it shows.
 */
public interface BreamView {
	void initPlugins();

	boolean addPlugin(Object element);

	void removePlugin(Object element);

	void updatePlugin(Object element, int texture);

	void requestRepaint();

	int getViewWidth();

	int getViewHeight();

	int getScreenWidth();

	int getScreenHeight();
}
