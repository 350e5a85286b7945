/*
 * Keeps a set of numbered external services bound or unbound on demand. onCreate builds one
 * handler and then the info manager, which owns one connection per type. It then queues each
 * type's default state as a message. Only after that does it start the settings observer, whose
 * first pass can replace those queued messages. Every start or stop request goes through
 * sendMessageStartOrStop into the handler, which binds or unbinds on its own thread.
 */
package com.coloros.appmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Slog;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class ColorAppManagerService extends Service {
    private static final boolean DEBUG = true;
    private static final String TAG = "ColorAppManagerService";
    private ColorServicesHandler mHandler = null;
    /**
     * The handler reads this field, through a cast of its context, to look up the connection for a
     * message's type.
     */
    public ColorServicesInfoManager mServicesInfoManager = null;
    private ColorServicesObserver mObserver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mHandler = new ColorServicesHandler(this);
        this.mServicesInfoManager = new ColorServicesInfoManager(this, this.mHandler);
        initServices();
        this.mObserver = new ColorServicesObserver(this, this.mHandler);
        this.mObserver.observe();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Slog.i(TAG, "onBind");
        return null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args != null && args.length != 0) {
            String s = args[0];
        }
    }

    @Override
    public void onDestroy() {
        Slog.i(TAG, "onDestroy");
        getContentResolver().unregisterContentObserver(this.mObserver);
        this.mHandler.removeCallbacksAndMessages(null);
        for (int i = 1; i < 15; i++) {
            this.mServicesInfoManager.setServiceState(i, false);
            this.mServicesInfoManager.getConnection(i).unBindServiceConnection();
        }
        super.onDestroy();
    }

    private void initServices() {
        // For example, type 3 starts true and queues a start in 500 ms. If its setting reads 0,
        // the observer's first pass then removes that message and queues an immediate stop.
        for (int i = 1; i < 15; i++) {
            sendMessageStartOrStop(i, this.mServicesInfoManager.getServiceState(i));
        }
    }

    /**
     * Removing pending messages of the same type first leaves only the newest request per type.
     * For example, a queued 500 ms start for type 1 is dropped when a stop for type 1 follows.
     */
    public void sendMessageStartOrStop(int nType, boolean shouldStart) {
        this.mHandler.removeMessages(nType);
        Message msg = new Message();
        msg.what = nType;
        msg.arg1 = shouldStart ? 1 : 0;
        if (shouldStart) {
            this.mHandler.sendMessageDelayed(msg, 500L);
        } else {
            this.mHandler.sendMessageDelayed(msg, 0L);
        }
    }
}
