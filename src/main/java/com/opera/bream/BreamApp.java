package com.opera.bream;

import android.os.Handler;
import android.os.Looper;

public final class BreamApp { // singleton holding a session.

	private final Handler handler; // handler on the main looper.
	
	public final Handler getHandler() { return handler; }
	
	private BreamSession session;
	
	/**
	 * Replaces any previous session; getSession returns null until this has run.
	 */
	public final void createSession() {
		this.session = new BreamSession();
	}
	
	public final BreamSession getSession() {
		return this.session;
	}
	
	private BreamApp() {
		// Work posted to this handler runs on the main thread, whatever thread posts it.
		handler = new Handler(Looper.getMainLooper());
	}
	
	private static BreamApp instance = null;
	
	public static BreamApp getInstance() {
		if (instance == null) { // this is not thread safe
			instance = new BreamApp();
		}
		return instance;
	}
}
