/*
 * Priority levels in sort order; PriorityComparator puts earlier constants first, so HIGHEST sorts
 * to the front.
 */
package com.opera.common;

enum FontPriority {
    HIGHEST, HIGH, MEDIUM, LOW, LOWEST;
}
