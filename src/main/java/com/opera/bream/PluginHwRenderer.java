package com.opera.bream;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import com.opera.bream.jni.NativeRenderer;
import com.opera.core.camera.PreviewSizeListener;
import com.opera.core.location.PluginBridge;
import com.opera.plugins.PluginElement;

/** Hardware renderer for plugin textures */
public final class PluginHwRenderer {

    /** Call counter */
    private static int renderCount = 0;

    /** Surface width */
    private int surfaceWidth = 0;

    /** Surface height */
    private int surfaceHeight = 0;

    /** Currently rendered texture */
    private int renderTextureId = 0;

    /** Emulated frame */
    private Bitmap frameBitmap = null;

    /** Init tag */
    private boolean initialized = false;

    /** Released tag */
    private boolean released = false;

    /** Activity tag */
    private boolean active = true;

    /** Attached plugins */
    private ConcurrentLinkedQueue plugins = new ConcurrentLinkedQueue();

    /** Pending texture deletion */
    private ConcurrentLinkedQueue pendingTextureDeletes = new ConcurrentLinkedQueue();

    /** GL view to request renders from */
    private OperaGLSurfaceView glView;


    /** Initializes the plugin GL helper once */
    public final void initialize() {
        // Retries on each call until PluginGlHelper.initialize reports success. The display and
        // config are those of the view's EGL renderer, once that renderer has been initialized.
        if (!initialized) {
            EglHelper egl = ((EglRenderer) glView.renderer).eglHelper;
            if (egl != null) {
                eglDisplay = egl.eglState.display;
                eglConfig = egl.eglConfig;
            }
            initialized = PluginBridge.a(eglConfig, eglDisplay);
        }

    }

