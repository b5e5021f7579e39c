/*
 * Checks crash reporting in the running app. An uncaught exception must reach the device's default
 * handler once and start the CrashHandler service once. Run by hand, that service sends the report
 * and the log to CrashServer and then kills the process. A second test checks that the log reader
 * keeps only the crash-dump lines of a native log and adds the cached memory maps. CrashServer is
 * stopped after each test.
 */
package com.opera.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.CrashServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** A crash in the running app starts CrashHandler, which uploads the report, then ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @After
    public void stopServer() {
        CrashServer.stop();
    }

    @Test
    public void javaCrashUploadsReportAndLogThenEndsTheProcess() throws Exception {
        CrashServer.start();
        // The device's default handler, which ends the app's process.
        List<Throwable> ending = new ArrayList<>();
        // Installed before any activity starts, so the app's handler finds it as the handler to
        // pass to; the list records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ending.add(e));
        Robolectric.buildActivity(OperaActivity.class).setup();
        // Starting the activity twice checks that the handler is installed once: the crash must
        // still reach ending once and start only one service.
        Robolectric.buildActivity(OperaActivity.class).setup();
        // The query value must not reach the report: the URL field and the TABS section keep the
        // address only up to '?'.
        CrashInfo.registerTab(1, "http://example.com/page?secret=1");
        IllegalStateException crash = new IllegalStateException("crash in the page");
        // Invokes whichever default handler is installed now, which is the app's, on the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(List.of(crash), ending);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CrashHandler.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Robolectric doesn't run started services itself, so the captured intent is delivered to
        // a built service by hand.
        Robolectric.buildService(CrashHandler.class, started).create().startCommand(0, 1);
        // Polls up to 100 times, 100 ms apart, idling the main looper each time so posted work
        // runs, until the process is marked killed.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("http://example.com/page?", CrashServer.received.get("url"));
        assertTrue(CrashServer.received.get("userComments").contains("PACKAGE_NAME=\"com.opera.spx\""));
        String log = CrashServer.received.get("file");
        assertTrue(log, log.contains("TABS:\nhttp://example.com/page?\n"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: crash in the page\n"));
        // The stack trace holds this test method's own frame, and javaCrash is the start of its
        // name.
        assertTrue(log, log.contains("\ncom.opera.crashhandler.CrashHandlerTest.javaCrash"));
    }

    @Test
    public void nativeLogKeepsOnlyTheCrashDumpLines() {
        // Caches one maps line, so the report's MAPS section can be checked against known text.
        CrashInfo.setMapsCache("40000000-40100000 r-xp 00000000 1f:01 7 /data/libopera.so\n");
        StringBuilder out = new StringBuilder();
        // Of the four log lines, only the two tagged DEBUG are kept, with everything up to and
        // including the space after "): " removed. So "I/DEBUG   (   31):          #00 ..."
        // becomes "         #00 ...", and both kept lines end the BACKTRACE section.
        new CrashLogReader(new CrashInfo(RuntimeEnvironment.getApplication())).writeReport(true,
                "D/dalvikvm(  812): GC freed 12K\n"
                + "I/DEBUG   (   31): signal 11 (SIGSEGV), fault addr 00000000\n"
                + "I/ActivityManager(  60): Process com.opera.spx has died\n"
                + "I/DEBUG   (   31):          #00  pc 0001a2b4  /data/libopera.so\n", out);

        String report = out.toString();
        assertTrue(report, report.contains("MAPS:\n40000000-40100000 r-xp 00000000 1f:01 7 /data/libopera.so\n"));
        assertTrue(report, report.endsWith("BACKTRACE:\nsignal 11 (SIGSEGV), fault addr 00000000\n"
                + "         #00  pc 0001a2b4  /data/libopera.so\n"));
    }
}
