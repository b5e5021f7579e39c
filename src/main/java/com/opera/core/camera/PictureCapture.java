package com.opera.core.camera;

import android.hardware.Camera;

import com.opera.common.ResultCode;
import com.opera.core.MainHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture on the next camera preview frame and saves it to a file.
 */
final class PictureCapture implements Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback {
	/** Capture ID. */
	private long requestId;

	/** Time stamp. */
	private long requestTime;

	/** File path of the captured picture. */
	private String filePath;

	/** Whether we are done. */
	private boolean finished;

	/**
	 * Constructor.
	 */
	public PictureCapture(long requestId, long requestTime, String filePath) {
		this.requestId = requestId;
		this.requestTime = requestTime;
		this.filePath = filePath;
		finished = false;
	}

	/**
	 * Cancels the capture.
	 */
	public final void cancel() {
		finished = true;
		CameraPreview.getInstance().finishCapture(requestId, requestTime, filePath, ResultCode.ERR, true);
	}

	/**
	 * Handles camera events.
	 */
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		// cancel sets finished. A picture arriving after a cancel is dropped, since its result was
		// already reported.
		if (!finished) {
			if (data != null) {
				ResultCode res = ResultCode.OK;
				try {
					FileOutputStream fos = new FileOutputStream(filePath);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					res = ResultCode.ERR_FILE_NOT_FOUND;
				} catch (IOException | OutOfMemoryError e) {
					res = ResultCode.ERR;
				}

				// Not immediate, so the result reaches native code after the 100 ms delay in
				// finishCapture.
				CameraPreview.getInstance().finishCapture(requestId, requestTime, filePath, res, false);
			} else {
				CameraPreview.getInstance().finishCapture(requestId, requestTime, filePath, ResultCode.ERR, false);
			}

			AbstractCamera.getInstance().scheduleRelease();
			scheduleCleanup();
		}
	}

	@Override
	public final void onError(int error, Camera camera) {
		if (!finished) {
			// Reported at once, unlike a taken picture.
			CameraPreview.getInstance().finishCapture(requestId, requestTime, filePath, ResultCode.ERR, true);
			AbstractCamera.getInstance().scheduleRelease();
			scheduleCleanup();
		}
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		// Take the first frame and give it to the capture callback
		if (!finished) {
			// This object is the JPEG callback, so the picture arrives in onPictureTaken, which
			// writes it to filePath.
			camera.takePicture(null, null, this);
		}
	}

	private void scheduleCleanup() {
		MainHandler.getInstance().post(new CameraCleanupTask(this));
	}
}
