// Stands in for the SDK's repackaged OkHttp Interceptor; it is OkHttp's own.
package com.brplug2.okhttp3;

public interface Interceptor extends okhttp3.Interceptor {
}
