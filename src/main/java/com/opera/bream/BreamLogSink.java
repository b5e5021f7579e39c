/*
 * Forwards each string passed to onSelected to the native log.
 */
package com.opera.bream;

import com.opera.bream.jni.NativeLog;
import com.opera.common.StringCallback;

public final class BreamLogSink implements StringCallback {
	@Override
	public final void onSelected(String str) {
		NativeLog.log(str);
	}
}
