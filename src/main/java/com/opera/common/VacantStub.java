/*
 * An empty final class that declares no fields or methods.
 */
package com.opera.common;

public final class VacantStub {
}
