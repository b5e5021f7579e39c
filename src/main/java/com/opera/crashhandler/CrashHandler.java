/*
 * Turns a crash in the running app into an upload. A static call copies crash context from
 * CrashInfo into an Intent and starts this service with it. The service copies the extras back
 * into CrashInfo's static fields, creates a CrashInfo reporter and runs a CrashUploadTask, which
 * reads the reporter through this service and ends the process when it finishes. setContext must
 * run before any crash, because reportCrash does nothing while no context is set.
 */
package com.opera.crashhandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.RejectedExecutionException;

/**
 * Service that collects crash information and uploads a crash report.
 */
public class CrashHandler extends Service {

	/**
	 * Report builder for the crash being handled; each handled intent replaces it.
	 */
	CrashInfo reporter;
	/**
	 * Static so that the crash entry points can reach it without an instance; it stays null until
	 * setContext is called.
	 */
	private static Context appContext = null;

	/**
	 * Set the global context. Must be called before the crash happens.
	 */
	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Launch this crash handler for a native signal.
	 */
	public static void crashNative() {
		reportCrash(true, null);
	}

	/**
	 * Launch this crash handler for an uncaught java exception.
	 */
	public static void crashJava(Throwable e) {
		reportCrash(false, e);
	}

	/**
	 * e is read only for Java crashes; a native crash skips the stack trace, so e may be null
	 * then.
	 */
	private static void reportCrash(boolean nativeCrash, Throwable e) {
		if (appContext == null) {
			return;
		}

		// Combine the cached memory maps.
		CrashInfo.getMapsCombined();

		Intent serviceIntent = new Intent(appContext, CrashHandler.class);
		serviceIntent.putExtra("activeUrl", CrashInfo.getActiveUrl());
		serviceIntent.putExtra("latestUrl", CrashInfo.getLatestUrl());
		serviceIntent.putExtra("nativeCrash", nativeCrash);
		// Returns the string cached by the call above rather than joining the excerpts again.
		serviceIntent.putExtra("offsets", CrashInfo.getMapsCombined());
		serviceIntent.putExtra("previousVersionCode",
				CrashInfo.getPreviousVersionCode());
		serviceIntent.putExtra("status", CrashInfo.getStatus());
		serviceIntent.putExtra("tabs", CrashInfo.getTabs());

		// Java crashes add the full printed stack trace, causes included, as a single string.
		if (!nativeCrash) {
			final StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			serviceIntent.putExtra("javaStackTrace", stackTrace.toString());
		}

		// If starting the service throws RejectedExecutionException, the crash report is dropped
		// without notice.
		try {
			appContext.startService(serviceIntent);
		} catch (RejectedExecutionException ex) {
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return handleIntent(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new CrashBinder(this);
	}

	/**
	 * Restores each captured value into CrashInfo so that the reporter and the upload see
	 * crash-time data. A null intent returns without uploading.
	 */
	private int handleIntent(Intent intent) {
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			CrashInfo.setActiveUrl(bundle.getString("activeUrl"));
			CrashInfo.setLatestUrl(bundle.getString("latestUrl"));
			CrashInfo.setMapsCache(bundle.getString("offsets"));
			CrashInfo.setPreviousVersionCode(bundle
					.getInt("previousVersionCode"));
			CrashInfo.setStatus(bundle.getString("status"));
			CrashInfo.setTabsOverride(bundle.getString("tabs"));
		}

		// The reporter must exist before the task starts, because CrashUploadTask reads it through
		// this service.
		reporter = new CrashInfo(this);

		final boolean nativeCrash = bundle.getBoolean("nativeCrash");
		final String javaStackTrace = bundle.getString("javaStackTrace");
		new CrashUploadTask(this, nativeCrash, javaStackTrace).execute();

		// Return value should NOT restore this service once it's killed in low memory situations.
		return Service.START_NOT_STICKY;
	}

	/**
	 * kill this process.
	 */
	public static void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * triggerCrash and the two private variants all throw the same RuntimeException on the calling
	 * thread.
	 */
	public static void triggerCrash() {
		throwCrash();
	}

	private static void triggerCrashJava() {
		throwCrash();
	}

	private static void triggerCrashNative() {
		throwCrash();
	}

	private static void throwCrash() {
		throw new RuntimeException("CRASH ON DEMAND!");
	}
}
