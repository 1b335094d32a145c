/*
 * Stand-in for the Google Play services client, which no package registry here serves: just the
 * members that ApplicationActivity and the AppIndex stand-in call. It connects to nothing; it
 * keeps the App Indexing actions started and not yet ended.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private final List<String> startedActions = new ArrayList<>();

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public List<String> getStartedActions() {
        return startedActions;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
