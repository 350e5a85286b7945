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
            this.mapServices.put(Integer.valueOf(i), new ColorServicesConnect(context, handler, info));
        }
        addColorServiceInfo(1, "com.oppo.exserviceui", true);
        addColorServiceInfo(3, "com.oppo.preventmode", true);
        addColorServiceInfo(12, "com.android.dialer", true);
        addColorServiceInfo(10, "com.oppo.trafficmonitor", true);
        addColorServiceInfo(11, "com.oppo.secure", true);
        addColorServiceInfo(6, "com.oppo.gestureguide.custom", true);
        addColorServiceInfo(5, "com.oppo.oppogestureservice", true);
        addColorServiceInfo(2, "com.oppo.leather", true);
        addColorServiceInfo(4, "com.oppo.vistormode", true);
        addColorServiceInfo(8, "com.oppo.virusdetect", true);
    }

    public ColorServicesConnect getConnection(int nType) {
        return this.mapServices.get(Integer.valueOf(nType));
    }

    public boolean getServiceState(int nType) {
        ColorServiceInfo info = this.mapServices.get(Integer.valueOf(nType)).getServiceInfo();
        return info.mShouldStart;
    }

    public void setServiceState(int nType, boolean shouldStart) {
        ColorServiceInfo info = this.mapServices.get(Integer.valueOf(nType)).getServiceInfo();
        info.mShouldStart = shouldStart;
    }

    public void addColorServiceInfo(int nType, String packageName, boolean shouldStart) {
        ColorServiceInfo info = this.mapServices.get(Integer.valueOf(nType)).getServiceInfo();
        info.mPackageName = packageName;
        info.mShouldStart = shouldStart;
        this.mapServices.get(Integer.valueOf(nType)).setServiceInfo(info);
    }
}
