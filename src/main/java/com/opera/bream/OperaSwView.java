/*
 * Hosts the renderer in a SurfaceView and passes each surface lifecycle event to both the renderer
 * and NativeRenderer, requesting a repaint on creation and change. The renderer is created in the
 * constructor, but rendering and input only start on the first onSizeChanged, which registers the
 * view with RenderScheduler and takes the shared InputEventHandler. Until then touch, generic
 * motion, trackball and key-down events are reported as handled without effect. Each size change
 * is stored in an InputOffsetTracker and passed to the renderer, and the view size getters read
 * the same tracker.
 */
package com.opera.bream;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.opera.bream.jni.NativeRenderer;
import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;
import com.opera.common.BreamView;
import com.opera.common.ChoiceDialog;
import com.opera.common.NativeInput;
import com.opera.common.AppException;
import com.opera.common.InputOffsetTracker;
import com.opera.common.SurfaceOverlayHelper;

public class OperaSwView extends SurfaceView implements SurfaceHolder.Callback, BreamView {

	/**
	 * Set once by createRenderer during construction and used by every surface callback.
	 */
	protected BreamSurfaceRenderer renderer;
	/**
	 * Null until the first onSizeChanged; every input callback checks it before use.
	 */
	private InputEventHandler inputHandler = null;
	private boolean initialized = false;
	private SurfaceHolder holder = null;
	private InputOffsetTracker viewSize = new InputOffsetTracker();
	
	public OperaSwView(Context context) {
		super(context);
		initView();
	}

	public OperaSwView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		this.holder = this.getHolder();
		holder.addCallback(this);
		AppContext.registerView(this);

		boolean supports32Bit = NativeRenderer.is32BitEnabled();
		// The pixel format follows the same flag BreamNativeRenderer uses for its bitmap config,
		// so a 16-bit bitmap is drawn onto a 16-bit surface.
		holder.setFormat( supports32Bit ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565 );

		if (AndroidVersion.isAtLeast(5)) {
			SurfaceOverlayHelper.setOverlay(this, true);
		}

		// The view itself draws nothing; frames reach the surface only through the renderer.
		this.setWillNotDraw(true);
		this.setVisibility(View.VISIBLE);

		// createRenderer is overridable and runs inside the constructor, so an override runs
		// before its own class's field initializers.
		this.renderer = createRenderer();
		
	}
	
	protected BreamSurfaceRenderer createRenderer() {
		return new BreamNativeRenderer();
	}
	
	
	@Override
	public final void requestRepaint() {
		RenderScheduler.getInstance().requestRender(); // register for re-paint
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // handler for mouse/keyboard events
		// Without a handler the event is reported as handled.
		return this.inputHandler != null ? this.inputHandler.handleTouch(event) : true;
	}
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return this.inputHandler != null ? this.inputHandler.handleGenericMotion(event) : true;
	}
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return this.inputHandler != null ? this.inputHandler.handleTrackball(event) : true;
	}

	@Override
	public boolean onKeyUp(final int keycode, KeyEvent e) {
		// Back key down marks the back key ignored in NativeInput, and key up clears the mark
		// before the handler runs.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			NativeInput.getInstance().setBackKeyIgnored(false);
		}
		boolean handled = false;
		if (this.inputHandler != null) {
			handled = this.inputHandler.handleKeyUp(keycode, e);
		}
		// Unhandled key ups fall back to the SurfaceView default, unlike key downs, which never
		// reach super.
		return handled ? true : super.onKeyUp(keycode, e);
	}	
	@Override
	public boolean onKeyDown(final int keycode, KeyEvent e) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			NativeInput.getInstance().setBackKeyIgnored(true);
		}
		return (this.inputHandler != null) ? this.inputHandler.handleKeyDown(keycode, e) : true;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Only a search long press is acted on; every other long press returns false.
		if (KeyEvent.KEYCODE_SEARCH == keyCode) {
			return ChoiceDialog.getInstance().handleSearchLongPress();
		}
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The renderer records the new surface before NativeRenderer is told, and a repaint is
		// requested so the first frame gets drawn.
		this.renderer.onSurfaceCreated(surfaceHolder);
		
		NativeRenderer.surfaceCreated(surfaceHolder);
		RenderScheduler.getInstance().requestRender(); // re-paint
		this.requestFocus();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// NativeRenderer learns the new format and size before the renderer does, and onResized
		// follows onSurfaceChanged.
		NativeRenderer.surfaceChanged(surfaceHolder, format, width, height);
		
		this.renderer.onSurfaceChanged(surfaceHolder, width, height);
		this.renderer.onResized();

		RenderScheduler.getInstance().requestRender(); // re-paint
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The renderer marks the surface invalid before NativeRenderer is told it is gone.
		this.renderer.onSurfaceDestroyed(surfaceHolder);

		NativeRenderer.surfaceDestroyed(surfaceHolder);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Setup runs on the first size change only; initialized is set even when registration
		// throws, so a failed setup is not retried while the activity finishes.
		if( !this.initialized ) {
			try {
				RenderScheduler.getInstance().register(this, this.renderer); // first size: start rendering
				this.setFocusable(true);
				this.setFocusableInTouchMode(true);
				
				this.inputHandler = InputEventHandler.getInstance();
			}
			catch( AppException e ) {
				AppContext.getActivity().finish(); // no fonts could be loaded, close the app.
			}
			this.initialized = true;
		}
		
		// BreamNativeRenderer's setViewSize only requests a render when the width or height
		// actually differs from the last one.
		this.viewSize.updateOffset(w, h);
		// The tracker's width and height are passed to the renderer; getViewWidth and
		// getViewHeight return the same values.
		this.renderer.setViewSize(this.viewSize.getWidth(), this.viewSize.getHeight());
	}
	
	@Override
	public void initPlugins() {}

	@Override
	public final int getViewWidth() {
		return this.viewSize.getWidth();
	}
	@Override
	public final int getViewHeight() {
		return this.viewSize.getHeight();
	}
	@Override
	public final int getScreenWidth() {
		return AppContext.getScreenWidth(AppContext.getActivity());
	}
	@Override
	public final int getScreenHeight() {
		return AppContext.getScreenHeight(AppContext.getActivity());
	}
	
	/**
	 * addPlugin reports that no plugin was accepted; removePlugin and updatePlugin ignore their
	 * arguments.
	 */
	@Override
	public boolean addPlugin(Object element) { return false; }
	@Override
	public void removePlugin(Object element) {}
	@Override
	public void updatePlugin(Object element, int m) {}

}
