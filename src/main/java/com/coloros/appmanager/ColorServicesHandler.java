/*
 * Turns each queued message into a bind or an unbind. The message's what selects the type, and an
 * arg1 of 1 means start while any other value means stop. The context must be the app-manager
 * service, because its info manager supplies the connection.
 */
package com.coloros.appmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ColorServicesHandler extends Handler {
    private static final String TAG = "ColorServicesHandler";
    private Context mContext;

    public ColorServicesHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handleMessage(Message message) {
        int nType = message.what;
        int nStartMode = message.arg1;
        ColorServicesConnect csConnect = ((ColorAppManagerService) this.mContext).mServicesInfoManager.getConnection(nType);
        Log.d("appmanager", "----- nStartMode = " + nStartMode);
        if (nStartMode == 1) {
            // bindServiceConnection reads the run flag before this method sets it, so the 2000 ms
            // retry is armed only when the flag was already true.
            csConnect.bindServiceConnection();
            csConnect.updateState(nType, true);
            return;
        }
        csConnect.updateState(nType, false);
        csConnect.unBindServiceConnection();
    }
}
