/*
 * Binds the service in onCreate and unbinds it in onDestroy. When the connection arrives, the
 * binder is cast to SinchServiceInterface, and the no-argument onServiceConnected hook tells the
 * subclass it may now use getSinchServiceInterface.
 */
package com.mivazo.ichat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

/**
 * Binds SinchService while the activity lives and hands its interface to subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
        // Subclasses override this hook rather than the ServiceConnection method, so the field is
        // always set before their code runs.
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
    }

    //goi khi dich vu cuoc goi da san sang
    protected void onServiceConnected() {
    }

    /**
     * Returns null until the connection arrives, and again after a disconnect.
     */
    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }
}
