/*
 * Paints a surface solid black whenever its size or format changes. The constructor registers the
 * view as its own holder callback, and creation and destruction do nothing.
 */
package com.opera.core.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Displays a pitch-black surface.
 */
final class BlackSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/** The owner of the view. */
	final PreviewSurface owner;

	/**
	 * Constructor.
	 */
	public BlackSurfaceView(PreviewSurface owner, Context context) {
		super(context);
		this.owner = owner;
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		getHolder().addCallback(this);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// lockCanvas can return null when the surface is not ready, so the black fill is skipped
		// for that change.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {}
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {}
}
