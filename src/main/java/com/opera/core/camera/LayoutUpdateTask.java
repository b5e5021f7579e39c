package com.opera.core.camera;

import android.widget.RelativeLayout;

/**
 * A executable task that update relative layout params.
 */
final class LayoutUpdateTask implements Runnable {
	/** The owner of the task. */
	final PreviewSurface surface;

	/** Layout params. */
	final RelativeLayout.LayoutParams params;

	/**
	 * Constructor.
	 */
	LayoutUpdateTask(PreviewSurface surface, RelativeLayout.LayoutParams params) {
		this.surface = surface;
		this.params = params;
	}

	@Override
	public final void run() {
		// Runs on the view's thread. The resulting surfaceChanged signals the setSize call waiting
		// on another thread.
		surface.setLayoutParams(params);
	}
}
