/*
 * Turns Android input on the page view into the engine's key, touch and pinch events. Touch and
 * key events are first offered to the plugin manager, and handling stops there if it takes them. A
 * single finger goes to the inherited touchTracker and several fingers go to PinchGestureHandler.
 * Trackball, scroll wheel and hardware keys pass through sendKey, which maps the code with
 * KeyCodeMapper and calls NativeInput2. A true result tells the caller the event was consumed.
 */
package com.opera.bream;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.opera.bream.jni.NativeInput2;
import com.opera.common.MotionEventHelper;
import com.opera.plugins.OperaPluginManager;

/**
 * Routes the page view's input to the engine: plugins get the first look, one finger drags through
 * the touch tracker, two fingers pinch, and keys, trackball and scroll wheel become key events.
 */
final class InputEventHandler extends BreamInputHandler {
	private static InputEventHandler instance = null;

	private final PinchGestureHandler pinchHandler = new PinchGestureHandler();

	static InputEventHandler getInstance() {
		if (instance == null) {
			instance = new InputEventHandler();
		}
		return instance;
	}

	private static OperaPluginManager plugins() {
		return OperaPluginManager.getInstance(null);
	}

	@Override
	boolean handleTouch(MotionEvent event) {
		if (plugins().handleTouchEvent(event)) {
			return true;
		}
		if (event.getPointerCount() > 1) {
			// A second finger ends the drag; the pinch takes over.
			endGesture();
			return pinchHandler.handleTouch(event);
		}
		int x = (int) event.getX();
		// Event times are narrowed from long milliseconds to int, so they wrap to negative after
		// about 24.8 days of uptime.
		int time = (int) event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new first finger closes any pinch still open before the drag begins.
			pinchHandler.endGesture();
			// The down x is passed twice, as both the start and the current position; later moves
			// and the up carry only x.
			return touchTracker.begin(x, (int) event.getY(), x, time);
		case MotionEvent.ACTION_MOVE:
			return touchTracker.move(x, time);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchTracker.end(x, time);
			return true;
		default:
			// Other single-pointer actions are consumed and do nothing.
			return true;
		}
	}

	boolean handleGenericMotion(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_SCROLL) {
			return false;
		}
		float v = MotionEventHelper.getAxisValue(event, MotionEvent.AXIS_VSCROLL);
		if (v == 0) {
			return false;
		}
		// A wheel turned up (positive VSCROLL) presses DPAD_UP and a wheel turned down presses
		// DPAD_DOWN, one press per event whatever the amount.
		return pressKey(v > 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, (int) event.getEventTime());
	}

	boolean handleTrackball(MotionEvent event) {
		int time = (int) event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return sendKey(0, KeyEvent.KEYCODE_DPAD_CENTER, 0, time);
		case MotionEvent.ACTION_UP:
			return sendKey(1, KeyEvent.KEYCODE_DPAD_CENTER, 0, time);
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX();
			float dy = event.getY();
			if (dx == 0 && dy == 0) {
				return false;
			}
			// The larger axis wins and a tie goes to the vertical one: dx 0.5 with dy -1.2 presses
			// DPAD_UP, and dx 1 with dy 1 presses DPAD_DOWN.
			int key = Math.abs(dx) > Math.abs(dy)
					? (dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT)
					: (dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
			return pressKey(key, time);
		default:
			return false;
		}
	}

	boolean handleKeyDown(int keyCode, KeyEvent event) {
		return plugins().handleKeyEvent(event)
				|| sendKey(0, keyCode, event.getUnicodeChar(), (int) event.getEventTime());
	}

	boolean handleKeyUp(int keyCode, KeyEvent event) {
		return plugins().handleKeyEvent(event)
				|| sendKey(1, keyCode, event.getUnicodeChar(), (int) event.getEventTime());
	}

	private static boolean pressKey(int keyCode, int time) {
		// Down and up share one timestamp, and the up is sent only if the down was accepted.
		return sendKey(0, keyCode, 0, time) && sendKey(1, keyCode, 0, time);
	}

	/**
	 * A key the engine does not know and that carries no character is left to the system.
	 */
	private static boolean sendKey(int action, int keyCode, int unicodeChar, int time) {
		int nativeKey = KeyCodeMapper.toNativeKeyCode(keyCode);
		// A key that KeyCodeMapper maps to 0 still goes through when it carries a character; for
		// example, KEYCODE_COMMA is sent as native key 0 with ','.
		if (nativeKey == 0 && unicodeChar == 0) {
			return false;
		}
		NativeInput2.sendKeyEvent(action, nativeKey, unicodeChar, time);
		return true;
	}
}
