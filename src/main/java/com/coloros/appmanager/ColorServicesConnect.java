/*
 * Owns the binding to one type's client component and keeps it alive while its record says the
 * type should run. bindServiceConnection binds to the package's component, stores the connection
 * under a lock and arms a delayed start message. onServiceConnected cancels that message.
 * onServiceDisconnected drops the binding and queues a fresh start. unBindServiceConnection is the
 * only method that releases the stored connection.
 */
package com.coloros.appmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;

public class ColorServicesConnect {
    private static final String TAG = "ColorServicesConnect";
    private Context mContext = null;
    private ColorServicesHandler mHandler = null;
    ServiceConnection mServiceConnection = null;
    /**
     * Guards mServiceConnection. Java monitors are reentrant, so bindServiceConnection can call
     * unBindServiceConnection while holding this lock.
     */
    final Object mServiceConnectionLock = new Object();
    private ColorServiceInfo mServiceInfo = null;

    public ColorServicesConnect(Context context, ColorServicesHandler handler, ColorServiceInfo service) {
        this.mContext = context;
        this.mHandler = handler;
        this.mServiceInfo = service;
    }

    public void setServiceInfo(ColorServiceInfo service) {
        this.mServiceInfo = service;
    }

    public ColorServiceInfo getServiceInfo() {
        return this.mServiceInfo;
    }

    /**
     * Only the record's run flag is written. bindServiceConnection and the disconnect callback
     * read that flag to decide whether to queue a retry.
     */
    public void updateState(int nType, boolean shouldStart) {
        this.mServiceInfo.mShouldStart = shouldStart;
    }

    /**
     * A second call finds the field null and does nothing, so callers need not check whether a
     * binding exists.
     */
    public void unBindServiceConnection() {
        synchronized (this.mServiceConnectionLock) {
            if (this.mServiceConnection != null) {
                this.mContext.unbindService(this.mServiceConnection);
                this.mServiceConnection = null;
            }
        }
    }

    public void bindServiceConnection() {
        synchronized (this.mServiceConnectionLock) {
            // A stored connection means a binding already exists, so repeated start messages do
            // not create duplicate bindings.
            if (this.mServiceConnection != null) {
                Log.i("appmanager", "mServiceConnection != null");
                return;
            }
            // The class name is the package plus a fixed suffix. For example, package
            // com.android.dialer gives class com.android.dialer.ColorAppServicesManagerClient.
            ComponentName cn = new ComponentName(this.mServiceInfo.mPackageName, this.mServiceInfo.mPackageName + ".ColorAppServicesManagerClient");
            Intent intent = new Intent();
            intent.setComponent(cn);
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("appmanager", "onServiceConnected + &&&&&&name" + name);
                    // Connecting cancels the retry message that was armed after a successful bind.
                    ColorServicesConnect.this.mHandler.removeMessages(ColorServicesConnect.this.mServiceInfo.mServiceType);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    ColorServiceInfo serviceInfo = ColorServicesConnect.this.mServiceInfo;
                    Log.i("appmanager", "onServiceDisconnected name == " + name + " serviceInfo.mShouldStart = " + serviceInfo.mShouldStart);
                    // Releasing the old connection first clears the field, so the queued start can
                    // bind afresh instead of returning early.
                    ColorServicesConnect.this.unBindServiceConnection();
                    // Rebind shortly if the service is still wanted
                    if (serviceInfo != null && serviceInfo.mShouldStart) {
                        ColorServicesConnect.this.mHandler.removeMessages(serviceInfo.mServiceType);
                        Message msg = new Message();
                        msg.what = serviceInfo.mServiceType;
                        msg.arg1 = serviceInfo.mShouldStart ? 1 : 0;
                        ColorServicesConnect.this.mHandler.sendMessageDelayed(msg, 500L);
                    }
                }
            };
            // BIND_AUTO_CREATE lets the system create the target service if needed, and
            // UserHandle.CURRENT binds it for the current user.
            if (this.mContext.bindServiceAsUser(intent, conn, Context.BIND_AUTO_CREATE, UserHandle.CURRENT)) {
                this.mServiceConnection = conn;
                Log.i("appmanager", "bindService mPackageName = " + this.mServiceInfo.mPackageName);
                ColorServiceInfo serviceInfo = this.mServiceInfo;
                // Retry later; the pending message is cancelled once the service connects
                if (serviceInfo != null && serviceInfo.mShouldStart) {
                    // If the service has not connected within 2000 ms, this message reaches the
                    // handler, which calls bindServiceConnection again. While a connection is
                    // still stored, that call returns at once.
                    this.mHandler.removeMessages(serviceInfo.mServiceType);
                    Message msg = new Message();
                    msg.what = serviceInfo.mServiceType;
                    msg.arg1 = serviceInfo.mShouldStart ? 1 : 0;
                    this.mHandler.sendMessageDelayed(msg, 2000L);
                }
            } else {
                Log.d("appmanager", "bindService error  reconnect mServiceInfo.mPackageName == " + this.mServiceInfo.mPackageName + " serviceInfo.mShouldStart = " + this.mServiceInfo.mShouldStart);
                unBindServiceConnection();
            }
        }
    }
}
