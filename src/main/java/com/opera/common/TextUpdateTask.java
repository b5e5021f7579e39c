/*
 * Deferred text replacement posted by NativeInput.setTextDelayed. setPending stores the latest
 * text and selection, and run applies them only while the editor is visible.
 */
package com.opera.common;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

final class TextUpdateTask implements Runnable
{
    final NativeInput editor;
    private String text;
    private int selectionStart;
    private int selectionEnd;

    TextUpdateTask(NativeInput editor) {
        this.editor = editor;
    }

    public final void setPending(String text, int selStart, int selEnd) {
        this.text = text;
        this.selectionStart = selStart;
        this.selectionEnd = selEnd;
    }

    public final void run() {
        if (editor.getVisibility() == View.VISIBLE) {
            Editable curText = editor.getText();

            boolean hasComposingText = (BaseInputConnection.getComposingSpanEnd(curText)
                    - BaseInputConnection.getComposingSpanStart(curText)) > 0;

            // Without an explicit selection, the text is skipped while the IME is composing.
            // Otherwise it applies only if it extends the text before the selection: with "hel"
            // typed, "hello" applies but "world" does not.
            if (!hasComposingText || selectionEnd != 0) {
                // Unless an explicit selection is given, only apply text that
                // starts with what the user has typed before the selection
                if (selectionEnd != 0 || text.startsWith(editor.textBeforeSelection(curText))) {
                    // Marks the change as programmatic so that onTextChanged does not report it.
                    editor.suppressTextChange = true;
                    editor.setText(text);
                    // Selects from the end of the new text back to selectionStart, so "hello" with
                    // selectionStart 3 gets the range 3 to 5.
                    editor.setSelection(text.length(), selectionStart);
                }
            }
        }
    }
}
