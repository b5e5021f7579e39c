/*
 * A binder that holds the service, so a client in the same process can reach it through owner.
 */
package com.opera.crashhandler;

import android.os.Binder;

/**
 * The binder a client bound to CrashHandler gets.
 */
final class CrashBinder extends Binder {
	final CrashHandler owner;

	CrashBinder(CrashHandler crashHandler) {
		this.owner = crashHandler;
	}
}
