/*
 * A single-method callback that receives one selected string item.
 */
package com.opera.common;

public interface StringCallback {
    void onSelected(String item);
}
