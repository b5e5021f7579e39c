/*
 * Orders FontEntry objects by the declaration order of their priority, so HIGHEST sorts first and
 * LOWEST last.
 */
package com.opera.common;

import java.util.Comparator;

final class PriorityComparator implements Comparator
{
    public final int compare(Object lhs, Object rhs) {
        FontEntry left = (FontEntry)lhs;
        FontEntry right = (FontEntry)rhs;
        return Integer.compare(left.priority.ordinal(), right.priority.ordinal());
    }
}
