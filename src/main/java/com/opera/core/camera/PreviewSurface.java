package com.opera.core.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.opera.common.AppContext;
import com.opera.common.SignalWaiter;

/**
 * Manages the camera preview surface.
 */
public final class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback, PreviewSizeListener{

	/** The singleton instance. */
	private static PreviewSurface instance;

	/** Signalled when the surface has changed after a resize. */
	private SignalWaiter waitTimer = null;

	/** Whether the surfaces have been added to a view group. */
	private boolean attached = false;

	/** Whether the size has been set. */
	private boolean sizeSet = false;

	/** Packed-in implementation buddy. The camera is rendered here. */
	private SurfaceView packedInSurface;

	/**
	 * Creates the preview surface.
	 */
	private PreviewSurface(Context context) {
		super(context);
		packedInSurface = new BlackSurfaceView(this, context);
		getHolder().addCallback(this);
		// Push buffers are the surface type this camera preview API writes into. surfaceCreated
		// hands this surface to the camera as preview target.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Returns an instance of the PreviewSurface singleton.
	 */
	public static PreviewSurface getInstance(Context context) {
		if (instance == null) {
			instance = new PreviewSurface(context);
		}

		return instance;
	}

	/**
	 * Returns an instance of the PreviewSurface singleton.
	 */
	public static PreviewSurface getInstance() {
		if (instance == null) {
			getInstance(AppContext.getContext());
		}

		return instance;
	}

	/**
	 * Sets the size of the surface.
	 */
	@Override
	public final void setSize(int width, int height) {
		// Only the first call has effect; later sizes are ignored. Values of zero or below become
		// 1.
		if (!sizeSet) {
			if (width <= 0) {
				width = 1;
			}

			if (height <= 0) {
				height = 1;
			}

			// Create a wait timer and wait for the surface to be changed
			waitTimer = new SignalWaiter();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			// Negative margins push all but one pixel past the top left, e.g. width 640 gives a
			// left margin of -639.
			lp.setMargins(1 - width, 1 - height, 1, 1);
			// waitTimer is set before the post so surfaceChanged can signal it. The caller waits
			// up to 5000 for that signal, because views are changed only on the main thread.
			if (!AppContext.isOnMainThread()) {
				// Force update the view's layout on main thread
				getHandler().post(new LayoutUpdateTask(this, lp));
				waitTimer.awaitSignal(5000);
			} else {
				setLayoutParams(lp);
			}
			waitTimer = null;
			sizeSet = true;
		}
	}

	/**
	 * Shows the preview surface on a view. The preview should be hidden until setSize() has been called.
	 */
	public final void attachToGroup(ViewGroup group) {
		if (!attached) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
			lp.setMargins(0, 0, 1, 1);

			// Before layout the size is 0, so at least 1 by 1 is used.
			int w = Math.max(1, packedInSurface.getWidth());
			int h = Math.max(1, packedInSurface.getHeight());
			RelativeLayout.LayoutParams plp =
					new RelativeLayout.LayoutParams(w, h);
			group.addView(packedInSurface, plp);

			// This view is added after packedInSurface, so it comes later in the group's child
			// order.
			group.addView(this, lp);

			attached = true;
		}
	}

	/**
	 * Handles a change in the surface (such as a resume operation) by updating the implementation preview as well.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keeps packedInSurface the same size as this surface, then wakes a setSize caller waiting
		// off the main thread.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		packedInSurface.setLayoutParams(layoutParams);
		if (waitTimer != null) {
			waitTimer.signal();
		}
	}

	/**
	 * Handles surface creation by setting it as the preview target.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (AbstractCamera.getInstance() != null) {
			AbstractCamera.getInstance().setPreviewTarget(this);
		}
	}

	/**
	 * Handles surface destruction by clearing the preview target.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (AbstractCamera.getInstance() != null) {
			AbstractCamera.getInstance().setPreviewTarget(null);
		}
	}
}
