// Stands in for the SDK's repackaged OkHttpClient; it hands on to OkHttp 3.14.9.
package com.brplug2.okhttp3;

import okhttp3.Call;
import okhttp3.Request;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    private OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder;

        private Builder(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            builder.addNetworkInterceptor(interceptor);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
