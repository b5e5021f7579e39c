/*
 * Keeps a process-wide set of registered subclass instances so that activateAll and deactivateAll
 * can pass one lifecycle signal to each live instance. Subclasses join with register and leave
 * with unregister. Every access locks the same set, so a callback never runs while another thread
 * changes membership.
 */
package com.opera.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ActivationRegistry {

    private static Set instances = new HashSet();

    protected static void register(ActivationRegistry ar) {
        synchronized (instances) {
            instances.add(ar);
        }
    }

    protected static void unregister(ActivationRegistry ar) {
        synchronized (instances) {
            instances.remove(ar);
        }
    }

    public static void activateAll() {
        synchronized (instances) {
            Iterator<ActivationRegistry> i = instances.iterator();

            while (i.hasNext()) {
                i.next().onActivate();
            }
        }
    }

    public static void deactivateAll() {
        synchronized (instances) {
            Iterator<ActivationRegistry> i = instances.iterator();

            while (i.hasNext()) {
                i.next().onDeactivate();
            }
        }
    }

    public abstract void onActivate();

    public abstract void onDeactivate();
}
