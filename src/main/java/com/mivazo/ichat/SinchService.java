/*
 * Holds at most one call client at a time. A bound activity gets the single binder, starts the
 * client with a user name, and learns through the StartFailedListener whether it started. The
 * client is terminated when stopClient is called or the service is destroyed.
 */
package com.mivazo.ichat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;

/**
 * Owns the app's call client; bound activities reach it through SinchServiceInterface.
 */
public class SinchService extends Service {

    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;
    /**
     * Only one listener is kept: a new setStartListener replaces the old one, and null silences
     * the callbacks.
     */
    private StartFailedListener mListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void stop() {
        if (mSinchClient != null) {
            mSinchClient.terminate();
            mSinchClient = null;
        }
    }

    public class SinchServiceInterface extends Binder {

        public boolean isStarted() {
            // True only after the client reports itself started; false with no client, or after a
            // failure has cleared it.
            return mSinchClient != null && mSinchClient.isStarted();
        }

        //tao va khoi dong client cuoc goi cho khach hang
        public void startClient(String userName) {
            mSinchClient = new SinchClient(getApplicationContext(), userName);
            mSinchClient.setSinchClientListener(new SinchClientListener() {
                @Override
                public void onClientStarted(SinchClient client) {
                    if (mListener != null) {
                        mListener.onStarted();
                    }
                }

                @Override
                public void onClientFailed(SinchClient client, SinchError error) {
                    // Clearing the field makes isStarted false and leaves nothing for stop to
                    // terminate.
                    mSinchClient = null;
                    if (mListener != null) {
                        mListener.onStartFailed(error);
                    }
                }
            });
            // Results come back through the listener set above, not from this call.
            mSinchClient.start();
        }

        public void stopClient() {
            stop();
        }

        public void setStartListener(StartFailedListener listener) {
            mListener = listener;
        }
    }

    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }
}
