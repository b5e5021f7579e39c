/*
 * An EditText placed over the native UI to edit one field at a time for a client identified by a
 * session id. The native side configures it with applyInputType, setInputClass, setMaxLength and
 * setLayout, then calls showEditor. Edits, actions, key presses and closing are reported through a
 * static NativeInputListener, and reporting stops once hideEditor clears the session id. The
 * keyboard goes through KeyboardManager and the fullscreen flags through WindowFlagController.
 */
package com.opera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class NativeInput extends EditText {
	/**
	 * The most recently constructed editor; each constructor overwrites it.
	 */
	private static NativeInput instance = null;
	/**
	 * Used without a null check by setMode, key handlers, actions and closing, so it must be set
	 * before any of those run.
	 */
	private static NativeInputListener listener = null;

	protected int inputFlags;
	private int inputClass;
	private int keyboardFlags;
	protected boolean notifyOnChange = false;
	protected int imeOptions = EditorInfo.IME_ACTION_DONE;
	protected boolean enabled = true;
	protected int mode = 0;
	protected boolean pendingShow = false;

	protected boolean backKeyIgnored = false;
	protected long clientId = 0;
	protected boolean selecting = false;
	/**
	 * When true, the next onTextChanged call is consumed without notifying the listener.
	 */
	protected boolean suppressTextChange = false;
	protected boolean touching = false;
	/**
	 * Caret offset recorded during a touch-up, used to undo a range selection made by that touch.
	 */
	protected int touchSelection = 0;

	// Set when the back key closed the editor; the keyboard is then dismissed
	// on hide
	private boolean pendingCloseOnHide = false;

	private Runnable dismissTask = new DismissKeyboardTask(this);
	TextUpdateTask delayedTextUpdateTask = new TextUpdateTask(this);

	KeyboardManager keyboardManager;

	private void initialize() {
		setSelection(0);
		setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		setFocusable(true);
		setFocusableInTouchMode(true);
		keyboardManager = new KeyboardManager(this);
		instance = this;
	}

	public NativeInput(Context context) {
		super(context);
		initialize();
	}

	public NativeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public NativeInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public static NativeInput getInstance() {
		return instance;
	}

	static public void setListener(NativeInputListener l) {
		listener = l;
	}

	static public boolean allowsSuggestions(int inputTypeFlags) {
		// Tests the same bit that applyInputType maps to multi-line, so multi-line types report no
		// suggestions.
		return (inputTypeFlags & 0x40000) == 0;
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_SEARCH == keyCode) {
			return listener.onMenuKey();
		}
		return false;
	}

	public final void setMode(int mode) {
		// Negative or unchanged modes are ignored, so the listener hears only real changes.
		if ((mode < 0) || (this.mode == mode))
			return;

		this.mode = mode;

		listener.onModeChanged();
	}

	public final int getMode() {
		return mode;
	}

	public final void setSessionId(long sessionId) {
		this.clientId = sessionId;
	}

	public final void applyInputType(int inputType) {
		// The flags and enabled state are rebuilt on every call, but imeOptions is written only
		// for multi-line types.
		inputFlags = 0;
		enabled = true;
		// Map the native input type to Android input type flags
		switch (inputType & 0xFFF) {
		// The low 12 bits pick the class, and unlisted values add no class bits. Example: 0x40004
		// gives an email text field with multi-line flags and an unspecified IME action.
		case 0:
		case 1:
		case 2:
		case 7:
		case 16:
			inputFlags |= EditorInfo.TYPE_CLASS_TEXT;
			break;
		case 3:
			inputFlags |= EditorInfo.TYPE_CLASS_NUMBER;
			break;
		case 4:
			inputFlags |= EditorInfo.TYPE_CLASS_TEXT;
			inputFlags |= EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 5:
			inputFlags |= EditorInfo.TYPE_CLASS_PHONE;
			break;
		case 6:
			inputFlags |= EditorInfo.TYPE_CLASS_TEXT;
			inputFlags |= EditorInfo.TYPE_TEXT_VARIATION_URI;
			inputFlags |= EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		}
		if ((inputType & 0x1000) != 0) {
			inputFlags |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if ((inputType & 0x2000) != 0) {
			enabled = false;
		}
		if ((inputType & 0x10000) != 0) {
			inputFlags |= EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
		}
		if ((inputType & 0x20000) != 0) {
			inputFlags |= EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		if ((inputType & 0x40000) != 0) {
			inputFlags |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
			inputFlags |= EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE;
			// setInputClass also writes imeOptions, so whichever of the two runs last decides the
			// IME action.
			imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED;
		}
	}

	@SuppressWarnings("unused")
	static public void noOpHookOne() {
	}

	// Operational methods

	public void setValue(String value) {
		// Set before setText so that the change it triggers is not reported to the listener.
		suppressTextChange = true;
		if (value == null)
			value = "";
		setText(value);
		if (getVisibility() == View.VISIBLE) {
			Editable edit = getText();
			setSelection(edit.length());
		}
	}

	public final void setInputClass(int klass) {
		inputClass = klass;

		// Each call resets to DONE first. GO, SEARCH and NEXT from classes 3, 4 and 5 are mapped
		// back to those numbers by onEditorAction.
		imeOptions = EditorInfo.IME_ACTION_DONE;
		switch (inputClass) {
		case 1:
			// On one specific device model, class 1 uses GO instead of DONE.
			if ("Kindle Fire".equals(Build.MODEL)) {
				imeOptions = EditorInfo.IME_ACTION_GO;
			}
			break;
		case 3:
			imeOptions = EditorInfo.IME_ACTION_GO;
			break;
		case 4:
			imeOptions = EditorInfo.IME_ACTION_SEARCH;
			break;
		case 5:
			imeOptions = EditorInfo.IME_ACTION_NEXT;
			break;
		}
	}

	public final void setMaxLength(int length) {
		// A positive length installs a single length filter that replaces any others; zero or less
		// removes all filters.
		if (length > 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(length);
			setFilters(filters);
		} else {
			setFilters(new InputFilter[0]);
		}
	}

	@SuppressWarnings("unused")
	static public void noOpHookTwo() {
	}

	public final void setTextSizePx(int size) {
		if (size > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		} else {
			// Non-positive sizes fall back to 17 in scaled pixels, the unit of the one-argument
			// setTextSize.
			setTextSize(17);
		}
		setTypeface(Typeface.DEFAULT);
	}

	public final boolean showEditor() {
		// While suspended, the show request is remembered and setLayout replays it once the
		// suspension ends.
		if (suspended) {
			pendingShow = true;
		} else {
			boolean singleLine = (inputFlags & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0;

			setRawInputType(inputFlags);
			setImeOptions(imeOptions);
			setSingleLine(singleLine);

			if ((inputFlags & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
				setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}

			// URL fields get all their text selected, and other fields that were hidden get the
			// caret at the end.
			if ((inputFlags & EditorInfo.TYPE_TEXT_VARIATION_URI) != 0) {
				setSelection(0, getText().length());
			} else if (getVisibility() != View.VISIBLE) {
				setSelection(getText().length());
			}

			setEnabled(enabled);

			// keyboardVisible comes from setKeyboardState, so the keyboard is requested only when
			// the IME is not already up.
			if (!keyboardVisible)
				WindowFlagController.applyFullscreen(false);

			requestLayout();
			bringToFront();
			setVisibility(View.VISIBLE);
			requestFocus();

			if (!keyboardVisible) {
				keyboardManager.requestShow();
			}
		}

		return true;
	}

	public final void dismissKeyboard() {
		keyboardManager.requestHide();
		WindowFlagController.applyFullscreen(true);
	}

	public final void hideEditor() {
		// Cleared first, so listener calls that check the session id are skipped until a new id is
		// set.
		clientId = 0;

		if (getVisibility() == View.VISIBLE) {
			setSelection(0);

			// Only the back key sets this flag, so only a back-key close dismisses the keyboard
			// here.
			if (pendingCloseOnHide) {
				pendingCloseOnHide = false;
				dismissKeyboard();
			}
			setVisibility(View.GONE);
		}
	}

	public final String getTextString() {
		return getText().toString();
	}

	protected boolean suspended = false;

	public final void setLayout(int x, int y, int width, int height, int suspend) {
		// Suspension is updated even when the size is invalid, but a pending show is replayed only
		// after a valid size has been applied.
		suspended = suspend != 0;

		if (height <= 0 || width <= 0)
			return;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.setMargins(x, y, 0, 0);
		setLayoutParams(lp);

		if (pendingShow && !suspended) {
			pendingShow = false;
			showEditor();
		}
	}

	public final void setTextDelayed(String pendingText, int selStart, int selEnd) {
		// Removing the earlier task means only the latest text posted within 50 ms is applied.
		removeCallbacks(delayedTextUpdateTask);

		// A non-zero selection end is an explicit selection, so composing text is dropped first.
		if (selEnd != 0) {
			clearComposingText();
		}

		delayedTextUpdateTask.setPending(pendingText, selStart, selEnd);
		postDelayed(delayedTextUpdateTask, 50);
	}

	public final void setNotifyOnChange(boolean notify) {
		notifyOnChange = notify;
	}

	public final void setBackKeyIgnored(boolean ignore) {
		backKeyIgnored = ignore;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean handled = true;

		// Back closes the editor and is consumed before the IME sees it, unless a context menu set
		// backKeyIgnored. Any other key, or an ignored back, clears the flag, so the ignore lasts
		// for one key event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !backKeyIgnored) {
			pendingCloseOnHide = true;
			closeNativeEditor(false, false);
		} else {
			handled = false;
			backKeyIgnored = false;
		}

		return handled;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// Lets the first back key after the menu opens pass through instead of closing the editor.
		backKeyIgnored = true;

		super.onCreateContextMenu(menu);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean handled;

		backKeyIgnored = false;

		switch (id) {
		case android.R.id.startSelectingText:
			selecting = true;
			handled = super.onTextContextMenuItem(id);
			break;
		case android.R.id.stopSelectingText:
			// A stop request is passed on only after a start was seen; otherwise it is reported as
			// unhandled.
			if (selecting) {
				selecting = false;
				handled = super.onTextContextMenuItem(id);
			} else {
				handled = false;
			}
			break;
		default:
			handled = super.onTextContextMenuItem(id);
			break;
		}

		return handled;
	}

	protected boolean keyboardVisible = false;

	public void closeNativeEditor(boolean closedViaAction, boolean dismissKeyboard) {
		// Captured before hideEditor zeroes the session id, so onClose still receives the right
		// id.
		long myClientId = clientId;
		hideEditor();
		if (myClientId != 0) {
			listener.onClose(myClientId, closedViaAction, dismissKeyboard);
		}
	}

	@Override
	public void onEditorAction(int actionCode) {
		// Action 1 covers DONE and any unlisted codes.
		int action = 1;
		switch (actionCode) {
		case EditorInfo.IME_ACTION_GO:
			action = 3;
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			action = 4;
			break;
		case EditorInfo.IME_ACTION_NEXT:
			action = 5;
			break;
		}
		if (clientId != 0) {
			long clientId = this.clientId;
			hideEditor();
			dismissKeyboard();
			listener.onAction(clientId, action);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On single-line input these keys are consumed here and reported to the listener from
		// onKeyUp instead.
		if (getLineCount() == 1
				&& (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			// Swallow D-pad up/down/center on single-line input
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && clientId != 0) {
			long clientId = this.clientId;
			// Enter reports the configured input class as the action and does not hide the editor.
			listener.onAction(clientId, inputClass);
		} else if (getLineCount() == 1
				&& (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			// Forward D-pad keys on single-line input to the listener as a
			// full key press
			cancelLongPress();
			// The same up event is sent twice, first tagged as a press and then as a release.
			listener.onKeyEvent(KeyEvent.ACTION_DOWN, event);
			listener.onKeyEvent(KeyEvent.ACTION_UP, event);
		} else
			return super.onKeyUp(keyCode, event);

		return true;
	}

	/**
	 * Example: for "hello" with 2 to 4 selected, this returns "he"; with nothing selected it
	 * returns the whole text.
	 */
	String textBeforeSelection(CharSequence text) {
		int textEnd = text.length();
		if (hasSelection()) { 
			textEnd = Math.min(getSelectionStart(), getSelectionEnd());
		}
        return text.subSequence(0, textEnd).toString();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
	                             int lengthBefore, int lengthAfter) {
		// Programmatic text changes are not reported to the listener
		if (suppressTextChange) {
			suppressTextChange = false;
			return;
		}

		String curText = textBeforeSelection(text);

		if (notifyOnChange) {
			// Changes made while text is selected are reported as not committed.
			boolean commitEvent = (!hasSelection()) && (lengthAfter != -1);
			if (clientId != 0)
				listener.onTextChanged(clientId, curText, commitEvent);
		}

		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touching is true only while the framework handles a touch-up, which is the window that
		// onSelectionChanged watches.
		touching = (event.getAction() == MotionEvent.ACTION_UP);
		boolean ret = super.onTouchEvent(event);
		touching = false;
		return ret;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// While a touch ends, a selection range is collapsed back to the
		// last caret position.
		super.onSelectionChanged(selStart, selEnd);
		if (touching) {
			if (selStart == selEnd) {
				touchSelection = selStart;
			} else {
				// Cleared before setSelection so that the selection change it causes is not
				// handled again here.
				touching = false;
				setSelection(touchSelection);
			}
		}
	}

public final boolean isKeyboardActive() {
        return keyboardManager.isKeyboardShown() || keyboardManager.isKeyboardShowing();
}

public final boolean isImeVisible() {
        return keyboardVisible;
}

public final void setKeyboardState(boolean keyboardVisible, int flags) {
        boolean needsUpdate = (this.keyboardVisible != keyboardVisible) ||
                (flags != this.keyboardFlags);
        // On a change to hidden while the editor is visible, the keyboard manager is reset to
        // match.
        if (needsUpdate && !keyboardVisible) {
                if (getVisibility() == View.VISIBLE) {
                        // Resync our state if needed.
                        keyboardManager.resetState();
                }
        }

        this.keyboardFlags = flags;
        this.keyboardVisible = keyboardVisible;

        // WindowFlagController applies fullscreen only while keyboard use is marked active there.
        if (getVisibility() == View.VISIBLE) {
                if (this.keyboardVisible) {
                        WindowFlagController.applyFullscreen(true);
                }
        }
    }
}
