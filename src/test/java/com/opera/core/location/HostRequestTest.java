/*
 * Serves a 100000-byte page from an HTTP server on this machine and checks that both host-request
 * entry points stream it to the engine as data calls, followed by one bare end call. The requests
 * run off the test thread, so awaitEnd polls the recorded calls and received joins the chunks back
 * into text. ShadowHostBridge.accepting decides whether the engine takes data; it is static, so it
 * is set before and after each test.
 */
package com.opera.core.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;
import com.opera.useragent.device.HandleBridge;
import com.opera.useragent.device.NetworkBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** The engine's host requests fetch a page this machine serves and stream it back. */
@RunWith(RobolectricTestRunner.class)
public class HostRequestTest {
    /**
     * Filled with a repeating a to z pattern, so a lost, doubled or reordered chunk changes the
     * joined text.
     */
    private static final byte[] PAGE = new byte[100000];
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < PAGE.length; i++) {
            PAGE[i] = (byte) ('a' + i % 26);
        }
        // Port 0 lets the system choose a free port, which the URL below reads back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/page", exchange -> {
            exchange.sendResponseHeaders(200, PAGE.length);
            exchange.getResponseBody().write(PAGE);
            exchange.close();
        });
        server.start();
        url = "http://service.example:" + server.getAddress().getPort() + "/page";
        Engine.clear();
        // Set before the activity starts, so data is accepted unless a test turns it off.
        ShadowHostBridge.accepting = true;
        Robolectric.buildActivity(OperaActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop(0);
        // Reset because the field is static and would otherwise leave the next test refusing data.
        ShadowHostBridge.accepting = true;
    }

    private static void awaitEnd(String end) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), for the end call, and returns quietly
        // on timeout so that the assertion which follows reports the failure.
        for (int i = 0; i < 100 && Engine.callsTo(end).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private static String received(String prefix) {
        StringBuilder text = new StringBuilder();
        for (String call : Engine.callsTo(prefix)) {
            // Each data call reads as prefix, chunk, ')'. The loop keeps only the chunk, so
            // "HostBridge.a(7, abc)" with prefix "HostBridge.a(7, " appends "abc".
            text.append(call, prefix.length(), call.length() - 1);
        }
        return text.toString();
    }

    @Test
    public void bothHostRequestsStreamThePageThenEnd() throws Exception {
        assertTrue(HostBridge.sendRequest(url, 7));
        awaitEnd("HostBridge.a(7)");
        assertEquals(new String(PAGE), received("HostBridge.a(7, "));
        List<String> calls = Engine.callsTo("HostBridge.a(7");
        // The bare end call must come after every data call, so it is last among the calls for
        // request 7.
        assertEquals("HostBridge.a(7)", calls.get(calls.size() - 1));

        assertTrue(NetworkBridge.submitHostReport(url, 8));
        awaitEnd("NetworkBridge.a(8)");
        assertEquals(new String(PAGE), received("NetworkBridge.a(8, "));
    }

    @Test
    public void requestStopsWhenTheEngineRefusesData() throws Exception {
        ShadowHostBridge.accepting = false;
        HostBridge.sendRequest(url, 9);
        awaitEnd("HostBridge.a(9)");
        // When the engine refuses data, exactly one data call is made before the request ends.
        assertEquals(1, Engine.callsTo("HostBridge.a(9, ").size());
        assertEquals(1, Engine.callsTo("HostBridge.a(9)").size());
    }

    @Test
    public void controllerAndHandleValuesGoBackToTheEngine() throws Exception {
        // Both calls answer asynchronously, first with a bare call and then with one carrying the
        // value 1, so each waits for the call with a value.
        CallbackBridge.register(5);
        HandleBridge.releaseHandle(6);
        awaitEnd("CallbackBridge.a(5, ");
        awaitEnd("HandleBridge.a(6, ");
        assertEquals(List.of("CallbackBridge.a(5)", "CallbackBridge.a(5, 1)"), Engine.callsTo("CallbackBridge.a(5"));
        assertEquals(List.of("HandleBridge.a(6)", "HandleBridge.a(6, 1)"), Engine.callsTo("HandleBridge.a(6"));
    }
}
