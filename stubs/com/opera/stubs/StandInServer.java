package com.opera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Stand-in for the app's servers (ad service, stats and message server), which cannot be had
 * here. One HTTPS server on 127.0.0.1:443: the JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts)
 * points service.example and messages.example here, and its self-signed certificate (made by the
 * build with keytool) is the JVM's trust store from its start (-Djavax.net.ssl.trustStore, set in
 * the pom's surefire argLine), so the app's URLs stay as written.
 * POST /adv answers an ad page built from the device JSON; POST /stats records the ping;
 * POST /mess answers the next queued message (empty when none). Messages come from queueMessage
 * or, at start, from the file named by -Dstandin.messages (one JSON object a line).
 */
public final class StandInServer {
    private static final String PASSWORD = "standin";
    private static HttpsServer server;
    private static File keyStore;
    private static SSLSocketFactory previousFactory;

    /** Bodies of the requests each path received, in order. */
    public static final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> pings = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> polls = Collections.synchronizedList(new ArrayList<String>());
    private static final LinkedList<String> messages = new LinkedList<String>();

    private StandInServer() {
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized HttpsServer start() throws Exception {
        if (server != null) {
            return server;
        }
        if (keyStore == null) {
            keyStore = new File(System.getProperty("javax.net.ssl.trustStore"));
            String file = System.getProperty("standin.messages");
            if (file != null && !file.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        queueMessage(line.trim());
                    }
                }
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // The provider that comes first (Robolectric's Conscrypt) serves both ends.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/adv", new Handler() {
            String answer(String body) throws Exception {
                adRequests.add(body);
                JSONObject device = new JSONObject(body);
                return "<html><body><a href=\"https://service.example/click?u=" + device.optString("u")
                        + "\">An ad for " + device.optString("m") + " " + device.optString("e")
                        + " (" + device.optString("r") + ")</a></body></html>";
            }
        });
        s.createContext("/stats", new Handler() {
            String answer(String body) {
                pings.add(body);
                return "";
            }
        });
        s.createContext("/mess", new Handler() {
            String answer(String body) {
                polls.add(body);
                synchronized (messages) {
                    return messages.isEmpty() ? "" : messages.removeFirst();
                }
            }
        });
        s.start();
        server = s;
        return s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    public static void queueMessage(String json) {
        synchronized (messages) {
            messages.add(json);
        }
    }

    /** Forgets what was received and queued. */
    public static void clear() {
        adRequests.clear();
        pings.clear();
        polls.clear();
        synchronized (messages) {
            messages.clear();
        }
    }

    /** Reads the POST body, prints the exchange and answers 200 with answer(body). */
    private abstract static class Handler implements HttpHandler {
        abstract String answer(String body) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] reply;
            int status = 200;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("stand-in server: " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI() + " " + body);
                reply = answer(body).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }
}
