package com.opera.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (libopera and its bindings), which cannot be had here. The
 * shadows in stubs/ replace the engine's native methods; each reports the call here, which prints
 * one line of what reached the engine and keeps it for the launcher and the tests.
 */
public final class Engine {
    public static final List<String> calls = new ArrayList<>();

    private Engine() {
    }

    public static synchronized void call(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            Object arg = args[i];
            line.append(arg instanceof int[] ? Arrays.toString((int[]) arg)
                    : arg instanceof float[] ? Arrays.toString((float[]) arg)
                    : arg instanceof byte[] ? new String((byte[]) arg) : String.valueOf(arg));
        }
        String text = line.append(')').toString();
        calls.add(text);
        System.out.println("engine: " + text);
    }

    /** The calls whose text starts with prefix, in order. */
    public static synchronized List<String> callsTo(String prefix) {
        List<String> found = new ArrayList<>();
        for (String c : calls) {
            if (c.startsWith(prefix)) {
                found.add(c);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
