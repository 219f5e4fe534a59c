/*
 * Stand-in for the call SDK's client: no call service is reached here. start() reports through the
 * listener that the client has started, as the real client does once it is registered for its user
 * id; without a user id it reports a failure instead.
 */
package com.sinch.android.rtc;

import android.content.Context;
import android.util.Log;

public class SinchClient {
    private final String userId;
    private SinchClientListener listener;
    private boolean started;

    public SinchClient(Context context, String userId) {
        this.userId = userId;
    }

    public void setSinchClientListener(SinchClientListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (userId == null || userId.isEmpty()) {
            listener.onClientFailed(this, new SinchError("No user id to register"));
            return;
        }
        started = true;
        Log.i("SinchClient", "started for user " + userId);
        // Called synchronously within start() here; the Sinch SDK calls it later, once
        // registration with its service completes.
        listener.onClientStarted(this);
    }

    public boolean isStarted() {
        return started;
    }

    public void terminate() {
        started = false;
    }
}
