/*
 * Watches battery-change broadcasts and signals when the charge level crosses 10. onCreate opens
 * the private preferences and registers the receiver, and onDestroy unregisters it. Each broadcast
 * compares the new level with the last one stored in preferences and saves it if it changed. It
 * then sends one action on a drop from above 10 to 10 or below, and another on a rise from a
 * stored 0–10 to above 10.
 */
package com.coloros.appmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class PowerService extends Service {
    private static String TAG = "PowerService";

    private static final String POWER_START_SIMPLE_LAUNCHER_ACTION = "com.oppo.powermanager.receiver.AutoStartReceiver";
    private static final String POWER_FINISH_SIMPLE_LAUNCHER_ACTION = "com.oppo.powermanager.receiver.AutoRecoverReceiver";
    private static final String BATTERY_LEVEL = "battery_level";
    private static final int BATTERY_DIVIDER = 10;
    private static final String AUTO_START_PREFERENCES = "power_preferences";

    private SharedPreferences mSharedPreferences;
    private PowerReceiver mPowerReceiver;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate() {
        mSharedPreferences = getSharedPreferences(AUTO_START_PREFERENCES,Context.MODE_PRIVATE);
        mPowerReceiver = new PowerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mPowerReceiver, intentFilter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPowerReceiver);
        super.onDestroy();
    }

    public int getLastLevel()
    {
        // Returns -1 when nothing is stored yet, so on the first reading neither crossing check in
        // onReceive matches.
        return mSharedPreferences.getInt(BATTERY_LEVEL, -1);
    }

    public void setLevel(int level)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(BATTERY_LEVEL, level);
        // commit writes synchronously, so the next broadcast's getLastLevel already sees this
        // value.
        editor.commit();
    }

    class PowerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // A missing "level" extra reads as 0, which counts as at or below the threshold.
                int level = intent.getIntExtra("level", 0);
                // Read before setLevel so the checks below compare against the previous reading.
                int lastLevel = getLastLevel();
                if (level != lastLevel) {
                    setLevel(level);
                }

                // Fires only on the crossing: last 11, now 10 sends; last 10, now 9 does not.
                if(level <= BATTERY_DIVIDER && lastLevel > BATTERY_DIVIDER) {
                    Log.e(TAG, "onReceive() POWER_START_SIMPLE_LAUNCHER_ACTION");
                    Intent i = new Intent();
                    i.setAction(POWER_START_SIMPLE_LAUNCHER_ACTION);
                    sendBroadcast(i);
                }

                // Example: last 10, now 11 sends the finish action.
                if(lastLevel >= 0 && lastLevel <= BATTERY_DIVIDER && level > BATTERY_DIVIDER) {
                    Log.e(TAG, "onReceive() POWER_FINISH_SIMPLE_LAUNCHER_ACTION");
                    Intent i = new Intent();
                    i.setAction(POWER_FINISH_SIMPLE_LAUNCHER_ACTION);
                    sendBroadcast(i);
                }
            }
        }
    }
}
