/*
 * Drives the NativeInput editor the way the engine does and checks both what the view shows and
 * what it reports back through the engine stub. Each test opens a field with open, which sets the
 * session, types, layout and value before showing it. The tests then type, act or close, and
 * compare the recorded NativeBridge calls. The last test checks that delayed inline completion is
 * applied only when it extends the text already typed.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's text editor overlay in the running app. */
@RunWith(RobolectricTestRunner.class)
public class NativeInputTest {
    private NativeInput editor;

    @Before
    public void startApp() {
        Robolectric.buildActivity(OperaActivity.class).setup();
        // Idling runs the work that start-up posted, so the editor singleton exists and start-up
        // calls can be cleared from the log.
        shadowOf(Looper.getMainLooper()).idle();
        editor = NativeInput.getInstance();
        Engine.clear();
    }

    /** What the engine calls to open a URL field of a session and show it. */
    private void open(long session, String value) {
        editor.setSessionId(session);
        // The asserts in the first test show that these values give the URI input variation and
        // the Go action.
        editor.applyInputType(6);
        editor.setInputClass(3);
        editor.setNotifyOnChange(true);
        editor.setLayout(0, 0, 300, 40, 0);
        editor.setValue(value);
        assertTrue(editor.showEditor());
    }

    @Test
    public void engineCallsShowTheEditor() {
        open(7, "abc");
        editor.setMode(2);

        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("abc", editor.getTextString());
        assertEquals(EditorInfo.IME_ACTION_GO, editor.getImeOptions());
        assertEquals(EditorInfo.TYPE_TEXT_VARIATION_URI, editor.getInputType() & EditorInfo.TYPE_TEXT_VARIATION_URI);
        assertEquals(Arrays.asList("NativeBridge.modeChanged()"), Engine.callsTo("NativeBridge.modeChanged"));
    }

    @Test
    public void typingActionAndCloseReachEngine() {
        open(7, "");
        // Drops the calls made while opening, so only typing, the action and the close are
        // compared.
        Engine.clear();
        InputConnection ic = editor.onCreateInputConnection(new EditorInfo());
        ic.commitText("hi", 1);
        editor.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Reopening for session 8 adds no NativeBridge call; the close that follows carries the
        // new session id.
        open(8, "x");
        // Back is seen before the input method gets it; it closes the field and hides the view.
        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(Arrays.asList(
                "NativeBridge.textChanged(7, hi, true, true)",
                "NativeBridge.dialogAction(7, 3)",
                "NativeBridge.dialogClosed(8, false, false)"), Engine.callsTo("NativeBridge."));
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void inlineAutocompleteOnlyExtendsTypedText() {
        open(7, "");
        editor.onCreateInputConnection(new EditorInfo()).commitText("ab", 1);

        // The completion is posted with a delay, and 60 ms of idle time lets it run.
        editor.setTextDelayed("abcdef", 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("abcdef", editor.getTextString());
        // Start 6 and end 2 leave the cursor at the end with the completed tail, characters 2 to
        // 6, selected.
        assertEquals(6, editor.getSelectionStart());
        assertEquals(2, editor.getSelectionEnd());

        // xyz does not begin with the typed ab, so it is dropped and the text stays as it was.
        editor.setTextDelayed("xyz", 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("abcdef", editor.getTextString());
    }
}
