/*
 * An immutable pair of code and display name; getDefault builds a new instance on each call rather
 * than sharing one.
 */
package com.welvolor.android.data;

/**
 * A phone area code offered for SMS codes.
 */
public class AreaCode {
    public final String code;
    public final String name;

    public AreaCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static AreaCode getDefault() {
        return new AreaCode("+86", "中国大陆");
    }
}
