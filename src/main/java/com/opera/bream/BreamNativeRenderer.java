/*
 * Renders frames through the native renderer, either straight into the view's surface or into a
 * locked bitmap that is then copied onto the surface canvas. The surface callbacks only record the
 * holder, its validity and its size, and setViewSize records a new view size and requests a
 * render. paint consumes those records: it resizes the bitmap, waits while native input is not
 * ready, draws, then gives the plugin manager the native plugin window position and touch region.
 * initialize has to run before paint, since paint uses the plugin manager and Paint object that
 * initialize creates.
 */
package com.opera.bream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;

import com.opera.BaseOpera;
import com.opera.bream.jni.NativeInput2;
import com.opera.bream.jni.NativeRenderer;
import com.opera.common.AppContext;
import com.opera.plugins.GogiWindowPosition;
import com.opera.plugins.OperaPluginManager;

public final class BreamNativeRenderer extends BreamSurfaceRenderer {
	/**
	 * Only read here; the native surface path is taken only when this and nativeSurfaceAvailable
	 * are both true, otherwise frames go through the bitmap.
	 */
	private static boolean nativeSurfaceLockEnabled = true;
	
	private boolean nativeSurfaceAvailable = false;
	private OperaPluginManager pluginManager = null;
	private Paint paint = null;
	
	public final Object surfaceLock = new Object();
	private SurfaceHolder surfaceHolder = null;
	private boolean surfaceValid = false;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	
	private boolean sizeChanged = false;
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * Handle returned by lockBitmapPixels for the current bitmap; 0 when there is no bitmap, which
	 * makes paint skip the bitmap path.
	 */
	public int nativeBitmapHandle = 0;
	public Bitmap bitmap = null;
	private boolean recreateBitmap = false;
	
	/**
	 * Set once by the probe in initialize and passed to paintToSurface on each native surface
	 * paint.
	 */
	private boolean needsChannelSwap = false;
	
	@Override
	public final void initialize() {
		boolean supports32Bit = NativeRenderer.is32BitEnabled();
		// RGB_565 is used when native rendering is not 32-bit; OperaSwView picks its surface
		// format from the same flag, so bitmap and surface match.
		bitmapConfig = supports32Bit ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		
		nativeSurfaceAvailable = NativeRenderer.isNativeSurfaceAvailable();
		
		pluginManager = OperaPluginManager.getInstance(null);
		paint = new Paint();
		// SRC copies bitmap pixels, alpha included, over the surface instead of blending them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		// probe the channel order the native code writes into a bitmap
			{
				boolean swap = false;
				// A 1x1 ARGB bitmap receives the native test pattern; if the bitmap is missing or
				// the lock fails (handle 0), swap stays false.
				Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				if (bm != null) {
					int handle = NativeRenderer.lockBitmapPixels(bm);
					if( handle != 0) {
						NativeRenderer.drawTestPattern(handle);
						NativeRenderer.unlockBitmapPixels(bm);

						int p = bm.getPixel(0, 0); // if rgba reads as bgra, we need to swap the read value.
						if( Color.blue(p) == 255 && Color.red(p) == 0 )
							swap = true;
					}
				}
				needsChannelSwap = swap;
			}
		
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		this.surfaceValid = true;
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
		this.surfaceHolder = holder;
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		this.surfaceValid = false;
	}
	
	
	@Override
	public final void setViewSize(int width, int height) {
		if (this.viewWidth != width || this.viewHeight != height) {
			this.sizeChanged = true;
			this.viewWidth = width;
			this.viewHeight = height;
			RenderScheduler.getInstance().requestRender();
		}
	}
	
