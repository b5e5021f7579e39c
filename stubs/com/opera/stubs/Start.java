package com.opera.stubs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start (stand-in for the device that launches the app): runs one activity
 * or service of the app in Robolectric with the intent given on the command line, lets the main
 * looper run, acts as the engine by calling the app's public static entry points, prints what
 * reached the engine, the notifications posted and which views show, and writes a PNG screenshot of the window with the
 * page view's surface composed in.
 * Run through surefire (see README): -Dtest=Start plus
 *   start.component  the class to start (an Activity or a Service)
 *   start.data       the intent's data URI (optional)
 *   start.extras     NAME=VALUE pairs separated by ';' (optional)
 *   start.seconds    how long the main looper runs after the start and after each call (default 2)
 *   start.call       static calls separated by ';', e.g. com.opera.core.location.EventSink.startGeoLocation(),
 *                    with literal arguments: "text", numbers, true/false, null, new pkg.Class("text")
 *   start.fonts      the folder of font files that the device's font setting names
 *                    (default /usr/share/fonts/truetype/dejavu, Debian's fonts-dejavu-core)
 *   start.servers    true to start the stand-in servers first (and print what they got at the end)
 *   start.screenshot the PNG to write (default target/start.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.ServiceBinding.class)
public class Start {
    private static final File FONT_SETTING = new File("/data/data/com.android.settings/app_fonts/sans.loc");

    @Test
    public void start() throws Exception {
        String component = System.getProperty("start.component", "com.opera.spx.OperaActivity");
        Duration wait = Duration.ofMillis((long) (1000 * Double.parseDouble(System.getProperty("start.seconds", "2"))));
        // The device's font setting, which the settings app keeps, names the folder.
        String fonts = System.getProperty("start.fonts", "/usr/share/fonts/truetype/dejavu");
        FONT_SETTING.getParentFile().mkdirs();
        Files.write(FONT_SETTING.toPath(), fonts.getBytes());
        FONT_SETTING.deleteOnExit();
        // The device has each media URL that a player is handed ready: a minute long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        if (Boolean.getBoolean("start.servers")) {
            StandInServer.start();
            CrashServer.start();
        }
        Class<?> cls = Class.forName(component);
        Intent intent = new Intent();
        String data = System.getProperty("start.data");
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (String pair : split(System.getProperty("start.extras", ""), ';')) {
            int eq = pair.indexOf('=');
            intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }

        Activity activity = null;
        if (Activity.class.isAssignableFrom(cls)) {
            activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        } else if (Service.class.isAssignableFrom(cls)) {
            // The start id is always 1 here, where Android gives each start of a service the next
            // id.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else {
            throw new IllegalArgumentException(component + " is neither an activity nor a service");
        }
        System.out.println("started: " + component);
        Surface surface = activity == null ? null : Surface.create(activity);
        if (activity != null) {
            prepareVideos(activity.getWindow().getDecorView());
        }
        settle(wait);

        for (String call : split(System.getProperty("start.call", ""), ';')) {
            System.out.println("call: " + call + " -> " + Calls.invoke(call));
            settle(wait);
        }
        if (Boolean.getBoolean("start.servers")) {
            System.out.println("stand-in servers got: ads " + StandInServer.adRequests + ", pings " + StandInServer.pings
                    + ", polls " + StandInServer.polls + ", crash report " + CrashServer.received);
        }

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + n.contentIntent);
        }
        if (activity != null) {
            View root = activity.getWindow().getDecorView();
            System.out.println("views shown:");
            printShown(root, "  ");
            screenshot(root, surface, System.getProperty("start.screenshot", "target/start.png"));
        }
    }

    /**
     * Lets the main looper run for the given time, its clock kept with the real one so that the
     * app's background work and its delayed tasks keep their pace, and starts each service that
     * the app asks for.
     */
    private static void settle(Duration wait) throws Exception {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (ran < wait.toMillis()) {
            Thread.sleep(20);
            long now = Math.min(System.currentTimeMillis() - start, wait.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("service started: " + service.getName());
                // A new instance is made for every start, where Android passes later starts to the
                // running service without another onCreate; the start id also stays 1.
                Robolectric.buildService(service, next).create().startCommand(0, 1);
            }
        }
    }

    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            }
            if (c == sep && depth == 0 && !quoted) {
                add(parts, part);
            } else {
                part.append(c);
            }
        }
        add(parts, part);
        return parts;
    }

    private static void add(List<String> parts, StringBuilder part) {
        if (part.toString().trim().length() > 0) {
            parts.add(part.toString().trim());
        }
        part.setLength(0);
    }

    /** The device has the media each video view names ready: it tells the view so. */
    private static void prepareVideos(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnPreparedListener() != null) {
            // Android hands the listener its MediaPlayer; here the listener gets null.
            shadowOf((VideoView) view).getOnPreparedListener().onPrepared(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                prepareVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printShown(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " @" + idName(view);
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printShown(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }

    /** Composes the window as the system does: the page view's surface below the window's views. */
    private static void screenshot(View root, Surface surface, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Drawable background = root.getBackground();
        if (surface != null && surface.view.getVisibility() == View.VISIBLE) {
            int[] at = new int[2];
            surface.view.getLocationInWindow(at);
            canvas.drawBitmap(surface.frame, at[0], at[1], null);
            root.setBackground(null);
        }
        root.draw(canvas);
        root.setBackground(background);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    /**
     * The system's part of a bind: the app's own service that the intent names is made and bound,
     * and its binder reaches the connection on the main looper.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ServiceBinding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Class<? extends Service> cls;
            try {
                // An intent without a component throws NullPointerException here, where Android
                // rejects an implicit service intent with IllegalArgumentException.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                return false;
            }
            System.out.println("service bound: " + cls.getName());
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }
    }

    /** The page view's surface, which the system gives it when its window shows. */
    static final class Surface {
        final SurfaceView view;
        final Bitmap frame;

        private Surface(SurfaceView view) {
            this.view = view;
            this.frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }

        static Surface create(Activity activity) {
            View main = com.opera.common.AppContext.getMainView();
            if (!(main instanceof SurfaceView) || main.getWidth() == 0 || !(main instanceof SurfaceHolder.Callback)) {
                return null;
            }
            Surface surface = new Surface((SurfaceView) main);
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    // Drawing lands in frame at once, where Android shows it only after
                    // unlockCanvasAndPost.
                    return new Canvas(surface.frame);
                }

                @Override
                public Canvas lockCanvas(Rect dirty) {
                    return new Canvas(surface.frame);
                }
            };
            SurfaceHolder.Callback callback = (SurfaceHolder.Callback) main;
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, main.getWidth(), main.getHeight());
            return surface;
        }
    }

    /**
     * Calls a public static method (or a method of an object that static fields lead to) named
     * with literal arguments, as the engine would.
     */
    static final class Calls {
        static Object invoke(String call) throws Exception {
            int open = call.indexOf('(');
            String qualified = call.substring(0, open).trim();
            int dot = qualified.lastIndexOf('.');
            String name = qualified.substring(dot + 1);
            // The longest prefix that names a class; what follows it are fields, static first.
            String path = qualified.substring(0, dot);
            int end = path.length();
            Class<?> owner = null;
            while (owner == null) {
                try {
                    owner = Class.forName(path.substring(0, end));
                } catch (ClassNotFoundException e) {
                    end = path.lastIndexOf('.', end - 1);
                    if (end < 0) {
                        throw e;
                    }
                }
            }
            Object target = null;
            for (String field : split(path.substring(end), '.')) {
                target = owner.getField(field).get(target);
                owner = target.getClass();
            }
            List<String> args = split(call.substring(open + 1, call.lastIndexOf(')')), ',');
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    Class<?>[] types = method.getParameterTypes();
                    boolean fits = true;
                    for (int i = 0; i < values.length && fits; i++) {
                        try {
                            values[i] = literal(args.get(i), types[i]);
                        } catch (IllegalArgumentException e) {
                            fits = false;
                        }
                    }
                    if (fits) {
                        return method.invoke(target, values);
                    }
                }
            }
            throw new NoSuchMethodException(call);
        }

        private static Object literal(String text, Class<?> type) throws Exception {
            if (text.startsWith("new ")) {
                // new pkg.Class("text"): an object made from one string, such as an exception
                int open = text.indexOf('(');
                Class<?> cls = Class.forName(text.substring(4, open).trim());
                if (!type.isAssignableFrom(cls)) {
                    throw new IllegalArgumentException(text);
                }
                return cls.getConstructor(String.class).newInstance(literal(text.substring(open + 1, text.lastIndexOf(')')).trim(), String.class));
            }
            boolean quoted = text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"");
            if (text.equals("null") && !type.isPrimitive()) {
                return null;
            }
            if (type == String.class || type == CharSequence.class || type == Object.class) {
                if (!quoted) {
                    throw new IllegalArgumentException(text);
                }
                return text.substring(1, text.length() - 1);
            }
            if (quoted) {
                throw new IllegalArgumentException(text);
            }
            String number = text.replaceAll("[LlFfDd]$", "");
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(number);
            } else if (type == long.class || type == Long.class) {
                return Long.parseLong(number);
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(number);
            } else if (type == float.class || type == Float.class) {
                return Float.parseFloat(number);
            } else if (type == boolean.class || type == Boolean.class) {
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException(text);
                }
                return Boolean.parseBoolean(text);
            } else if (type == char.class) {
                return text.charAt(1);
            }
            throw new IllegalArgumentException(text);
        }
    }
}
