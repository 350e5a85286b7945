/*
 * Holds the mutable record for one managed type: the package to bind, its type number and whether
 * it should run.
 */
package com.coloros.appmanager;

public class ColorServiceInfo {
    private static final String TAG = "ColorServiceInfo";
    /**
     * Type numbers run from 1 to 14 with no gaps, so the loops elsewhere that count from 1 while
     * below 15 visit every type.
     */
    public static final int TYPE_COUNT = 14;
    public static final int TYPE_OPPO_DIALER = 12;
    public static final int TYPE_OPPO_EYESIGHT_SERVICE = 7;
    public static final int TYPE_OPPO_GESTURE_GUIDE_CUSTOM = 6;
    public static final int TYPE_OPPO_GESTURE_SERVICE = 5;
    public static final int TYPE_OPPO_KEYGUARD = 9;
    public static final int TYPE_OPPO_LEATHER = 2;
    public static final int TYPE_OPPO_PHONE = 14;
    public static final int TYPE_OPPO_PREVENT_MODE = 3;
    public static final int TYPE_OPPO_PROCESS_SAFER = 11;
    public static final int TYPE_OPPO_PROCESS_TRAFFIC_MONITOR = 10;
    public static final int TYPE_OPPO_SYSTEMUI = 13;
    public static final int TYPE_OPPO_VIRUS_DETECT = 8;
    public static final int TYPE_OPPO_VISTOR_MODE = 4;
    public static final int TYPE_OPPO_EX_SERVICE_UI = 1;
    /**
     * The fields are public and are edited in place by the info manager and the connection, which
     * share one instance per type.
     */
    public String mPackageName = null;
    public int mServiceType = 0;
    public boolean mShouldStart = false;

    public ColorServiceInfo(String name, int type, boolean need) {
        this.mPackageName = name;
        this.mServiceType = type;
        this.mShouldStart = need;
    }
}
