package com.opera.stubs;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash server, which cannot be had here: a path on StandInServer's HTTPS server
 * (127.0.0.1:443), reached through the JVM's hosts file (stubs/hosts maps crash.example here),
 * which it starts and stops. POST /upload.php takes a
 * multipart/form-data report and keeps each part by its field name (a file part's text too).
 */
public final class CrashServer {
    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*)", Pattern.DOTALL);
    private static HttpContext context;

    /** The parts of each upload received, by field name, in order of arrival. */
    public static final Map<String, String> received = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private CrashServer() {
    }

    public static synchronized void start() throws Exception {
        HttpServer s = StandInServer.start();
        if (context != null && context.getServer() == s) {
            return;
        }
        context = s.createContext("/upload.php", exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int at = type.indexOf("boundary=");
            int status = 400;
            if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String part : body.split("--" + Pattern.quote(type.substring(at + 9)))) {
                    Matcher m = PART.matcher(part);
                    if (m.find()) {
                        received.put(m.group(1), m.group(2).replaceAll("\\r\\n$", ""));
                    }
                }
                System.out.println("crash server: got " + received.keySet());
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    /** Stops StandInServer, which the path lives on. */
    public static synchronized void stop() {
        if (context != null) {
            StandInServer.stop();
            context = null;
        }
        received.clear();
    }
}