    /** Creates new plugin texture */
    public final void updatePluginTexture(PluginElement plugin, int glNewTextureId) {
        // After release, every plugin call returns without doing anything.
        if (released) {
            return;
        }
        // Reading the error also clears it, so later checks see only newer errors.
        int glError = GLES20.glGetError();
        EGLContext currentEglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // Locks the plugin so that texture replacement here and the release in removePlugin do not
        // interleave.
        synchronized (plugin) {
            if (active) {
                long textureId = plugin.texture;
                // A texture of 0 means none. Any old one is released before the new one replaces
                // it.
                if (textureId != 0) {
                    PluginBridge.a(eglDisplay, textureId);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                plugin.texture = PluginBridge.a(eglDisplay, currentEglContext, glNewTextureId, 0, true);
                // textureReady is only ever set here, never cleared; a failed create leaves
                // texture at 0.
                if (plugin.texture != 0) {
                    plugin.textureReady = true;
                }
            }
        }
        // A render is requested even when inactive or when creation failed.
        glView.requestPluginRender();
    }


    /** Attaches new plugin */
    public final boolean addPlugin(PluginElement plugin) {
        // Returns false only after release.
        if (released) {
            return false;
        }
        this.plugins.add(plugin);
        // Only plugins that use a texture are tracked for textures and trigger a render.
        if (plugin.usesTexture()) {
            this.pluginsWithTexture.add(plugin);
            this.glView.requestPluginRender();
        }
        return true;
    }

    /** Detaches plugin */
    public final void removePlugin(PluginElement plugin) {
        if (released) {
            return;
        }
        this.plugins.remove(plugin);
        // Zeroed after queueing, so a repeated removal does not queue the same ID twice.
        if (plugin.deleteTextureId != 0) {
            pendingTextureDeletes.add(plugin.deleteTextureId);
            plugin.deleteTextureId = 0;
        }
        // Holds the same lock as updatePluginTexture. Texture-using plugins are queued for release
        // after their texture is released, and are no longer tracked as texture plugins.
        synchronized (plugin) {
            if (plugin.texture != 0) {
                PluginBridge.a(eglDisplay, plugin.texture);
                plugin.texture = 0;
            }
            if (plugin.usesTexture()) {
                this.pluginsWithTexture.remove(plugin);
                this.pendingRelease.add(plugin);
            }
        }
    }

    /** Plugins for release */
    private ConcurrentLinkedQueue pendingRelease;

    private ConcurrentLinkedQueue pluginsWithTexture;


    /** Default texture ID */
    private int textureId = 0;

    /** Default frame buffer ID */
    private int frameBufferId = 0;

    /** Default program ID */
    private int program = 0;

    /** a_position location */
    private int positionLocation = 0;

    /** a_textureCoord location */
    private int textureCoordLocation = 0;

    /** u_modelMatrix location */
    private int modelMatrixLocation = 0;

    /** u_viewMatrix location */
    private int viewMatrixLocation = 0;

    /** u_projectionMatrix location */
    private int projectionMatrixLocation = 0;

    /** u_textureMatrix location */
    private int textureMatrixLocation = 0;

    /** s_texture location */
    private int samplerLocation = 0;

    /** Vertex buffer id */
    private int vertexBufferId = 0;

    /** Vertex index buffer id */
    private int indexBufferId = 0;

    /** Source texture width */
    private int sourceWidth = 0;

    /** Source texture height */
    private int sourceHeight = 0;

    /** Viewport position on x axis */
    private int viewportX = 0;

    /** Viewport position on y axis */
    private int viewportY = 0;

    /** Storage for vertex data */
    private final float quadVertices[] = {
        0.0F, 0.0F, 0.0F,           // v0
        0.0F, 0.0F,                 // t0
        1.0F, 0.0F, 0.0F,           // v1
        1.0F, 0.0F,                 // t1
        1.0F, 1.0F, 0.0F,           // v2
        1.0F, 1.0F,                 // t2
        0.0F, 1.0F, 0.0F,           // v3
        0.0F, 1.0F,                 // t3
    };

    /** Storage for vertex indices data */
    private final short quadIndices[] = {
        0, 1, 2, 0, 2, 3
    };

    /** Vertex buffer */
    private FloatBuffer vertexBuffer;

    /** Indices buffer */
    private ShortBuffer indexBuffer;

    /** Model matrix */
    private float modelMatrix[] = new float[16];

    /** View matrix */
    private float viewMatrix[] = new float[16];

    /** Projection matrix */
    private float projectionMatrix[] = new float[16];

    /** Texture matrix */
    private float textureMatrix[] = new float[16];

    /** Tex-rectangle vertex shader */
    private final String vertexShader =
            "uniform   mat4  u_modelMatrix;\n"
            + "uniform   mat4  u_viewMatrix;\n"
            + "uniform   mat4  u_projectionMatrix;\n"
            + "attribute vec4  a_position;\n"
            + "attribute vec2  a_textureCoord;\n"
            + "varying   vec2  v_textureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = (u_projectionMatrix * (u_viewMatrix * (u_modelMatrix * a_position)));\n"
            + "    v_textureCoord = a_textureCoord;\n"
            + "}\n"
    ;

    /** Vertex shader with texture matrix */
    private final String vertexShaderWithTextureMatrix =
            "uniform   mat4  u_modelMatrix;\n"
            + "uniform   mat4  u_viewMatrix;\n"
            + "uniform   mat4  u_projectionMatrix;\n"
            + "uniform   mat4  u_textureMatrix;\n"
            + "attribute vec4  a_position;\n"
            + "varying   vec2  v_textureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = (u_projectionMatrix * (u_viewMatrix * (u_modelMatrix * a_position)));\n"
            + "    v_textureCoord = vec2(u_textureMatrix * vec4(a_position.x, 1.0 - a_position.y, 0.0, 1.0));\n"
            + "}\n"
    ;

    /** Tex flat fragment shader */
    private final String fragmentShaderSource =
            "precision mediump float;\n"
            + "varying vec2       v_textureCoord;\n"
            + "uniform sampler2D  s_texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(s_texture, v_textureCoord);\n"
            + "}\n"
    ;

    /** External texture fragment shader */
    private final String externalFragmentShaderSource =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2                v_textureCoord;\n"
            + "uniform samplerExternalOES  s_texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(s_texture, v_textureCoord);\n"
            + "}\n"
    ;

    /** Source texture ID */
    private int sourceTextureId = 0;

    /** Frame counter */
    private int frameCounter = 0;

    /** SurfaceTexture instance if any */
    private SurfaceTexture surfaceTexture = null;

    private boolean needsTextureUpdate = true;

    /**
     * Tries SurfaceTexture first, then graphic buffer; otherwise the mode stays bitmap.
     */
    public PluginHwRenderer(OperaGLSurfaceView glView) {

        this.glView = glView;
        this.plugins = new ConcurrentLinkedQueue();
        this.pendingTextureDeletes = new ConcurrentLinkedQueue();
        this.pluginsWithTexture = new ConcurrentLinkedQueue();
        this.pendingRelease = new ConcurrentLinkedQueue();

        // Create vertex buffer
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Twenty floats, five per vertex (x, y, z, u, v), take 80 direct bytes in native order.
        // Rewinding lets GL read from the first vertex.
        vertexBuffer.put(quadVertices).position(0);

        // Create index buffer
        indexBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Six indices form two triangles, 0-1-2 and 0-2-3, covering the unit quad in 12 bytes.
        indexBuffer.put(quadIndices).position(0);

        // Devices on which SurfaceTexture rendering is not used
        boolean isSurfaceTextureBlacklisted = false;
        // Lower-cased substring matches, so any manufacturer or model name containing these words
        // is excluded.
        if (Build.MANUFACTURER != null && (Build.MANUFACTURER.toLowerCase().contains("huawei") ||
                                           Build.MANUFACTURER.toLowerCase().contains("actions") ||
                                           Build.MANUFACTURER.toLowerCase().contains("ainol"))) {
            isSurfaceTextureBlacklisted = true;
        }
        if (Build.MODEL != null && Build.MODEL.toLowerCase().contains("htc one v")) {
            isSurfaceTextureBlacklisted = true;
        }
        // Needs API 14 or later and a device that is not excluded.
        if (surfaceTextureEnabled &&
                Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                !isSurfaceTextureBlacklisted) {
            this.renderMode = RenderMode.RENDER_VIA_SURFACE_TEXTURE;
            this.useSurfaceTexture = true;
        } else if (graphicBufferEnabled &&
                   this.renderMode != RenderMode.RENDER_VIA_SURFACE_TEXTURE &&
                   NativeRenderer.isGraphicBufferSupported() &&
                   Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB_MR2 &&
                   // Graphic Buffer is not used on ASUS devices with API level 15
                   !(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("asus")) &&
                   // Graphic Buffer is not used on MIPS devices
                   !Build.CPU_ABI.toLowerCase().contains("mips") &&
                   Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Reached only below API 15, not on API 13, and only with native support; from API 15
            // on this branch never picks graphic buffers.
            this.renderMode = RenderMode.RENDER_VIA_GRAPHIC_BUFFER;
        }
    }

    /**
     * Instance initializers run before the constructor body, so this is already RENDER_VIA_BITMAP
     * when the constructor checks it.
     */
    private RenderMode renderMode = RenderMode.RENDER_VIA_BITMAP;

    private boolean useSurfaceTexture = false;
    private boolean ready = false;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;

    /** Static initialization */
    static {
        // Static initializers run in textual order; adding initializers to the declarations below
        // would overwrite these values.
        pluginCount = 0;
        surfaceTextureEnabled = true;
        graphicBufferEnabled = true;

        sharedRenderer = null;

    }

    /** SurfaceTexture rendering enabled */
    private static boolean surfaceTextureEnabled;

    /** Graphic Buffer rendering enabled */
    private static boolean graphicBufferEnabled;

    private static PreviewSizeListener sharedRenderer;

    private static int pluginCount;

}
