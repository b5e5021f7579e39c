package com.opera.core.camera;

/**
 * A executable task that restarts the preview after a capture.
 */
final class CameraCleanupTask implements Runnable {
	/** The owner of the task. */
	final PictureCapture owner;

	/**
	 * Constructor.
	 */
	CameraCleanupTask(PictureCapture owner) {
		this.owner = owner;
	}

	/**
	 * Posted after each finished or failed capture. It restarts the preview, since taking a
	 * picture stops it.
	 */
	@Override
	public final void run() {
		// Update the preview
		AbstractCamera.getInstance().restartPreview();
	}
}
