/*
 * InputConnection that passes text to one plugin. Committed text goes character by character
 * through PluginBridge.a, and key events go through the plugin manager. No text buffer is kept.
 * Queries return empty text or zero, and most editing requests are accepted with true but do
 * nothing. Composing text and deletions therefore reach the plugin only when the input method
 * commits text or sends key events.
 */
package com.opera.plugins;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.opera.core.location.PluginBridge;

/**
 * A class for keyboard interactions with the Opera core through IME.
 */
final class PluginInputConnection implements InputConnection
{
    private long pluginId = 0;
    
    PluginInputConnection(final long pluginId)
    {
        this.pluginId = pluginId;
    }
    
    public final void setPluginId(long pluginId)
    {
        // Lets the owning PluginEditText retarget this connection when another plugin takes input.
        this.pluginId = pluginId;
    }
    
    @Override
    public final CharSequence getTextBeforeCursor(int n, int flags)
    {
        // With no buffer, the input method always sees an empty field, whatever n asks for.
        return "";
    }
    
    @Override
    public final CharSequence getTextAfterCursor(int n, int flags)
    {
        return "";
    }
    
    @Override
    public final int getCursorCapsMode(int reqModes)
    {
        return 0;
    }
    
    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
    {
        // A non-null object with empty text is returned instead of null, matching the empty field
        // reported above.
        final ExtractedText empty = new ExtractedText();
        empty.text = "";
        return empty;
    }
    
    @Override
    public final boolean deleteSurroundingText(int leftLength, int rightLength)
    {
        // Reports success, but nothing is forwarded, so the plugin's text is not changed by this
        // call.
        return true;
    }
    
    @Override
    public final boolean setComposingText(CharSequence text, int newCursorPosition)
    {
        // Composing text is dropped. Only text passed to commitText reaches the plugin.
        return true;
    }
    
    @Override
    public final boolean finishComposingText()
    {
        return true;
    }
    
    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition)
    {
        // Each UTF-16 char is sent on its own: "hi" gives two calls, 'h' then 'i'. A character
        // outside the BMP is sent as its two surrogate halves. Empty text makes no call, and
        // newCursorPosition is ignored.
        for (int i = 0; i < text.length(); i++)
        {
            PluginBridge.a(pluginId, text.charAt(i));
        }
        return true;
    }
    
    @Override
    public final boolean commitCompletion(CompletionInfo text)
    {
        return true;
    }
    
    @Override
    public final boolean setSelection(int start, int end)
    {
        return true;
    }
    
    @Override
    public final boolean performEditorAction(int editorAction)
    {
        return true;
    }
    
    @Override
    public final boolean performContextMenuAction(int id)
    {
        return true;
    }
    
    @Override
    public final boolean beginBatchEdit()
    {
        return true;
    }
    
    @Override
    public final boolean endBatchEdit()
    {
        return true;
    }
    
    @Override
    public final boolean sendKeyEvent(KeyEvent event)
    {
        // The result is the plugin manager's answer, so the input method learns whether the plugin
        // took the key.
        return OperaPluginManager.getInstance(null).sendKeyEvent(pluginId, event);
    }
    
    @Override
    public final boolean clearMetaKeyStates(int states)
    {
        return true;
    }
    
    @Override
    public final boolean reportFullscreenMode(boolean enabled)
    {
        return true;
    }
    
    @Override
    public final boolean performPrivateCommand(String action, Bundle data)
    {
        return true;
    }
    
    @Override
    public final boolean setComposingRegion(int start, int end)
    {
        return true;
    }
    
    @Override
    public final CharSequence getSelectedText(int flags)
    {
        return "";
    }
    
    @Override
    public final boolean commitCorrection(CorrectionInfo correctionInfo)
    {
        return true;
    }
    
    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength)
    {
        return true;
    }
    
    @Override
    public final boolean requestCursorUpdates(int cursorUpdateMode)
    {
        // There is no cursor to report.
        return false;
    }
    
    @Override
    public final Handler getHandler()
    {
        // No dedicated handler is supplied, so the choice of thread is left to the framework.
        return null;
    }
    
    @Override
    public final void closeConnection()
    {
    }
    
    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts)
    {
        // Only text reaches the plugin.
        return false;
    }
}
