/*
 * Declares a final class that has neither fields nor methods.
 */
package com.opera.orientation;

public final class OrientationHelper {
}
