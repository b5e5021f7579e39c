/*
 * Drives the soft keyboard for the NativeInput editor as a small state machine. requestShow and
 * requestHide record the wanted state and call the input method manager with this object as the
 * result receiver. onReceiveResult records the outcome and retries until it matches the request.
 * If no result comes, an ImeStateTask posted on the editor for 2000 ms settles the state instead.
 */
package com.opera.common;

import android.content.Context;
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
    private Runnable timeoutTask;

    public KeyboardManager(NativeInput editor)
    {
        // With no handler, results are delivered without being posted to a handler.
        super(null);
        imeState = 0;
        requestedState = 0;
        timeoutTask = new ImeStateTask(this);
        this.editor = editor;
    }

    public final void requestShow()
    {
        requestedState = 2;
        // Only a hidden keyboard is shown at once; while the keyboard is showing or hiding, the
        // pending result is compared with the new request and starts the show from there.
        if(imeState == 0)
            showKeyboard();
    }

    /**
     * If no result arrives within 2000 ms, ImeStateTask settles the state instead.
     */
    private void scheduleTimeout()
    {
        // Every timeout uses the same Runnable, so the removeCallbacks in onReceiveResult cancels
        // whichever one is pending, including one scheduled for a later request.
        editor.postDelayed(timeoutTask, 2000);
    }

    final void showKeyboard()
    {
        imeState = 1;
        scheduleTimeout();
        InputMethodManager inputMethodManager = (InputMethodManager)editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editor, 0, this);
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
            InputMethodManager inputMethodManager = (InputMethodManager)editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0, this);
        }
    }

    /**
     * Result codes 0 and 2 mean shown, 1 and 3 mean hidden. A result that differs from the request
     * triggers another attempt.
     */
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Cancelled first, so the timeout does not settle again a state that this result has
        // already settled.
        editor.removeCallbacks(timeoutTask);
        switch(resultCode)
        {
        // Any other code leaves imeState unchanged for the comparison below.
        default:
            break;
        case InputMethodManager.RESULT_SHOWN:
        case InputMethodManager.RESULT_UNCHANGED_SHOWN:
        {
            imeState = 2;
            break;
        }
        case InputMethodManager.RESULT_HIDDEN:
        case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
        {
            imeState = 0;
            break;
        }
        }
        // requestedState uses 2, the same value as RESULT_SHOWN.
        if(imeState != requestedState)

            if(requestedState == InputMethodManager.RESULT_SHOWN) {
                // Example: requestShow arrives during a hide; RESULT_HIDDEN sets 0, which differs
                // from the requested 2, so the show is tried again here.
                showKeyboard();
            }
            else
            {
                // Example: requestHide arrives during a show; RESULT_SHOWN sets 2, which differs
                // from the requested 0, so the keyboard is hidden again here.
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
        // Forcing 0 first makes requestShow call showKeyboard even when the state was stuck at
        // showing or hiding.
        imeState = 0;
        requestShow();
    }
}
