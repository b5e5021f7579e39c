package com.opera.bream;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.opera.common.AndroidVersion;
import com.opera.common.SurfaceOverlayHelper;
import com.opera.plugins.PluginElement;

/**
 * Uses EglRenderer for drawing and keeps a PluginHwRenderer to which all plugin calls are
 * delegated.
 */
public class OperaGLSurfaceView extends OperaSwView implements SurfaceHolder.Callback {
	// glVersion: The latest GLES context version supported.
	// glInitialized: True if GLES is available and initialized.


	private int glVersion = 1;
	private boolean glInitialized = false;
	
	 public OperaGLSurfaceView(Context context) {
		super(context);
		initGl();
	}

	public OperaGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGl();
	}

	private void initGl() {
		this.getHolder().addCallback(this);
		
		glInitialized = true;
		
		if( glInitialized ) {
			// GL always gets RGBA_8888, replacing the format the superclass picked from the 32-bit
			// flag.
			this.getHolder().setFormat(PixelFormat.RGBA_8888);
		}
		
		glVersion = 2;

		if (AndroidVersion.isAtLeast(5)) {
			SurfaceOverlayHelper.setOverlay(this, true);
		}
	}
	
	/**
	 * Returns true if the view initialization has been performed
	 * correctly.
	 */
	public final boolean isGlInitialized() {
		return glInitialized;
	}
	
	
	public final int getGlVersion() {
		return glVersion;
	}
	
	/**
	 * The surface has an alpha channel exactly when GL set it to RGBA_8888.
	 */
	public final boolean isTranslucent() {
		return glInitialized;
	}
	
	public final void requestPluginRender() {
		requestRepaint();
	}
	
	private PluginHwRenderer pluginRenderer;
	
	@Override
	protected final BreamSurfaceRenderer createRenderer() {
		// This runs from the superclass constructor, before this class's field initializers;
		// pluginRenderer must stay without an initializer or this assignment is overwritten.
		this.pluginRenderer = new PluginHwRenderer(this);
		return new EglRenderer(this);
	}
	
	@Override
	public final void updatePlugin(Object element, int textureId) {
		// Requires createRenderer to have run and element to be a PluginElement, or the cast
		// throws.
		this.pluginRenderer.updatePluginTexture ((PluginElement)element, textureId);
	}
	
	@Override
	public final boolean addPlugin (Object element) {
		return this.pluginRenderer.addPlugin ((PluginElement)element);
	}
	
	@Override
	public final void removePlugin(Object element) {
		this.pluginRenderer.removePlugin ((PluginElement)element);
	}
	
	@Override
	public final void initPlugins() {
		this.pluginRenderer.initialize();
	}
}
