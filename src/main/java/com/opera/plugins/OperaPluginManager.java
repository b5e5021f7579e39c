/*
 * Finds installed browser plugin packages, keeps a registry of the plugin instances placed on
 * pages, lays them out on screen and routes lifecycle, focus, touch and key input to them.
 * refreshPluginDirectories accepts a package only when getPluginPackageInfo and loadPluginClass
 * both succeed, and records its library directory. A library path can later be mapped back to its
 * package so a plugin class can be loaded. Registered elements sit in groups keyed by groupId.
 * applyWindowPosition feeds each group's offset and scale into updatePluginLayout, which derives
 * screen rectangles and hidden state. Three monitors guard shared state: pluginPaths for the
 * package lists, pluginGroups for the registry, and focusLock for focus and touch fields.
 */
package com.opera.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.opera.common.AppContext;
import com.opera.common.BreamView;
import com.opera.core.location.PluginBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton reached through getInstance. The static surfaces manager and plugin host
 * must be installed before registerPlugin or applyWindowPosition(null) is used.
 */
public class OperaPluginManager {
    /* Signing certificate that an accepted plugin package must carry */
    private static final String PLUGIN_SIGNATURE =
        "308204c5308203ada003020102020900d7cb412f75f4887e300d06092a864886f70d010105050030819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f7261746564301e170d3039313030313030323331345a170d3337303231363030323331345a30819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f726174656430820120300d06092a864886f70d01010105000382010d0030820108028201010099724f3e05bbd78843794f357776e04b340e13cb1c9ccb3044865180d7d8fec8166c5bbd876da8b80aa71eb6ba3d4d3455c9a8de162d24a25c4c1cd04c9523affd06a279fc8f0d018f242486bdbb2dbfbf6fcb21ed567879091928b876f7ccebc7bccef157366ebe74e33ae1d7e9373091adab8327482154afc0693a549522f8c796dd84d16e24bb221f5dbb809ca56dd2b6e799c5fa06b6d9c5c09ada54ea4c5db1523a9794ed22a3889e5e05b29f8ee0a8d61efe07ae28f65dece2ff7edc5b1416d7c7aad7f0d35e8f4a4b964dbf50ae9aa6d620157770d974131b3e7e3abd6d163d65758e2f0822db9c88598b9db6263d963d13942c91fc5efe34fc1e06e3020103a382010630820102301d0603551d0e041604145af418e419a639e1657db960996364a37ef20d403081d20603551d230481ca3081c780145af418e419a639e1657db960996364a37ef20d40a181a3a481a030819d310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f736531233021060355040a131a41646f62652053797374656d7320496e636f72706f7261746564311c301a060355040b1313496e666f726d6174696f6e2053797374656d73312330210603550403131a41646f62652053797374656d7320496e636f72706f7261746564820900d7cb412f75f4887e300c0603551d13040530030101ff300d06092a864886f70d0101050500038201010076c2a11fe303359689c2ebc7b2c398eff8c3f9ad545cdbac75df63bf7b5395b6988d1842d6aa1556d595b5692e08224d667a4c9c438f05e74906c53dd8016dde7004068866f01846365efd146e9bfaa48c9ecf657f87b97c757da11f225c4a24177bf2d7188e6cce2a70a1e8a841a14471eb51457398b8a0addd8b6c8c1538ca8f1e40b4d8b960009ea22c188d28924813d2c0b4a4d334b7cf05507e1fcf0a06fe946c7ffc435e173af6fc3e3400643710acc806f830a14788291d46f2feed9fb5c70423ca747ed1572d752894ac1f19f93989766308579393fabb43649aa8806a313b1ab9a50922a44c2467b9062037f2da0d484d9ffd8fe628eeea629ba637";

    /**
     * Service intent action that refreshPluginDirectories queries; only services resolving to it
     * are considered as plugins.
     */
    private static final Intent pluginIntent = new Intent("android.webkit.PLUGIN");
    /**
     * Built once from the certificate string; getPluginPackageInfo accepts a package only when one
     * of its signatures is equal to this one.
     */
    private static final Signature pluginSignature = new Signature(PLUGIN_SIGNATURE);

    /**
     * Always the application context, because getInstance passes context.getApplicationContext().
     * It serves package queries, receiver registration, resources and the power service.
     */
    Context context;

    /**
     * Parallel to pluginPackages: entry n of each describes the same package. Both are cleared and
     * refilled together under the pluginPaths monitor, and findPackageNameForLibrary relies on the
     * matching indexes.
     */
    List pluginPaths;
    List pluginPackages;

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static OperaPluginManager instance = null;
    /**
     * Required by registerPlugin, which throws IllegalStateException while it is null; the
     * fullscreen methods quietly return instead.
     */
    private static PluginSurfacesManager surfacesManager = null;
    /**
     * Dereferenced without a null check by applyWindowPosition(null), so it must be set before
     * that call.
     */
    private static PluginHost pluginHost = null;

    /**
     * The pause state of all plugins.
     */
    boolean paused = false;

    /**
     * The plugin currently in fullscreen (if any).
     */
    PluginElement fullScreenPlugin = null;

    /**
     * A vector containing the available plug-in groups.
     */
    List pluginGroups = new ArrayList();

    /**
     * Used only as a monitor. It guards touchRegion, focusedPlugin, killFocusSent and the
     * last-touch fields, and the rectangle itself is never read.
     */
    private Rect focusLock = new Rect();

    /**
     * The region representing the touchable area for plugins
     */
    private Region touchRegion = null;

    /**
     * The plugin that has the focus
     */
    private PluginElement focusedPlugin = null;

    /**
     * Cached union of the screen areas of the visible plugins
     */
    private Region visibleRegion = null;

    /**
     * Tracks whether a kill focus has been sent to a plugin
     * Only valid when focusedPlugin is set
     */
    private boolean killFocusSent = false;

    /**
     * Contains a number representing the known plugin state, value will be one of the PLUGINS_XX_KNOWN constants
     */
    private Integer pluginState = PLUGINS_NONE_KNOWN;

    /**
     * Maintains the state of any fullscreen applications.
     */
    private volatile FullscreenState fullscreenState = FullscreenState.NO_FULLSCREEN;

    /** Enumeration of possible cached plugin states */
    public static final int PLUGINS_NONE_KNOWN = 0;
    /**
     * refreshPluginDirectories picks PLUGINS_FLASH_ONLY_KNOWN when exactly one library path was
     * kept and it came from the specially handled package. It picks PLUGINS_OTHER_KNOWN for any
     * other non-empty result.
     */
    public static final int PLUGINS_FLASH_ONLY_KNOWN = 1;
    public static final int PLUGINS_OTHER_KNOWN = 2;

