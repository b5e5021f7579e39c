package com.opera.core.camera;

import com.opera.common.ResultCode;
import com.opera.core.location.CameraBridge;

/**
 * A executable task that call back to the capture callback.
 */
final class CaptureCallbackTask implements Runnable {
	/** The owner of the task. */
	final CameraPreview owner;

	/** The capture request ID. */
	final long requestId;

	/** The client timestamp. */
	final long requestTime;

	/** The file path. */
	final String filePath;

	/** The result of the capture. */
	final ResultCode status;

	/**
	 * Constructor.
	 */
	CaptureCallbackTask(CameraPreview owner, long requestId, long requestTime, String filePath, ResultCode status) {
		this.owner = owner;
		this.requestId = requestId;
		this.requestTime = requestTime;
		this.filePath = filePath;
		this.status = status;
	}

	@Override
	public final void run() {
		// finishCapture posts this task 100 ms after a capture. capturing is cleared only after
		// the result is sent, so takePicture keeps refusing until then.
		CameraBridge.a(requestId, requestTime, filePath, status.getCode());
		owner.capturing = false;
	}
}
