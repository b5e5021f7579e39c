package com.opera.core.camera;

/**
 * A executable task that restart the preview.
 */
final class PreviewRestartTask implements Runnable {
	/** The owner of the task. */
	final CameraPreview owner;

	/**
	 * Constructor.
	 */
	PreviewRestartTask(CameraPreview owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the main handler thread, posted by CameraPreview.startPreview.
		AbstractCamera.getInstance().startPreview();
	}
}