    /**
     * Created on first use and shared by all plugins. See setPowerState.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Read without the pluginState monitor. It becomes true after a refreshPluginDirectories call
     * that kept at least one library path.
     */
    public final boolean hasLoadedPlugins()
    {
        return pluginState != PLUGINS_NONE_KNOWN;
    }

    /**
     * Only the first call uses the context. That call also registers a PackageChangeReceiver for
     * package added and removed broadcasts, which carry a "package" data scheme. A first call with
     * a null context throws IllegalArgumentException. Later calls return the existing instance and
     * ignore the argument, so null is accepted then.
     */
    public static OperaPluginManager getInstance(Context context)
    {
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            }
            instance = new OperaPluginManager(context.getApplicationContext());

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            instance.context.registerReceiver(new PackageChangeReceiver(instance), new IntentFilter(filter));
        }
        return instance;
    }

    /**
     * Static, so it applies to the single instance whether it is set before or after getInstance.
     */
    public static void setSurfacesManager(PluginSurfacesManager manager)
    {
        surfacesManager = manager;
    }

    public static void setPluginHost(PluginHost host)
    {
        pluginHost = host;
    }

    /**
     * Both package lists stay empty until refreshPluginDirectories runs.
     */
    private OperaPluginManager(Context context)
    {
        this.context = context;

        pluginPaths = new ArrayList();
        pluginPackages = new ArrayList();
    }

    /**
     * Only builds the path under the application's data directory; the directory is not created
     * here.
     */
    public final String getPluginDataDirectory()
    {
        ApplicationInfo info = context.getApplicationInfo();
        return info.dataDir + "/plugins_data";
    }

    /**
     * Returns the package only if it passes every check in turn. The package must exist, request
     * android.webkit.permission.PLUGIN, run below Jelly Bean, meet the version minimum when it is
     * the specially handled package, and carry the embedded signature. Any failed check returns
     * null.
     */
    private PackageInfo getPluginPackageInfo(String packageName)
    {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
            if (info == null) {
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // A package that requests no permissions at all gets a null array and is treated as not a
        // plugin.
        String permissions[] = info.requestedPermissions;
        boolean isPlugin = false;
        if (permissions != null) {
            for (String perm : permissions) {
                if ("android.webkit.permission.PLUGIN".equals(perm)) {
                    isPlugin = true;
                    break;
                }
            }
        }
        if (!isPlugin) {
            return null;
        }

        // From API level 16 on every package is rejected here, so a refresh finds no paths and the
        // state becomes PLUGINS_NONE_KNOWN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return null;
        }

        /* We have a minimum requirement for Adobe Flash Player on Ice Cream
         * Sandwich and higher
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            packageName.equals("com.adobe.flashplayer") && info.versionCode < 111112000)
        {
            return null;
        }

        /* Minimum requirement for Adobe Flash Player on Android 3.x */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
            packageName.equals("com.adobe.flashplayer") && info.versionCode < 103000000)
        {
            return null;
        }

        // A package without signature data is rejected. With several signatures, one equal to
        // pluginSignature is enough.
        if (info.signatures == null) {
            return null;
        }

        boolean foundSignature = false;
        for (Signature signature : info.signatures) {
            if (pluginSignature.equals(signature)) {
                foundSignature = true;
                break;
            }
        }

        if (!foundSignature) {
            return null;
        }
        return info;
    }

    /**
     * Rescans the installed plugin packages.
     * Returns the plugin library directories joined with ':'
     */
    public String refreshPluginDirectories()
    {
        // The content view is cast to BreamView, and initPlugins runs before the lists are cleared
        // and rebuilt.
        if (AppContext.getContentView() != null) {
            ((BreamView) AppContext.getContentView()).initPlugins();
        }

        boolean flashPluginLoaded = false;
        // The whole rescan and the join hold this monitor, so findPackageNameForLibrary never sees
        // half-rebuilt lists.
        synchronized (pluginPaths) {
            pluginPaths.clear();
            pluginPackages.clear();

            List<ResolveInfo> list = context.getPackageManager().queryIntentServices(pluginIntent,
                                                    PackageManager.GET_SERVICES |
                                                    PackageManager.GET_META_DATA);
            for (ResolveInfo info : list) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo == null) {
                    continue;
                }

                // serviceInfo is set to null as a skip marker, both when there is no meta-data and
                // when the type is not "native"; the check below then drops the service.
                if (serviceInfo.metaData == null) {
                    serviceInfo = null;
                }
                else {
                    String  type = serviceInfo.metaData.getString("type");
                    boolean nativeType;

                    if ("native".equals(type)) {
                        nativeType = true;
                    }
                    else {
                        nativeType = false;
                    }

                    if (!nativeType) {
                        serviceInfo = null;
                    }

                }

                if (serviceInfo == null) {
                    continue;
                }

                PackageInfo packageInfo = getPluginPackageInfo(serviceInfo.packageName);
                if (packageInfo != null) {
                    // Verify the class can be loaded
                    Class pluginClass = loadPluginClass(serviceInfo.packageName, serviceInfo.name);
                    if (pluginClass == null) {
                        continue;
                    }

                    String path = packageInfo.applicationInfo.dataDir + "/lib";
                    // Also keeps pluginPackages free of a second entry for a package already added
                    // under the same path.
                    if (!pluginPaths.contains(path)) {
                        // listFiles returns null when the directory is missing or unreadable. In
                        // that case, or with no matching files, the package is kept only if one of
                        // the two system library files exists.
                        if (serviceInfo.packageName.equals("com.adobe.flashplayer")) {
                            File  libFlashSystemLibFile = new File("/system/lib/libflashplayer.so");
                            File  libFlashSystemFile = new File("/system/lib/plugins/com.adobe.flashplayer/libflashplayer.so");

                            File pluginDir = new File(path);
                            File[] files = pluginDir.listFiles(new SoFileFilter(this));

                            if (files == null || files.length <= 0)
                            {
                                if (!libFlashSystemLibFile.exists() && !libFlashSystemFile.exists())
                                {
                                    continue;
                                }
                            }
                            // Set even when only a system copy exists; the package's own data lib
                            // path is still the one recorded.
                            flashPluginLoaded = true;
                        }

                        pluginPackages.add(packageInfo);
                        pluginPaths.add(path);
                    }
                }
            }

            // Example: two kept paths, one from the specially handled package, give size 2 and so
            // PLUGINS_OTHER_KNOWN. Only that package alone gives PLUGINS_FLASH_ONLY_KNOWN.
            synchronized (pluginState) {
                if (pluginPaths.size() == 0) {
                    pluginState = PLUGINS_NONE_KNOWN;
                }
                else if (flashPluginLoaded && pluginPaths.size() == 1) {
                    pluginState = PLUGINS_FLASH_ONLY_KNOWN;
                }
                else {
                    pluginState = PLUGINS_OTHER_KNOWN;
                }
            }

            // Joins the paths with ':' between entries and no trailing separator.
            StringBuffer  buffer = new StringBuffer();
            for (Iterator i = pluginPaths.iterator(); i.hasNext();) {
                buffer.append((String)i.next());

                if (i.hasNext()) {
                    buffer.append(":");
                }
            }

            return buffer.toString();
        }
    }

    /** Loads the plugin class from the given package */
    private Class loadPluginClass(String pkg, String cls)
    {
        Context pluginContext = null;
        Class pluginClass = null;

        try {
            pluginContext = context.createPackageContext(pkg,
                                                     Context.CONTEXT_INCLUDE_CODE |
                                                     Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pluginContext != null) {
            ClassLoader pluginLoader = pluginContext.getClassLoader();
            if (pluginLoader != null) {
                try {
                    if (cls != null) {
                        pluginClass = pluginLoader.loadClass(cls);
                    }
                } catch (ClassNotFoundException e1) {
                    pluginClass = null;
                }
            }
        }
        return pluginClass;
    }

    /**
     * Returns the package whose recorded library directory holds a file with the same name as the
     * given library and the same canonical path. A null or empty argument, a path that is not an
     * existing file, or no match gives null.
     */
    private String findPackageNameForLibrary(String library)
    {
        String packageName = null;

        if (library == null || library.length() == 0) {
            return packageName;
        }

        File file = new File(library);
        if (!file.exists() || !file.isFile()) {
            return packageName;
        }

        // pluginPaths.get(n) and pluginPackages.get(n) must describe the same package, which holds
        // because both lists are rebuilt together under this monitor.
        synchronized (pluginPaths) {
            for (int n = 0; n < pluginPaths.size(); n++) {
                try {
                    File lib = new File((String)pluginPaths.get(n));
                    if (!lib.exists() || !lib.isDirectory()) {
                        continue;
                    }

                    // Canonical paths resolve links, so a library reached through a link into the
                    // directory still matches the recorded entry.
                    File libFile = new File(AppContext.normalizePath(lib.getCanonicalPath()) + "/" + file.getName());
                    if (libFile.exists() && libFile.isFile() &&
                        AppContext.normalizePath(file.getCanonicalPath()).equals(libFile.getCanonicalPath())) {
                        // We have the correct library, find the package name
                        return ((PackageInfo)pluginPackages.get(n)).packageName;
                    }
                } catch (IOException e) {
                    // A directory whose canonical path cannot be resolved is skipped, and the
                    // search goes on with the next entry.
                    continue;
                }
            }
        }

        return packageName;
    }

    /**
     * The two fixed system library paths lie outside any package data directory, so they map
     * straight to the specially handled package without a lookup. Any other library goes through
     * findPackageNameForLibrary. A null library or unknown path returns null before any class
     * loading.
     */
    public final Class loadPluginClassForLib(String library, String className)
    {
        String  packageName = null;

        if (library != null)
        {
            if (library.equals("/system/lib/libflashplayer.so") ||
                library.equals("/system/lib/plugins/com.adobe.flashplayer/libflashplayer.so"))
            {
                packageName = "com.adobe.flashplayer";
            }
            else
            {
                packageName = findPackageNameForLibrary(library);
            }
        }

        if (packageName == null) {
            return null;
        }

        return loadPluginClass(packageName, className);
    }

    /**
     * The field is volatile, so getPluginSurfaceView on another thread sees the new state.
     * Surfaces are handed out only in NO_FULLSCREEN.
     */
    public final void setFullscreenState(FullscreenState state)
    {
        fullscreenState = state;
    }

    /**
     * Moves the plugin's view from the page into the surfaces manager's container. Does nothing if
     * there is no surfaces manager, the id is unknown, the plugin has no view, or another plugin is
     * already fullscreen.
     */
    public final void showFullScreenPlugin(long pluginId)
    {
        PluginElement element = findPlugin(pluginId, 0);

        if ((surfacesManager == null) || (fullScreenPlugin != null) || (element == null) || (element.instance == null)) {
            return;
        }

        // Set before the view moves, so getPluginSurfaceView refuses surfaces from this point on.
        fullscreenState = FullscreenState.FULLSCREEN_REQUESTED;

        element.fullscreen = true;
        // The view is taken off the page first, so the surfaces manager can attach it to another
        // parent.
        element.instance.removeView();

        View contentView = AppContext.getContentView();
        // The plugin goes into the parent of the content view, which must exist at this point.
        ViewGroup contentVG = (ViewGroup)contentView.getParent();
        surfacesManager.attachPlugin(element.instance, contentVG);

        // Recorded last; refreshPlugins, the pause paths and the back key then act only on this
        // element.
        fullScreenPlugin = element;
    }

    /**
     * The id only has to name a registered plugin; whichever element is recorded as fullscreen is
     * restored. Its layout is marked dirty before the relayout. If the manager is paused,
     * updatePluginLayout returns early and the element stays dirty, so a later applyWindowPosition
     * lays it out.
     */
    public final synchronized void hideFullScreenPlugin(long pluginId)
    {
        PluginElement element = findPlugin(pluginId, 0);

        if ((surfacesManager == null) || (fullScreenPlugin == null) || (element == null)) {
            return;
        }

        fullScreenPlugin.fullscreen = false;
        fullScreenPlugin.layoutDirty = true;
        fullScreenPlugin.needsRedraw = true;

        surfacesManager.hideFullScreenPlugin();

        if (fullScreenPlugin != null) {
            updatePluginLayout(fullScreenPlugin, fullScreenPlugin.group);
            fullScreenPlugin = null;
        }
    }

    /**
     * A groupId of 0 searches every group; otherwise only the matching group is searched. The
     * first element with the id is returned, in group order and then element order, or null.
     */
    public final PluginElement findPlugin(long pluginId, long groupId)
    {
        synchronized (pluginGroups) {
            Iterator groupsIt = pluginGroups.iterator();
            while (groupsIt.hasNext()) {
                PluginGroup group = (PluginGroup)groupsIt.next();

                if (group.groupId != groupId && groupId != 0) {
                    continue;
                }
                Iterator elementsIt = group.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();
                    if (element.pluginId == pluginId) {
                        return element;
                    }
                }
            }
            return null;
        }
    }

    /**
     * unregisterPlugin drops groups that become empty, so a non-empty list means some element is
     * registered. The list is read here without its monitor.
     */
    public final boolean hasRegisteredPlugins()
    {
        return !pluginGroups.isEmpty();
    }

    /**
     * Finds or creates the group, fills a new element from the arguments and appends it. Window
     * modes 1, 2 and 3 map to WINDOW, OPAQUE and TRANSPARENT, and any other value to NO_FLASH. A
     * view gets a PluginInstance from the surfaces manager. flags equal to 1 without a view is
     * rejected.
     */
    public final void registerPlugin(long groupId, long pluginId,
                               String library, View view,
                               int windowMode, int x, int y, int width, int height,
                               boolean visible, int rotation, int sourceWidth,
                               int sourceHeight, int flags,
                               boolean forceScreen, PluginListener listener)
    {
        if (view == null && flags == 1) {
            throw new IllegalArgumentException("Trying to register pluging with null pluginView");
        }

        if (surfacesManager == null) {
            throw new IllegalStateException("OperaPluginSurfacesManager is null");
        }

        synchronized (pluginGroups) {
            PluginGroup group = null;

            Iterator it = pluginGroups.iterator();
            while (it.hasNext()) {
                PluginGroup tmp = (PluginGroup)it.next();
                if (tmp.groupId == groupId) {
                    group = tmp;
                    break;
                }
            }
            if (group == null) {
                group = new PluginGroup();
                group.groupId = groupId;
                pluginGroups.add(group);
            }

            PluginElement element = new PluginElement();
            element.pluginId = pluginId;
            element.x = x;
            element.y = y;
            element.width = width;
            element.height = height;
            element.sourceWidth = sourceWidth;
            element.sourceHeight = sourceHeight;
            element.visible = visible;
            // Marked dirty so the first applyWindowPosition lays the element out even when the
            // group position has not changed.
            element.layoutDirty = true;
            element.group = group;
            element.useScreenRect = forceScreen;
            element.listener = listener;

            // Stays null when no library is given or the library is not under any recorded plugin
            // directory.
            if (library != null) {
                element.packageName = findPackageNameForLibrary(library);
            }

            element.needsRedraw = true;
            switch (windowMode) {
                case 1:
                    element.windowMode = PluginWindowMode.WINDOW;
                    break;
                case 2:
                    element.windowMode = PluginWindowMode.OPAQUE;
                    break;
                case 3:
                    element.windowMode = PluginWindowMode.TRANSPARENT;
                    break;
                default:
                    element.windowMode = PluginWindowMode.NO_FLASH;
                    break;
            }
            // These run after every coordinate and source-size field above has been filled in.
            element.updateMode();
            element.updateGeometry();
            element.setRotation(rotation);
            element.flags = flags;

            if (view != null) {
                // Android skips onDraw for views flagged as not drawing, so the flag is cleared
                // for the plugin view to paint itself.
                view.setWillNotDraw(false);

                PluginInstance instance = surfacesManager.createInstance();
                instance.view = view;
                instance.pluginId = pluginId;
                instance.geometry = element;
                element.instance = instance;
            }

            group.elements.add(element);
            // On Honeycomb and later, elements using surface textures or a video surface are also
            // handed to the content view. Only texture users prepare a surface first.
            if ((element.needsSurfaceTextures() || element.usesVideoSurface()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (element.needsSurfaceTextures()) {
                    element.prepareSurface();
                }

                if (AppContext.getContentView() != null) {
                    ((BreamView) AppContext.getContentView()).addPlugin(element);
                }
            }
        }
    }

    /**
     * Unknown ids are ignored. The element is only marked dirty here; its screen rectangle changes
     * at the next applyWindowPosition. updateGeometry and a redraw happen only when the source
     * size changed, so a plain move with the same 320x240 source skips them.
     */
    public final void updatePluginGeometry(long pluginId,int x, int y, int width, int height,
                                     boolean visible, int rotation, int sourceWidth, int sourceHeight)
    {
        PluginElement element = findPlugin(pluginId, 0);
        if (element == null) {
            return;
        }
        element.x = x;
        element.y = y;
        element.width = width;
        element.height = height;
        element.visible = visible;
        element.layoutDirty = true;
        element.updateMode();
        element.setRotation(rotation);

        if (element.sourceWidth != sourceWidth || element.sourceHeight != sourceHeight) {
            element.sourceWidth = sourceWidth;
            element.sourceHeight = sourceHeight;

            element.updateGeometry();
            element.needsRedraw = true;
        }
    }

    /**
     * Only the first element with the id is removed, and the search stops at its group. A group
     * that became empty is dropped after the loop, while the groups iterator is no longer in use.
     */
    public final void unregisterPlugin(long pluginId)
    {
        synchronized (pluginGroups) {
            Iterator groupsIt = pluginGroups.iterator();

            PluginGroup emptyGroup = null;
            while (groupsIt.hasNext()) {
                PluginGroup group = (PluginGroup)groupsIt.next();

                PluginElement element = null;
                Iterator elementsIt = group.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement el = (PluginElement)elementsIt.next();
                    if (el.pluginId == pluginId) {
                        element = el;
                        break;
                    }
                }
                if (element == null) {
                    continue;
                }

                // Fullscreen must be left while the element is still in its group, because
                // hideFullScreenPlugin finds it through findPlugin.
                if (element.fullscreen) {
                    hideFullScreenPlugin(pluginId);
                }

                // Clearing the focus here lets the next setFocusedPlugin take focus without
                // hitting its exception for a stale focused element.
                synchronized (focusLock) {
                    if (element == focusedPlugin) {
                        focusedPlugin = null;
                    }
                }

                group.elements.remove(element);
                if (group.elements.isEmpty()) {
                    emptyGroup = group;
                }
                // The view is detached before the surface work. The content view forgets the
                // element before releaseSurface runs.
                if (element.instance != null) {
                    element.instance.removeView();
                }
                if ((element.needsSurfaceTextures() || element.usesVideoSurface()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (element.instance != null) {
                        element.instance.releaseVideoSurface();
                    }

                    if (AppContext.getContentView() != null) {
                        ((BreamView) AppContext.getContentView()).removePlugin(element);
                    }
                    element.releaseSurface();
                }
                break;
            }
            if (emptyGroup != null) {
                pluginGroups.remove(emptyGroup);
            }
        }
    }

    /**
     * No effect below Honeycomb or for an unknown id; otherwise only stores the flag on the
     * element.
     */
    public final void setOpenGLInvertPluginContent(long pluginId, boolean state)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PluginElement element = findPlugin(pluginId, 0);
            if (element == null) {
                String.format("[tid=%d] setOpenGLInvertPluginContent(%x): NO PLUGIN FOUND", Thread.currentThread().getId(), pluginId);
            } else {
                element.invertContent = state;
            }
        }
    }

    /**
     * Returns 0 below Honeycomb, for an unknown id, or when locked is false; otherwise returns the
     * element's lockTexture result. releaseOpenGLTexture treats 0 as no texture.
     */
    public final int lockOpenGLTexture(long pluginId, boolean locked)
    {
        int glTexture = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PluginElement element = findPlugin(pluginId, 0);
            if (element == null) {
                String.format("[tid=%d] lockOpenGLTexture(%x): NO PLUGIN FOUND", Thread.currentThread().getId(), pluginId);
            } else {
                if (locked) {
                    glTexture = element.lockTexture();
                }
            }
        }
        return glTexture;
    }

    /**
     * A zero texture is ignored. Otherwise the texture goes to the content view's updatePlugin for
     * the element.
     */
    public final void releaseOpenGLTexture(long pluginId, int texture)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && texture != 0) {
            PluginElement element = findPlugin(pluginId, 0);
            if (element == null) {
                String.format("[tid=%d] releaseOpenGLTexture(%x): NO PLUGIN FOUND", Thread.currentThread().getId(), pluginId);
            } else {
                if (AppContext.getContentView() != null) {
                    ((BreamView) AppContext.getContentView()).updatePlugin(element, texture);
                }
            }
        }
    }

    /**
     * One screen wake lock, created on first use, is shared by all plugins. A positive state flags
     * the element and acquires the lock. Zero or negative clears the flag and releases only when
     * no registered element is still flagged. Example: A and B both ask to stay awake; A switching
     * off keeps the lock and B switching off releases it. Unknown ids change nothing.
     */
    public final void setPowerState(long pluginId, int state)
    {
        PluginElement element = findPlugin(pluginId, 0);

        if (element == null) {
            String.format("[tid=%d] setPowerState(%x): NO PLUGIN FOUND", Thread.currentThread().getId(), pluginId);
        } else {
            if (wakeLock == null) {
                PowerManager  pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Nimbus");
                if (wakeLock == null) {
                    return;
                }
            }

            if (state > 0) {
                element.keepAwake = true;

                // Wake locks count references by default, so an acquire while already held would
                // need two releases. isHeld keeps the count at one.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                element.keepAwake = false;

                synchronized (pluginGroups) {
                    Iterator groupsIt = pluginGroups.iterator();

                    while (groupsIt.hasNext()) {
                        PluginGroup group = (PluginGroup)groupsIt.next();

                        Iterator elementsIt = group.elements.iterator();
                        while (elementsIt.hasNext()) {
                            PluginElement el = (PluginElement)elementsIt.next();

                            if (el.keepAwake) {
                                // Returns from the whole method, so the lock stays held while any
                                // element still wants the screen on.
                                return;
                            }
                        }
                    }
                }

                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Returns null for an unknown id, while any fullscreen state is active, when the element has no
     * instance, or when the instance refuses a surface. On refusal, videoRequested is reset.
     */
    public final SurfaceView getPluginSurfaceView(long pluginId)
    {
        PluginElement element = findPlugin(pluginId, 0);
        SurfaceView retval = null;

        if (element != null && element.instance != null && fullscreenState == FullscreenState.NO_FULLSCREEN) {
            // Set before the layout, so updatePluginLayout computes the video rectangle. It also
            // runs before the instance asks for a surface.
            element.videoRequested = true;
            updatePluginLayout(element, element.group);

            retval = element.instance.requestVideoSurface();
            if (retval == null) {
                element.videoRequested = false;
            }
        }
        return retval;
    }

    /**
     * Only releases the instance's video surface; an unknown id or an element without an instance
     * does nothing.
     */
    public final void redrawPluginSurface(long pluginId)
    {
        PluginElement element = findPlugin(pluginId, 0);

        if (element != null && element.instance != null) {
            element.instance.releaseVideoSurface();
        }
    }

    /**
     * Records the video sub-rectangle in plugin coordinates and lays the element out again. Unknown
     * ids are ignored.
     */
    public final void setVideoSurfaceDimensions(long pluginId, int left, int top, int right, int bottom)
    {
        PluginElement element = findPlugin(pluginId, 0);
        if (element == null) {
            return;
        }

        // Right and bottom both 0 mean the default size: (0,0,0,0) with defaults 640x360 becomes
        // the rectangle 0,0 to 640,360.
        if (right == 0 && bottom == 0) {
            right = element.defaultWidth;
            bottom = element.defaultHeight;
        }

        element.videoLeft = left;
        element.videoTop = top;
        element.videoRight = right;
        element.videoBottom = bottom;

        // Only video-surface elements switch on video, but the element is laid out again either
        // way.
        if (element.usesVideoSurface()) {
            element.videoRequested = true;
        }
        updatePluginLayout(element, element.group);
    }

    /**
     * Derives screen coordinates as value * scale / scaleDivisor, plus the group offset for
     * position. Example: x=100, scale=150, scaleDivisor=100, offsetX=20 gives 100*150/100+20 =
     * 170. Integer division truncates. While paused nothing changes and layoutDirty stays set.
     */
    private void updatePluginLayout(PluginElement element, PluginGroup group)
    {
        if (paused) {
            return;
        }

        // The element is locked while its screen and video fields are written, so they change
        // together.
        synchronized (element) {
            // Compute the geometry of the plug-in on the screen.
            element.screenLeft =
                element.x * group.scale / element.scaleDivisor + group.offsetX;
            element.screenTop =
                element.y * group.scale / element.scaleDivisor + group.offsetY;

            element.screenWidth = element.width * group.scale / element.scaleDivisor;
            element.screenHeight = element.height * group.scale / element.scaleDivisor;

            if (element.videoRequested)
            {
                // Make sure that we are using some valid values for the video properties
                if (element.videoRight - element.videoLeft > 0 && element.videoBottom - element.videoTop > 0) {
                    element.videoScreenLeft = element.screenLeft + element.videoLeft * group.scale / element.scaleDivisor;
                    element.videoScreenTop = element.screenTop + element.videoTop *
                        group.scale / element.scaleDivisor;
                    element.videoScreenWidth = ((element.videoRight - element.videoLeft) * group.scale /
                        element.scaleDivisor);
                    element.videoScreenHeight = ((element.videoBottom - element.videoTop) * group.scale /
                        element.scaleDivisor);
                } else {
                    element.videoScreenLeft = 0;
                    element.videoScreenTop = 0;
                    element.videoScreenWidth = 1;
                    element.videoScreenHeight = 1;
                }
            }

            element.layoutValid = true;
            // For unloaded or hidden plugins we don't attach any surfaces.
            element.showSurface = group.positionValid && element.visible;

            // A forced screen rectangle replaces the video rectangle with the whole plugin area,
            // whether or not video was requested.
            if (element.useScreenRect) {
                element.videoScreenLeft = element.screenLeft;
                element.videoScreenTop = element.screenTop;
                element.videoScreenWidth = element.screenWidth;
                element.videoScreenHeight = element.screenHeight;
            }
        }

        // Cleared after the element lock is released; applyWindowPosition uses it to skip
        // unchanged elements.
        element.layoutDirty = false;

        // A fullscreen element's view belongs to the surfaces manager, so page visibility, view
        // attachment and repaints are skipped for it.
        if (!element.fullscreen)
        {
            Display display = AppContext.getActivity().getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Off screen means entirely to the left, above, right or below the display. Example:
            // screenLeft=-300 with screenWidth=200 ends at -100 and counts as off screen.
            boolean offScreen = element.screenLeft + element.screenWidth < 0 ||
                          element.screenTop + element.screenHeight < 0 ||
                          element.screenLeft >= screenWidth ||
                          element.screenTop >= screenHeight;
            element.left = element.screenLeft;
            element.top = element.screenTop;

            boolean scheduleVideoRedraw = element.videoRequested;

            // PluginBridge.a is called only when the hidden state flips, not on every layout.
            if (element.hidden) {
                if (!offScreen && element.showSurface) {
                    // Plugin is not hidden anymore
                    PluginBridge.a(element.pluginId, false);
                    element.hidden = false;
                }
            } else {
                if (offScreen || !element.showSurface) {
                    // Plugin got hidden
                    PluginBridge.a(element.pluginId, true);
                    element.hidden = true;
                }
            }

            // Elements without a video surface show their view directly. When shown, the pending
            // attach is removed before it is posted again, so at most one attach waits on the
            // handler; when not shown, the view is removed.
            if (element.instance != null && !element.usesVideoSurface()) {
                if (element.showSurface) {
                    // Re-post the pending attach of the plugin view
                    PluginInstance pluginInstance = element.instance;
                    if (pluginInstance.view != null) {
                        pluginInstance.manager.surfacesGroup.getHandler().removeCallbacks(pluginInstance.attachRunnable);
                        pluginInstance.manager.surfacesGroup.getHandler().post(pluginInstance.attachRunnable);
                    }
                } else {
                    element.instance.removeView();
                }
            }

            // Texture and video elements are drawn by the content view, so it is asked to repaint
            // with the new layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (element.needsSurfaceTextures() || element.usesVideoSurface()) && AppContext.getContentView() != null) {
                ((BreamView) AppContext.getContentView()).requestRepaint();
            }
        }
    }

    /**
     * With null, each group's visibility is checked again through pluginHost and its cached
     * hostKey. With a position, only the group whose id matches takes the new offset, scale and
     * zoom, and every other valid group is marked invalid and laid out hidden. Both paths then
     * rebuild and return the visible region.
     */
    public final Region applyWindowPosition(GogiWindowPosition position)
    {
        if (position == null)
        {
            synchronized (pluginGroups) {
                Iterator groupsIt = pluginGroups.iterator();
                while (groupsIt.hasNext()) {
                    PluginGroup group = (PluginGroup)groupsIt.next();

                    boolean positionValid = pluginHost.isWindowVisible(group.hostKey);
                    boolean positionChanged = group.positionValid != positionValid;
                    group.positionValid = positionValid;

                    // A group that is still invisible is skipped, even with dirty elements; they
                    // stay dirty until it becomes visible again.
                    if (!positionValid && !positionChanged) {
                        continue;
                    }

                    Iterator elementsIt = group.elements.iterator();
                    while (elementsIt.hasNext()) {
                        PluginElement element = (PluginElement)elementsIt.next();
                        if (!positionChanged && !element.layoutDirty) {
                            continue;
                        }
                        updatePluginLayout(element, group);
                    }
                }
            }
        }
        else
        {
            synchronized (pluginGroups) {
                Iterator groupsIt = pluginGroups.iterator();
                while (groupsIt.hasNext()) {
                    PluginGroup group = (PluginGroup)groupsIt.next();

                    GogiWindowPosition groupPosition = null;

                    if (position != null && position.groupId == group.groupId) {
                        // Cache the host window of this group; it is kept
                        // when no position is given for the group

                        group.hostKey = position.hostKey;
                        groupPosition = position;
                    }

                    if (groupPosition != null) {
                        // A group that was invalid counts as changed, so all its elements are laid
                        // out when it becomes valid again.
                        boolean positionChanged =
                                group.offsetX != position.offsetX ||
                                group.offsetY != position.offsetY ||
                                group.scale != position.scale ||
                                group.zoom != position.zoom ||
                                !group.positionValid;

                        group.offsetX = position.offsetX;
                        group.offsetY = position.offsetY;
                        group.scale = position.scale;
                        group.zoom = position.zoom;
                        group.positionValid = true;

                        Iterator elementsIt = group.elements.iterator();
                        while (elementsIt.hasNext()) {
                            PluginElement element = (PluginElement)elementsIt.next();
                            if (!positionChanged && !element.layoutDirty) {
                                continue;
                            }
                            updatePluginLayout(element, group);
                        }
                        continue;
                    }

                    // A group not named in the position loses validity. The relayout then sets
                    // showSurface false for its elements, which hides them.
                    if (group.positionValid) {
                        group.positionValid = false;
                        Iterator elementsIt = group.elements.iterator();
                        while (elementsIt.hasNext()) {
                            PluginElement element = (PluginElement)elementsIt.next();
                            updatePluginLayout(element, group);
                        }
                    }
                }
            }
        }

        visibleRegion = computeVisibleRegion();
        return visibleRegion;
    }

    /**
     * Union of the last computed screen rectangles of visible elements in valid groups. It tests
     * element.visible, not hidden, so an element laid out off screen still adds its rectangle. No
     * such element gives an empty region.
     */
    private Region computeVisibleRegion()
    {
        Region region = new Region();
        synchronized (pluginGroups) {
            Iterator groupsIt = pluginGroups.iterator();
            while (groupsIt.hasNext()) {
                PluginGroup group = (PluginGroup)groupsIt.next();
                if (!group.positionValid) {
                    continue;
                }

                Iterator elementsIt = group.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();
                    if (!element.visible) {
                        continue;
                    }

                    int left = element.screenLeft;
                    int top = element.screenTop;
                    int width = element.screenWidth;
                    int height = element.screenHeight;

                    region.union(new Rect(left, top, left + width, top + height));
                }
            }
            return region;
        }
    }

    /**
     * Does nothing while paused. A fullscreen element alone gets PluginBridge.b with true and then
     * false. Otherwise every element showing a surface gets PluginBridge.b(id), and the pair as
     * well unless it is hidden.
     */
    public final void refreshPlugins()
    {
        if (paused) {
            return;
        }

        synchronized (pluginGroups) {
            if (fullScreenPlugin != null) {
                PluginBridge.b(fullScreenPlugin.pluginId, true);
                PluginBridge.b(fullScreenPlugin.pluginId, false);
                return;
            }

            Iterator groupsIt = pluginGroups.iterator();
            while (groupsIt.hasNext()) {
                PluginGroup group = (PluginGroup)groupsIt.next();

                Iterator elementsIt = group.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();
                    if (element.showSurface) {
                        PluginBridge.b(element.pluginId);

                        if (element.hidden) {
                            /* Hidden plugins are not paused and resumed. */
                            continue;
                        }

                        PluginBridge.b(element.pluginId, true);
                        PluginBridge.b(element.pluginId, false);
                    }
                }
            }
        }
    }

    /**
     * A null region turns off touch routing: handleTouchEvent returns false and getClipRegion
     * returns null.
     */
    public final void setTouchRegion(Region region)
    {
        synchronized (focusLock) {
            touchRegion = region;
        }
    }

    public final boolean isPaused()
    {
        return paused;
    }

    /**
     * Pauses all plugins and detaches their views.
     */
    public final void handleOnPause()
    {
        if (!AppContext.isInitialized()) {
            return;
        }

        // Surfaces are reset only when the surfaces group exists and already has a handler.
        OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
        if (group != null && group.getHandler() != null)
        {
            group.resetSurfaces();
        }

        synchronized (pluginGroups) {
            // With a fullscreen element only that element is told to pause. Page views stay
            // attached and listeners get no onPause.
            if (fullScreenPlugin != null) {
                PluginBridge.b(fullScreenPlugin.pluginId, true);
                paused = true;
                return;
            }

            Iterator groupIt = pluginGroups.iterator();
            while (groupIt.hasNext()) {
                PluginGroup pluginGroup = (PluginGroup)groupIt.next();

                Iterator elementsIt = pluginGroup.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();

                    PluginBridge.b(element.pluginId, true);
                    if (element.instance != null) {
                        element.instance.removeView();
                    }
                    if (element.listener != null) {
                        element.listener.onPause();
                    }
                }
            }
        }

        // Set only after all elements were handled; an early return for an uninitialised context
        // leaves it unchanged.
        paused = true;
    }

    /**
     * Schedules the resume task to run after one second.
     */
    public final void schedulePollTask()
    {
        if (!AppContext.isInitialized()) {
            return;
        }

        OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
        if (group != null && group.getHandler() != null) {
            // Removing the pending task first makes repeated calls restart the one-second delay
            // instead of queueing several runs.
            group.getHandler().removeCallbacks(pollTask);
            group.getHandler().postDelayed(pollTask, 1000);
        }
    }

    /**
     * Resumes all plugins and recomputes their layout.
     */
    void handleOnResumeUIThread()
    {
        OperaPluginSurfacesGroup group = OperaPluginSurfacesGroup.getInstance();
        if (group == null) {
            return;
        }

        group.resetSurfaces();
        paused = false;

        synchronized (pluginGroups) {
            if (fullScreenPlugin != null) {
                PluginBridge.b(fullScreenPlugin.pluginId, false);
                paused = false;
                return;
            }

            Iterator groupIt = pluginGroups.iterator();
            while (groupIt.hasNext()) {
                PluginGroup pluginGroup = (PluginGroup)groupIt.next();

                Iterator elementsIt = pluginGroup.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();

                    PluginBridge.b(element.pluginId, false);
                    updatePluginLayout(element, element.group);
                    if (element.usesVideoSurface()) {
                        PluginBridge.a(element.pluginId, element.defaultWidth, element.defaultHeight);
                    }
                    if (element.listener != null) {
                        element.listener.onResume();
                    }
                }
            }
        }
    }

    /**
     * Calls PluginBridge.c once for every registered element, under the registry monitor.
     */
    public final void notifyPluginsChanged()
    {
        synchronized (pluginGroups) {
            Iterator groupIt = pluginGroups.iterator();
            while (groupIt.hasNext()) {
                PluginGroup group = (PluginGroup)groupIt.next();

                Iterator elementsIt = group.elements.iterator();
                while (elementsIt.hasNext()) {
                    PluginElement element = (PluginElement)elementsIt.next();

                    PluginBridge.c(element.pluginId);
                }
            }
        }
    }

    /** pops up keyboard if there is no hardware keyboard or it is hidden */
    public final void handleKeyboardChange(long pluginId, boolean focused)
    {
        boolean hardKeyboard =
            context.getResources().getConfiguration().keyboard ==
                                       Configuration.KEYBOARD_QWERTY;
        boolean hardKeyboardHidden =
            context.getResources().getConfiguration().hardKeyboardHidden ==
                Configuration.HARDKEYBOARDHIDDEN_YES;

        // Nothing is posted when a hardware QWERTY keyboard is present and not hidden. Otherwise a
        // SoftInputTask runs on the edit text's handler thread.
        if (!hardKeyboard || hardKeyboardHidden) {
            PluginEditText  editText = OperaPluginSurfacesGroup.getInstance().getEditText();

            editText.getHandler().post(new SoftInputTask(this, focused, editText, pluginId));
        }
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * System.gc is only a request; the runtime decides whether a collection happens.
     */
    public static void runGarbageCollection()
    {
        System.gc();
    }

    public final void setFocusedPlugin(long pluginId, int resFocus)
    {
        // Looked up before the focus lock is taken: unregisterPlugin takes the group lock, then the
        // focus lock, so holding the focus lock while taking the group lock could deadlock.
        PluginElement plElement = findPlugin(pluginId, 0);
        synchronized (focusLock) {
            // Moving focus to another element while one is still focused throws, including an
            // unknown id (null) while an element is focused. Example: with A focused,
            // setFocusedPlugin(B, 1) throws; setFocusedPlugin(A, 0) must come first.
            if (plElement != focusedPlugin) {
                /* Sanity check: if someone has the focus */
                if (focusedPlugin != null) {
                    throw new IllegalStateException("Requesting new focus but previous focused plugin didn't receive kill focus");
                }

                focusedPlugin = plElement;
            }

            // 1 = gain focus, 0 = kill focus
            if (resFocus <= 0) {
                focusedPlugin = null;
            }

            if (focusedPlugin != null) {
                // Gaining focus re-arms the single kill-focus call that handleTouchEvent makes on
                // a touch outside the plugin.
                killFocusSent = false;
            }
        }
    }

    /**
     * The element's bounds clipped to the touch region; null while no touch region is set. The
     * touch region is read under focusLock.
     */
    public final Region getClipRegion(PluginElement element)
    {
        Region newClip = new Region(element.getBounds());

        synchronized (focusLock) {
            if (touchRegion == null)
                return null;
            newClip.op(touchRegion, Region.Op.INTERSECT);
        }
        return newClip;
    }

    /* Touch event handling */
    private long lastEventTime = 0;
    private int lastTouchX = 0;
    private int lastTouchY = 0;

    /**
     * Only the focused plugin receives touches, and only inside its bounds clipped to the touch
     * region. Inside, the point is converted back to plugin coordinates, the inverse of the layout
     * formula, so group.scale must not be zero. Example: x=170, offsetX=20, scale=150,
     * scaleDivisor=100 gives 100*(170-20)/150 = 100. A touch outside sends one kill focus and
     * returns false.
     */
    public final boolean handleTouchEvent(MotionEvent motionEvent)
    {
        boolean result = false;

        synchronized (focusLock) {
            if (focusedPlugin == null || touchRegion == null) {
                return false;
            }

            long eventTime = motionEvent.getEventTime();
            int x = (int)motionEvent.getX();
            int y = (int)motionEvent.getY();

            PluginElement plElement = focusedPlugin;

            PluginGroup group = plElement.group;
            Region plClip = new Region(plElement.getBounds());
            plClip.op(touchRegion, Region.Op.INTERSECT);

            if (plClip.contains(x, y)) {
                int pluginX = plElement.scaleDivisor * (x - group.offsetX) / group.scale;
                int pluginY = plElement.scaleDivisor * (y - group.offsetY) / group.scale;

                // Dropped moves still return true, so the caller treats them as consumed. Example:
                // last event at 1000 ms and a move at 1030 ms is dropped; a move at 1060 ms within
                // 10 units of the last point is dropped too.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // at most one move event per 50 ms
                    if (eventTime - lastEventTime < 50) {
                        return true;
                    }
                    // ignore move events close to the last one sent
                    if (Math.abs(lastTouchX - pluginX) <= 10 && Math.abs(lastTouchY - pluginY) <= 10) {
                        return true;
                    }
                }

                int action = motionEvent.getAction();

                PluginBridge.a(plElement.pluginId, pluginX, pluginY, action);
                // remember the time of last sent action
                lastEventTime = eventTime;
                lastTouchX = pluginX;
                lastTouchY = pluginY;
                result = true;
            } else {
                // killFocusSent stays true until setFocusedPlugin gives focus again, so further
                // outside touches send nothing.
                if (!killFocusSent) {
                    PluginBridge.a(plElement.pluginId, 0);
                    killFocusSent = true;
                }
            }
        }
        return result;
    }

    /**
     * @return whether the event was processed or not
     */
    public final boolean handleKeyEvent(KeyEvent keyEvent)
    {
        boolean result = false;

        synchronized (focusLock) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && fullScreenPlugin != null) {
                hideFullScreenPlugin(fullScreenPlugin.pluginId);
                result = true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && focusedPlugin != null) {
                PluginBridge.a(focusedPlugin.pluginId, 0);
                result = true;
            } else if (touchRegion != null && focusedPlugin != null) {
                Region plClip = new Region(focusedPlugin.getBounds());
                plClip.op(touchRegion, Region.Op.INTERSECT);

                if (plClip.isEmpty()) {
                    result = false;
                } else {
                    result = sendKeyEvent(focusedPlugin.pluginId, keyEvent);
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * An id of 0 or a null event returns false. Otherwise action, key code, alt and shift state,
     * repeat count and the Unicode character for the current meta state are forwarded, and the
     * result is true. Non-printing keys give a character of 0.
     */
    public static boolean sendKeyEvent(long pluginId, KeyEvent keyEvent)
    {
        if (pluginId == 0 || keyEvent == null) {
            return false;
        }

        PluginBridge.a(pluginId,
                                    keyEvent.getAction(),
                                    keyEvent.getKeyCode(),
                                    0,
                                    keyEvent.isAltPressed(),
                                    keyEvent.isShiftPressed(),
                                    keyEvent.getRepeatCount(),
                                    keyEvent.getUnicodeChar(keyEvent.getMetaState()));
        return true;
    }

    /**
     * Flips paused and tells the elements through PluginBridge.b. Unlike handleOnPause and
     * handleOnResumeUIThread, it leaves views, layout and listeners alone. With a fullscreen
     * element only that element is told.
     */
    public final void togglePause()
    {
        if (paused)
        {
            synchronized (pluginGroups) {
                if (fullScreenPlugin != null) {
                    PluginBridge.b(fullScreenPlugin.pluginId, false);
                    paused = false;
                    return;
                }

                Iterator groupIt = pluginGroups.iterator();
                while (groupIt.hasNext()) {
                    PluginGroup group = (PluginGroup)groupIt.next();

                    Iterator elementIt = group.elements.iterator();
                    while (elementIt.hasNext()) {
                        PluginElement element = (PluginElement)elementIt.next();

                        PluginBridge.b(element.pluginId, false);
                    }
                }
            }
            paused = false;
        }
        else
        {
            synchronized (pluginGroups) {
                if (fullScreenPlugin != null) {
                    PluginBridge.b(fullScreenPlugin.pluginId, true);
                    paused = true;
                    return;
                }

                Iterator groupIt = pluginGroups.iterator();
                while (groupIt.hasNext()) {
                    PluginGroup group = (PluginGroup)groupIt.next();

                    Iterator elementIt = group.elements.iterator();
                    while (elementIt.hasNext()) {
                        PluginElement element = (PluginElement)elementIt.next();

                        PluginBridge.b(element.pluginId, true);
                    }
                }
            }
            paused = true;
        }
    }

    /**
     * @return the current plugin state depending on which plugins are loaded in the system
     */
    public final int getPluginState()
    {
        synchronized (pluginState) {
            return pluginState;
        }
    }

    /**
     * Returns 1 when the default locale's language equals "ja" or "ja_JP", and 0 for any other
     * language.
     */
    public static int getLocaleFlag()
    {
        String language = Locale.getDefault().getLanguage();
        return language.equals("ja_JP") || language.equals("ja") ?
                1 : 0;
    }

    /**
     * No effect when there is no content view; otherwise asks it to repaint.
     */
    public static void invalidateDisplay()
    {
        if (AppContext.getContentView() != null) {
            ((BreamView) AppContext.getContentView()).requestRepaint();
        }
    }

    /**
     * One Runnable per manager. schedulePollTask passes this same object to removeCallbacks and
     * postDelayed, so the removal matches the earlier post.
     */
    final Runnable pollTask = new ResumePluginsTask(this);
}
