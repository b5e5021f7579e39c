/*
 * Declares an empty final class; instances carry no fields or behaviour.
 */
package com.opera.bream;

public final class BreamHandle {
}
