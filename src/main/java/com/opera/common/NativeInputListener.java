/*
 * Callbacks that NativeInput makes to its owner. clientId is the id set by setSessionId, and
 * onAction gets either a mapped IME action or, for Enter, the input class.
 */
package com.opera.common;

import android.view.KeyEvent;

public interface NativeInputListener
{
    public void onModeChanged();

    public void onAction(long clientId, int nextInputClass);

    public void onClose(long clientId, boolean closedViaAction, boolean dismissedViaBackKey);

    public void onKeyEvent(int action, KeyEvent event);

    public void onTextChanged(long clientId, String text, boolean commitEvent);

    public boolean onMenuKey();
}
