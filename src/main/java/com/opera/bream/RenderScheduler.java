/*
 * Holds the single registered renderer and turns any number of requestRender calls, from any
 * thread, into one run() posted on BreamApp's handler. That run paints unless the renderer asks to
 * skip the frame.
 */
package com.opera.bream;

import com.opera.common.AppException;

/**
 * Coalesces render requests from any thread into one paint on the main thread.
 */
public final class RenderScheduler implements Runnable {
	private static RenderScheduler instance = null;

	private BreamSurfaceRenderer renderer = null;
	private boolean posted = false;

	public static synchronized RenderScheduler getInstance() {
		if (instance == null) {
			instance = new RenderScheduler();
		}
		return instance;
	}

	/**
	 * Makes renderer the one that paints for view, initializing it at once.
	 */
	public final void register(OperaSwView view, BreamSurfaceRenderer renderer) throws AppException {
		// initialize runs before the field is set, so when it throws AppException the previous
		// renderer stays registered.
		renderer.initialize();
		this.renderer = renderer;
		requestRender();
	}

	/**
	 * Marks the whole surface dirty and posts one paint, unless one is already waiting.
	 */
	public final void requestRender() {
		BreamSurfaceRenderer r = this.renderer;
		if (r == null) {
			return;
		}
		synchronized (this) {
			// reset runs on every request, even when a paint is already queued, so each request
			// still marks the surface dirty.
			r.reset();
			if (posted) {
				return;
			}
			// With this flag, three requests made before run() give one post and one paint.
			posted = true;
		}
		BreamApp.getInstance().getHandler().post(this);
	}

	@Override
	public final void run() {
		synchronized (this) {
			// The flag is cleared before painting, so a request made during paint() posts a new
			// run instead of being lost.
			posted = false;
		}
		BreamSurfaceRenderer r = this.renderer;
		if (r != null && !r.shouldSkipDraw()) {
			r.paint();
		}
	}
}