	@Override
	public final void paint() {
		// Returning here leaves dirty set, so the pending frame is drawn on a later paint once the
		// screen is on.
		if (((BaseOpera)AppContext.getActivity()).isScreenStateOff()) // only render when screen is on.
			return;

		// The flags are copied to locals and cleared before drawing, so each request is consumed
		// by one paint and a setViewSize arriving later marks a new change.
		final boolean needsRepaint = this.dirty;
		Rect dirty = this.dirtyRect;
		final boolean sizeChanged = this.sizeChanged;
		final int viewWidth = this.viewWidth;
		final int viewHeight = this.viewHeight;
		
		this.dirty = false;
		this.sizeChanged = false;
		if (sizeChanged) {
			if (this.recreateBitmap) {
				this.recreateBitmap = false; // retry
				recreateBitmap(viewWidth, viewHeight);
			} else if (recreateBitmap(viewWidth, viewHeight)) {
				NativeRenderer.setBitmapSize(viewWidth, viewHeight);
			}
		}

		// A frame skipped while input is not ready stays marked, so the next paint draws it.
		if (!NativeInput2.isReady()) {
			this.dirty |= needsRepaint;
			return;
		}
		
		if (needsRepaint) {
			boolean pluginRendering = this.pluginManager.hasRegisteredPlugins();
			boolean surfaceAttached = false;
			NativeRenderer.setPluginRendering(pluginRendering);
			
			// Native surface path: the native side draws into the surface itself, and
			// surfaceAttached only mirrors whether the surface was valid.
			if (nativeSurfaceLockEnabled && nativeSurfaceAvailable) {
				SurfaceHolder holder = this.surfaceHolder;
				if (surfaceValid) {
					NativeRenderer.paintToSurface(holder.getSurface(), 0, needsChannelSwap);
				}
				surfaceAttached = surfaceValid;
			} else if (surfaceValid && surfaceWidth != 0 && surfaceHeight != 0 && surfaceHolder != null) {
				if (bitmap != null && nativeBitmapHandle != 0) {
					// A 0 result means the native paint failed, and nothing is copied to the
					// surface.
					if (NativeRenderer.paint(nativeBitmapHandle) == 0) {
						String.format("[tid=%d] BreamNative.paint FAILED", Thread.currentThread().getId());
					} else {
						// A null dirty rectangle locks the whole surface.
						Canvas c = surfaceHolder.lockCanvas(dirty);
						if (c == null) {
							String.format("[tid=%d] lockCanvas FAILED", Thread.currentThread().getId());
						} else {
							
							if (dirty == null) {
								// no dirty rectangle means a full-screen redraw
								dirty = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
							}

							// the bitmap may be larger than the surface,
							// so only draw the part that fits.
							dirty.intersect(0, 0, surfaceWidth, surfaceHeight);
							
							// Source and destination are the same rectangle because bitmap and
							// surface share their origin; 16-bit bitmaps use the default paint,
							// having no alpha to keep.
							c.drawBitmap(bitmap, dirty, dirty,
									(bitmapConfig == Bitmap.Config.RGB_565 ? null : this.paint)); // paint is null if 16bit
							surfaceHolder.unlockCanvasAndPost(c);
							
							surfaceAttached = true;
						}
					}
				}
			}
			
			// Plugin placement is only pushed after this paint put a frame on the surface; when
			// getPluginWindowPosition returns false, null is passed instead of a position.
			if (pluginRendering && surfaceAttached) {
				GogiWindowPosition position = new GogiWindowPosition();
				pluginManager.applyWindowPosition(NativeRenderer.getPluginWindowPosition(position) ? position : null);
				
				Region touchRegion = new Region();
				NativeRenderer.getPluginRegion(touchRegion);
				pluginManager.setTouchRegion(touchRegion);
			}
		}
	}

	/**
	 * Returns false only when createBitmap yields null, leaving bitmap null and nativeBitmapHandle
	 * 0. Example: going from 480x800 to 800x480 unlocks the old bitmap's pixels, creates an
	 * 800x480 bitmap in bitmapConfig and locks it.
	 */
	private boolean recreateBitmap(int newWidth, int newHeight) {
		// no bitmap needed with a native surface, and no new one if it's the right size
		if ((nativeSurfaceLockEnabled && nativeSurfaceAvailable) || 
			(bitmap != null && bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight)) {
			return true;
		}

		if (bitmap != null) {
			NativeRenderer.unlockBitmapPixels(bitmap);
		}
		
		bitmap = Bitmap.createBitmap(newWidth, newHeight, bitmapConfig);
		
		if (bitmap == null) {
			nativeBitmapHandle = 0;
		} else {
			nativeBitmapHandle = NativeRenderer.lockBitmapPixels(bitmap);
			return true;
		}
		
		return false;
	}

	@Override
	public final boolean shouldSkipDraw() {
		// This renderer never asks its caller to skip drawing.
		return false;
	}
	
	@Override
	public final void onResized() {
		// no-op
	}
}
