/*
 * Stand-in for Google App Indexing, which no package registry here serves: just the members that
 * ApplicationActivity calls. Nothing is sent anywhere; the client keeps the actions that a screen
 * started and has not ended yet.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
            client.getStartedActions().add(action.toString());
        }

        public void end(GoogleApiClient client, Action action) {
            client.getStartedActions().remove(action.toString());
        }
    }
}
