package com.opera.common;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * imeState is 0 hidden, 1 showing, 2 shown or 3 hiding, and ImeStateTask may set 4. requestedState
 * is only 2 or 0.
 */
class KeyboardManager extends ResultReceiver
{

    final NativeInput editor;
    int imeState;
    int requestedState;
    private Runnable hideTimeoutTask;

    public KeyboardManager(NativeInput nativeinput)
    {
        // With no handler, results are delivered without being posted to a handler.
        super(null);
        imeState = 0;
        requestedState = 0;
        hideTimeoutTask = new ImeStateTask(this);
        editor = nativeinput;
    }

    public final void requestShow()
    {
        requestedState = 2;
        if(imeState == 0)
            showKeyboard();
    }

    /**
     * If no result arrives within 2000 ms, ImeStateTask settles the state instead.
     */
    private void scheduleTimeout()
    {
        short timeout = 2000;
        editor.postDelayed(hideTimeoutTask, timeout);
    }

    final void showKeyboard()
    {
        imeState = 1;
        scheduleTimeout();
        InputMethodManager inputmethodmanager = (InputMethodManager)editor.getContext().getSystemService("input_method");
        inputmethodmanager.showSoftInput(editor, 0, this);
    }

    public final void requestHide()
    {
        requestedState = 0;
        hideKeyboard();
    }

    /**
     * Does nothing when the keyboard is already taken as hidden.
     */
    final void hideKeyboard()
    {
        if(imeState != 0)
        {
            imeState = 3;
            scheduleTimeout();
            InputMethodManager inputmethodmanager = (InputMethodManager)editor.getContext().getSystemService("input_method");
            inputmethodmanager.hideSoftInputFromWindow(editor.getWindowToken(), 0, this);
        }
    }

    /**
     * Result codes 0 and 2 mean shown, 1 and 3 mean hidden. A result that differs from the request
     * triggers another attempt.
     */
    public void onReceiveResult(int i, Bundle bundle)
    {
        editor.removeCallbacks(hideTimeoutTask);
        switch(i)
        {
        default:
            break;
        case 2: // '\002'
        case 0: // '\0'
        {
            imeState = 2;
            break;
        }
        case 3: // '\003'
        case 1: // '\001'
        {
            imeState = 0;
            break;
        }
        }
        // requestedState uses 2, the same value as RESULT_SHOWN.
        if(imeState != requestedState)

            if(requestedState == InputMethodManager.RESULT_SHOWN) {
                showKeyboard();
            }
            else
            {
                hideKeyboard();
            }
    }

    public final boolean isKeyboardShown()
    {
        return imeState == 2;
    }

    public final boolean isKeyboardShowing()
    {
        return imeState == 1;
    }

    public final void resetState()
    {
        imeState = 0;
        requestShow();
    }
}
