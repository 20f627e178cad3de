/*
 * A generic one-method callback for a single value, such as the permissions granted.
 */
package com.welvolor.android.event;

public interface BRValueListener<T> {
    void onValue(T value);
}
