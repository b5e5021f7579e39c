package com.opera.core.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;

import com.opera.common.AppException;
import com.opera.common.ResultCode;
import com.opera.core.MainHandler;
import com.opera.core.location.CameraBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class for holding and showing a preview window for a camera device.
 */
public final class CameraPreview {
	/** My instance, a singleton. */
	private static CameraPreview instance = null;

	/** Are we waiting to be resumed? */
	private boolean resumePending;

	/** Whether camera capture is paused. */
	private static boolean paused = false;

	/** Is a capture request at hand? */
	boolean capturing;

	/**
	 * Non-null only while a capture is pending; finishCapture clears it.
	 */
	private PictureCapture pictureCapture;

	/** Set of call back IDs. */
	private static Set callbackIds = new HashSet();

	/**
	 * Get an instance of the camera preview for managing.
	 */
	public static CameraPreview getInstance() {
		// Returns null while no camera object exists or when initialize fails. A failed attempt
		// leaves instance null, so the next call tries again.
		if (instance == null) {
			if (AbstractCamera.getInstance() == null) {
				return null;
			}

			instance = new CameraPreview();
			try {
				instance.initialize();
			} catch (AppException e) {
				instance = null;
			}
		}
		return instance;
	}

	/**
	 * Registers a call back ID.
	 */
	public static void addCallback(long id) {
		// Ids are boxed to Long, so a value added here is matched by the same long in hasCallback
		// and removeCallback.
		synchronized (callbackIds) {
			callbackIds.add(id);
		}
	}

	/**
	 * Test if the given id exist in the callbackIds set.
	 */
	public static boolean hasCallback(long id) {
		synchronized (callbackIds) {
			return callbackIds.contains(id);
		}
	}

	/**
	 * Unregisters a call back ID.
	 */
	public static void removeCallback(long id) {
		synchronized (callbackIds) {
			callbackIds.remove(id);
		}
	}

	/**
	 * Pauses camera capture.
	 */
	public static void pause() {
		// While paused, startPreview only records resumePending instead of posting a restart.
		paused = true;

		if (instance != null) {
			// If paused while capturing, cancel the capture
			if (instance.pictureCapture != null) {
				// Cancelling reports ERR to native code at once and clears pictureCapture.
				instance.pictureCapture.cancel();
			}

			AbstractCamera.getInstance().pause();
		}
	}

	/**
	 * Resumes camera capture.
	 */
	public static void resume() {
		paused = false;

		if (instance != null) {
			AbstractCamera.getInstance().restartLater();

			// A preview requested during the pause is started now, and the request is dropped.
			if (instance.resumePending) {
				instance.startPreview();
				instance.resumePending = false;
			}
		}
	}

	/**
	 * Reports the result of a capture back to native code.
	 */
	public final void finishCapture(long id, long timestamp, String filePath, ResultCode code, boolean immediate) {
		// Clean up, if needed
		try {
			File file = new File(filePath);
			if (file.exists()) {
				// prepareFile creates an empty file up front. If nothing was written, it stays
				// zero length and is removed here.
				if (file.length() == 0) {
					file.delete();
				}
			}
		} catch (SecurityException e) {
		}

		pictureCapture = null;
		// capturing stays true until native code has the result. When the delayed post cannot be
		// queued, the result is delivered here instead.
		if (immediate || !MainHandler.getInstance().postDelayed(new CaptureCallbackTask(this, id, timestamp, filePath, code), 100)) {
			CameraBridge.a(id, timestamp, filePath, code.getCode());
			capturing = false;
		}
	}

	/**
	 * Takes a picture from the current camera.
	 */
	public final synchronized ResultCode takePicture(String filePath, long id, long timestamp, int width, int height) {
		// Only one capture runs at a time. A second request fails until the result of the first
		// has been reported.
		if (capturing) {
			return ResultCode.ERR_NOT_AVAILABLE;
		}

		if (filePath == null || filePath.equals("")) {
			Date date = new Date();
			// The default name is the formatted current time plus the millisecond remainder, 0 to
			// 999, without zero padding.
			filePath = DateFormat.format("yyyyMMdd_hhmmss_", date) + String.valueOf(date.getTime() % 1000) + ".jpg";
		}
		String absolutePath = resolvePath("/DCIM/Camera/", filePath);
		// Reserves two bytes per pixel. The cast keeps the product in long, e.g. 640 by 480 needs
		// 614400 bytes.
		ResultCode rc = CameraPreview.prepareFile(absolutePath, ((long)width) * height * 2);
		if (!rc.isError()) {
			// Check if the camera actually exists
			Camera camera = AbstractCamera.getInstance().acquireCamera();
			if (camera == null) {
				rc = ResultCode.ERR;
			} else {
				pictureCapture = new PictureCapture(id, timestamp, absolutePath);

				capturing = true;

				// Set the new size; the next preview frame triggers the capture
				AbstractCamera.getInstance().setSize(width, height);
				// The one-shot callback is registered before startPreview, so the first frame
				// after the start reaches it.
				camera.setOneShotPreviewCallback(pictureCapture);
				camera.startPreview();
				rc = ResultCode.OK;
			}
		}

		return rc;
	}

