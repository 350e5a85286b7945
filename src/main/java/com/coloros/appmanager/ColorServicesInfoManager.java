/*
 * Builds and owns the table of connections, one per type from 1 to 14, each wrapping a shared
 * record. Every type first gets an empty package and a false flag. Ten types then get a package
 * name and a true flag, which leaves types 7, 9, 13 and 14 with the defaults. Lookups go by type
 * number, and state changes write straight into the shared record.
 */
package com.coloros.appmanager;

import android.content.Context;

import java.util.HashMap;

public class ColorServicesInfoManager {
    private static final String TAG = "ColorServicesInfoManager";
    private Context mContext = null;
    private ColorServicesHandler mHandler = null;
    public HashMap<Integer, ColorServicesConnect> mapServices = new HashMap<>();

    public ColorServicesInfoManager(Context context, ColorServicesHandler handler) {
        this.mContext = context;
        this.mHandler = handler;
        initServices(context, handler);
    }

    private void initServices(Context context, ColorServicesHandler handler) {
        for (int i = 1; i < 15; i++) {
            ColorServiceInfo info = new ColorServiceInfo("", i, false);
            this.mapServices.put(i, new ColorServicesConnect(context, handler, info));
        }
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_EX_SERVICE_UI, "com.oppo.exserviceui", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_PREVENT_MODE, "com.oppo.preventmode", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_DIALER, "com.android.dialer", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_PROCESS_TRAFFIC_MONITOR, "com.oppo.trafficmonitor", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_PROCESS_SAFER, "com.oppo.secure", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_GESTURE_GUIDE_CUSTOM, "com.oppo.gestureguide.custom", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_GESTURE_SERVICE, "com.oppo.oppogestureservice", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_LEATHER, "com.oppo.leather", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_VISTOR_MODE, "com.oppo.vistormode", true);
        addColorServiceInfo(ColorServiceInfo.TYPE_OPPO_VIRUS_DETECT, "com.oppo.virusdetect", true);
    }

    /**
     * Returns null for a type outside 1 to 14, since the map has no such key.
     */
    public ColorServicesConnect getConnection(int nType) {
        return this.mapServices.get(nType);
    }

    /**
     * Expects the type to exist. For an unknown type, get returns null and the following call
     * throws a NullPointerException.
     */
    public boolean getServiceState(int nType) {
        ColorServiceInfo info = this.mapServices.get(nType).getServiceInfo();
        return info.mShouldStart;
    }

    public void setServiceState(int nType, boolean shouldStart) {
        ColorServiceInfo info = this.mapServices.get(nType).getServiceInfo();
        info.mShouldStart = shouldStart;
    }

    /**
     * The record is edited in place and the same instance is stored back, so the connection sees
     * the new package and flag without being rebuilt.
     */
    public void addColorServiceInfo(int nType, String packageName, boolean shouldStart) {
        ColorServiceInfo info = this.mapServices.get(nType).getServiceInfo();
        info.mPackageName = packageName;
        info.mShouldStart = shouldStart;
        this.mapServices.get(nType).setServiceInfo(info);
    }
}
