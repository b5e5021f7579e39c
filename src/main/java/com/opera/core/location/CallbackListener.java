/*
 * Lets a ControllerTask reach native code: setValue and getValue pass the controller id straight
 * to CallbackBridge.a and return its result unchanged.
 */
package com.opera.core.location;

import com.opera.common.net.tasks.jni.ControllerCallback;

final class CallbackListener implements ControllerCallback {
	@Override
	public final void setValue(long controllerId, int aValue) {
		CallbackBridge.a(controllerId, aValue);
	}

	@Override
	public final int getValue(long controllerId) {
		return CallbackBridge.a(controllerId);
	}
}
