package com.opera.bream;

import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Base for renderers driven by the view's surface callbacks; paint() consumes dirty and dirtyRect.
 */
public abstract class BreamSurfaceRenderer {
	/**
	 * Starts dirty with a null rect, so the first paint covers the whole surface.
	 */
	protected boolean dirty = true;
	protected Rect dirtyRect = null; // dirty rectangle, lockCanvas(null) means full screen update.
	
	public abstract void initialize() throws RendererException;
	
	/**
	 * render frame. implementation should paint if dirty field is true.
	 */
	public abstract void paint();
	
	/**
	 * @return true if rendering should be skipped.
	 */
	public abstract boolean shouldSkipDraw();
	
	/**
	 * called after the size of the output surface changed.
	 */
	public abstract void onResized();
	
	/**
	 * the view's surface was created.
	 * @param holder new surface.
	 */
	public abstract void onSurfaceCreated(SurfaceHolder holder);
	
	/**
	 * the view's surface changed size.
	 */
	public abstract void onSurfaceChanged(SurfaceHolder holder, int width, int height);
	
	/**
	 * the view's surface is about to be destroyed.
	 */
	public abstract void onSurfaceDestroyed(SurfaceHolder holder);
	
	/**
	 * resize the rendering buffer.
	 */
	public abstract void setViewSize(int width, int height);
	
	/**
	 * mark the whole surface for repaint (dirty = true, dirtyRect = null).
	 */
	public final void reset() {
		this.dirty = true;
		this.dirtyRect = null;
	}
}