	/**
	 * Prepares a file to be used for camera output.
	 */
	private static ResultCode prepareFile(String filePath, long availableSpace) {
		File file = new File(filePath);
		try {
			File parent = file.getParentFile();
			parent.mkdirs();
			StatFs filesystemStat = new StatFs(parent.getCanonicalPath());
			long availableBlocks = filesystemStat.getAvailableBlocks();
			long blockSize = filesystemStat.getBlockSize();
			// Fails when free space, available blocks times block size, is below the requested
			// byte count.
			if (availableBlocks * blockSize < availableSpace) {
				return ResultCode.ERR;
			}
		} catch (SecurityException e) {
			return ResultCode.ERR;
		} catch (IOException e) {
			// Just ignore this
		}

		// An existing file yields ERR_FILE_EXISTS and is never overwritten.
		if (!file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(filePath, false);
				fos.close();
			} catch (FileNotFoundException e) {
				return ResultCode.ERR_FILE_NOT_FOUND;
			} catch (IOException e) {
				return ResultCode.ERR;
			}
		} else {
			return ResultCode.ERR_FILE_EXISTS;
		}

		return ResultCode.OK;
	}

	/**
	 * Get a integer array from a resolution list.
	 */
	private static int[] toSizeArray(List sizes) {
		// Output is flat width, height pairs in list order, e.g. 640x480 and 1280x720 become {640,
		// 480, 1280, 720}.
		int[] sizeArray = new int[sizes.size() * 2];
		int i = 0;
		for (Iterator iter = sizes.iterator(); iter.hasNext(); ) {
			Camera.Size size = ((Camera.Size) iter.next());
			sizeArray[i++] = size.width;
			sizeArray[i++] = size.height;
		}
		return sizeArray;
	}

	/**
	 * Returns the last frame from the camera.
	 */
	public static byte[] getLastFrame() {
		return AbstractCamera.getInstance().getFrameData();
	}

	/**
	 * Returns the dimensions of the camera preview.
	 *
	 * @return An integer array of dimensions (width, height).
	 */
	public static int[] getPreviewSize() {
		int[] dims = new int[2];
		Camera.Size size = AbstractCamera.getInstance().getCurrentPreviewSize();
		if (size != null) {
			dims[0] = size.width;
			dims[1] = size.height;
		}
		// Stays {0, 0} when there is no current preview size.
		return dims;
	}

	/**
	 * Initializes the preview by finding the supported resolution for the existing camera.
	 */
	private synchronized void initialize() throws AppException {
		// The camera is held only while the size lists are read, and it is released at the end.
		Camera camera = AbstractCamera.getInstance().acquireCamera();
		if (camera == null) {
			throw new AppException("Camera preview: Could not initialize camera manager");
		}

		// Get the size list from Camera
		SizeComparator comparator = new SizeComparator(this);
		List pictureSizes = AbstractCamera.getInstance().getPictureSizes();
		// Sizes reach CameraBridge in ascending pixel area. A null or empty list skips the bridge
		// call.
		if (pictureSizes != null && !pictureSizes.isEmpty()) {
			// Sort the list
			Collections.sort(pictureSizes, comparator);
			CameraBridge.a(toSizeArray(pictureSizes));
		}

		List previewSizes = AbstractCamera.getInstance().getPreviewSizes();
		if (previewSizes != null && !previewSizes.isEmpty()) {
			// Sort the list
			Collections.sort(previewSizes, comparator);
			CameraBridge.b(toSizeArray(previewSizes));
		}

		AbstractCamera.getInstance().releaseCamera();
	}

	/**
	 * Return the camera count.
	 */
	public static int getCameraCount() {
		return AbstractCamera.getInstance().getCameraOrientation();
	}

	/**
	 * Invokes callbacks for new preview frames.
	 */
	public static void notifyCallbacks() {
		try {
			synchronized (callbackIds) {
				// The lock is held across the native calls, so ids cannot be added or removed
				// mid-iteration. An IllegalStateException skips the remaining ids.
				for (Iterator i = callbackIds.iterator(); i.hasNext(); ) {
					CameraBridge.a(((Long) i.next()).longValue());
				}
			}
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Prefixes a relative file name with the external storage directory and the given path.
	 */
	private static String resolvePath(String path, String filePath) {
		File file = new File(filePath);
		// Absolute paths pass through unchanged. "a.jpg" becomes the external storage directory
		// followed by "/DCIM/Camera/a.jpg".
		if (!file.isAbsolute()) {
			try {
				filePath = String.format("%s%s%s", Environment.getExternalStorageDirectory().toString(), path, filePath);
			} catch (Exception e) {
				// Fall back to "/sdcard" if the external storage directory cannot be read
				filePath = String.format("/sdcard%s%s", path, filePath);
			}
		}

		return filePath;
	}

	/**
	 * Starts displaying a preview window with a packed-in camera implementation.
	 *
	 * @return OK, or ERR_NOT_AVAILABLE while a capture is in progress.
	 */
	public final synchronized ResultCode startPreview() {
		if (capturing) {
			return ResultCode.ERR_NOT_AVAILABLE;
		}

		// While paused, the preview is not started here; resume() starts it later.
		if (paused) {
			resumePending = true;
		} else {
			MainHandler.getInstance().post(new PreviewRestartTask(this));
		}
		return ResultCode.OK;
	}

	/**
	 * Stops the current preview window.
	 */
	public final synchronized void stopPreview() {
		// Cancelling reports ERR for a pending capture before the preview is stopped.
		if (pictureCapture != null) {
			pictureCapture.cancel();
		}

		try {
			AbstractCamera.getInstance().stopPreview();
		} catch (IllegalStateException e) {
		}
	}
}
