/*
 * Runs in the background after CrashHandler starts it. It picks the log to send, which is logcat
 * output for a native crash and the captured stack trace for a Java crash. It posts that log with
 * report text from the owner's CrashInfo, so the owner's reporter must already exist when
 * doInBackground runs. The process is killed at the end whatever happened to the upload.
 */
package com.opera.crashhandler;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CrashUploadTask extends AsyncTask<Void, Void, Void> {

	final CrashHandler owner;
	final boolean nativeCrash;
	final String javaStackTrace;

	CrashUploadTask(CrashHandler crashHandler, boolean nativeCrash,
			String javaStackTrace) {
		this.owner = crashHandler;
		this.nativeCrash = nativeCrash;
		this.javaStackTrace = javaStackTrace;
	}

	@Override
	protected Void doInBackground(Void... args) {
		if (nativeCrash) {
			uploadReport(true, readLogcat());
		} else {
			// Removes every run of spaces or tabs followed by "at ", so the frame line "\tat
			// a.B.c(B.java:1)" becomes "a.B.c(B.java:1)".
			uploadReport(false, javaStackTrace.replaceAll("[ \t]*at ", ""));
		}
		return null;
	}

	/**
	 * Holds each logcat process in turn; onCancelled destroys the latest one.
	 */
	Process process;

	@Override
	protected void onCancelled() {
		this.process.destroy();
	}

	/**
	 * Returns the last dump read even if it never passed the line threshold. An I/O error or
	 * interrupt returns null instead, which makes uploadReport skip the upload.
	 */
	private String readLogcat() {
		String logcat = null;
		try {
			// Retry up to three times, pausing between attempts, until more
			// than 200 debug lines are found.
			Pattern logLine = Pattern.compile("I/DEBUG   \\([ ]*[0-9]+\\): ");
			boolean valid = false;
			int delayMS = 2000;
			final int maxEntries = 200;
			int attempt = 0;
			final int maxAttempts = 3;

			while (attempt < maxAttempts && !valid) {
				attempt++;
				this.process = Runtime.getRuntime().exec(
						new String[] { "logcat", "-d" });
				logcat = CrashLogReader.readStream(process.getInputStream());

				if (logcat != null) {
					int stackEntries = 0;
					Matcher m = logLine.matcher(logcat);

					while (m.find()) {
						stackEntries++;
						if (stackEntries > maxEntries) {
							valid = true;
							break;
						}
					}
					// A dump that is too short waits 2000 ms before the next attempt, and this
					// wait also follows the third attempt.
					if (!valid) {
						Thread.sleep(delayMS);
					}
				}
			}
		} catch (IOException e) {
			logcat = null;
		} catch (InterruptedException e) {
			logcat = null;
		}
		return logcat;
	}

	/**
	 * POST the crash report to the crash server.
	 */
	private void uploadReport(boolean nativeCrash, String log) {
		// A null log skips the POST but still reaches the process kill below.
		if (log != null) {
			try {
				final CrashReportUpload upload = new CrashReportUpload(
						"https://crash.example/upload.php");
				upload.addFormField("email", "crashhandler@crash.example");
				upload.addFormField("url", CrashInfo.getStrippedLatestUrl());
				upload.addFormField("userComments", this.owner.reporter
						.buildReportText());

				final CrashLogReader logReader = new CrashLogReader(
						this.owner.reporter);
				final StringBuilder out = new StringBuilder();
				logReader.writeReport(nativeCrash, log, out);

				final ByteArrayInputStream logInputStream = new ByteArrayInputStream(
						out.toString().getBytes("UTF-8"));
				upload.addFile(logInputStream, "crashlog.log");
				upload.send();
				// Only these three error types are swallowed, and the kill below still runs after
				// any of them.
				upload.close();
			} catch (final IllegalAccessError e) {
			} catch (final IllegalStateException e) {
			} catch (final IOException e) {
				// Sending data failed. Ignore.
			}
		}
		// Kill the crash handler process.
		CrashHandler.killProcess();
	}
}
