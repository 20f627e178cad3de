/*
 * A callback that is handed the OAID once the SDK has read it.
 */
package com.welvolor.android.event;

public interface BROAIDListener {
    void onFinished(String oaid);
}
