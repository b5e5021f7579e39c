/*
 * Final class with no members; it defines no state or behaviour.
 */
package com.opera.common;

public final class UnusedStub {
}
