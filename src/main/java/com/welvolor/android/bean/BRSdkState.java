/*
 * An immutable result of an SDK flow, built only through the three factories: success leaves the
 * message empty, while failure and cancel leave the data empty. Callers therefore read data only
 * on success and message otherwise.
 */
package com.welvolor.android.bean;

/**
 * Result of an SDK flow: its code, with the data on success or the message otherwise.
 */
public class BRSdkState {

    public enum Code {
        success, failure, cancel
    }

    private final Code code;
    private final String data;
    private final String message;

    private BRSdkState(Code code, String data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public static BRSdkState success(String data) {
        return new BRSdkState(Code.success, data, "");
    }

    public static BRSdkState failure(String message) {
        return new BRSdkState(Code.failure, "", message);
    }

    public static BRSdkState cancel(String message) {
        return new BRSdkState(Code.cancel, "", message);
    }

    public Code getCode() {
        return code;
    }

    /**
     * Cancel counts as not successful, just like failure.
     */
    public boolean isSuccess() {
        return code == Code.success;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
