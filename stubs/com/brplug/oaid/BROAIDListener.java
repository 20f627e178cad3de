// Stands in for the OAID library's result listener.
package com.brplug.oaid;

public interface BROAIDListener {
    void onOAIDResult(String state, String value);
}
