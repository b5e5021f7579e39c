/*
 * Converts Android key codes into the engine's codes for InputEventHandler.sendKey. Digits and
 * letters are converted by an offset, a fixed set of navigation and editing keys through a switch,
 * and every other key becomes 0.
 */
package com.opera.bream;

import android.view.KeyEvent;

/**
 * Maps Android key codes to the engine's key codes, which follow the web's virtual key codes.
 * A key the engine does not know maps to 0; its character, if any, travels with the event.
 */
final class KeyCodeMapper {
	private KeyCodeMapper() {
	}

	static int toNativeKeyCode(int keyCode) {
		// Android numbers its digit and letter keys one after another, so an offset is enough:
		// KEYCODE_5 gives '0' + 5, and KEYCODE_C gives 'A' + 2, always the upper-case code.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			return 'A' + keyCode - KeyEvent.KEYCODE_A;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL: return 8;
		case KeyEvent.KEYCODE_TAB: return 9;
		// ENTER and DPAD_CENTER share a code, as do BACK and ESCAPE below, so the engine cannot
		// tell the two keys of each pair apart.
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER: return 13;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE: return 27;
		case KeyEvent.KEYCODE_SPACE: return 32;
		case KeyEvent.KEYCODE_PAGE_UP: return 33;
		case KeyEvent.KEYCODE_PAGE_DOWN: return 34;
		case KeyEvent.KEYCODE_MOVE_END: return 35;
		case KeyEvent.KEYCODE_MOVE_HOME: return 36;
		case KeyEvent.KEYCODE_DPAD_LEFT: return 37;
		case KeyEvent.KEYCODE_DPAD_UP: return 38;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return 39;
		case KeyEvent.KEYCODE_DPAD_DOWN: return 40;
		case KeyEvent.KEYCODE_FORWARD_DEL: return 46;
		case KeyEvent.KEYCODE_MENU: return 93;
		default: return 0;
		}
	}
}
