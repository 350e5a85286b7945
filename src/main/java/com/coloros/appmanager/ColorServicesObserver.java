/*
 * Watches system settings and one content provider and turns them into start or stop requests for
 * five types: 1, 3, 4, 5 and 6. observe registers this observer on every watched key and then runs
 * updateService once. After that, a change to any watched key calls onChange, which recomputes all
 * five values. Each value is cached, starting at -1, and a request goes through the app-manager
 * service only when a value differs from its cache.
 */
package com.coloros.appmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class ColorServicesObserver extends ContentObserver {
    private static final String OPPO_GESTURE_SCREEN_HOVERING = "oppo_gesture_screen_hovering";
    private static final String OPPO_PREVENT_MISOPERATION_ENABLED = "oppo_prevent_misoperation_enabled";
    private static final String OPPO_SCREEN_OFF_GESTURE_ENABLED = "content://com.oppo.gestureguide/black/setting";
    private static final String OPPO_SMART_APPERCEIVE_DOUBLE_VOLUME = "oppo_double_finger_control_volume_enabled";
    private static final String OPPO_SMART_BLANK_SCREEN_MULTI_TOUCH_CAMERA = "oppo_blank_screen_multi_touch_camera_enabled";
    private static final String OPPO_SMART_SCREEN_CAPTURE = "oppo_smart_apperceive_screen_capture";
    private static final String OPPO_VISTOR_MODE_ENABLED = "oppo_vistor_mode_password_state";
    private static final String TAG = "ColorServicesObserver";
    public static final String VISTOR_MODE_PASSWORD_STATE_NONE = "oppo_vistor_mode_state_none";
    /**
     * Each of these holds the last value sent for its type, and -1 means nothing has been sent
     * yet. The aggregate getters and the visitor-mode getter return only 0 or 1, so the first pass
     * always sends a request for types 1, 5 and 4.
     */
    private int mGestureGuideCustomEnable;
    private int mOppoExServiceEnable;
    private int mOppoGestureEnable;
    private int mPreventEnable;
    private int mVistorModeEnable;
    private Context mContext = null;
    ColorServicesHandler mHandler = null;

    public ColorServicesObserver(Context context, ColorServicesHandler handler) {
        // Passing the handler to the superclass makes onChange run on that handler's thread, which
        // is the same thread that processes the start and stop messages.
        super(handler);
        this.mGestureGuideCustomEnable = -1;
        this.mPreventEnable = -1;
        this.mOppoGestureEnable = -1;
        this.mOppoExServiceEnable = -1;
        this.mVistorModeEnable = -1;
        this.mContext = context;
        this.mHandler = handler;
    }

    void observe() {
        observeOppoExServiceUI();
        observePreventMisoperation();
        observeOppoGestureService();
        observeOppoGestureGuideCustom();
        observeOppoVistorMode();
        // Runs after all registrations, so the initial state is read once even if no watched
        // setting ever changes.
        updateService();
    }

    private void observeOppoExServiceUI() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // These four keys feed the aggregate read by getOppoExServiceEnable. notifyForDescendants
        // is false, so only a change to the exact URI triggers a callback.
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_SMART_APPERCEIVE_DOUBLE_VOLUME), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_SMART_SCREEN_CAPTURE), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_SMART_BLANK_SCREEN_MULTI_TOUCH_CAMERA), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_GESTURE_SCREEN_HOVERING), false, this);
    }

    private void observePreventMisoperation() {
        ContentResolver resolver = this.mContext.getContentResolver();
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_PREVENT_MISOPERATION_ENABLED), false, this);
    }

    private void observeOppoGestureService() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // These fifteen keys match the ones read in getOppoGestureEnable. A key read there but not
        // registered here would not be noticed until another watched value changed.
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_gesture_alarmMute"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_dial"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_video_smart_pause"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_infrared_sliding_photos"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_infrared_filp_page"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_infrared_sliding_desktop"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_sight_line_detection"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_camera_sliding_desktop"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_gesture_camera_sliding_photos"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_gesture_speechstartup"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_auto_answer"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_adjust_speaker"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_slient"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_gesture_answer"), false, this);
        resolver.registerContentObserver(Settings.System.getUriFor("oppo_smart_apperceive_gesture_shakeup"), false, this);
    }

    private void observeOppoGestureGuideCustom() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // This one is a provider URI rather than a system setting, so its notifications depend on
        // that provider reporting its changes.
        resolver.registerContentObserver(Uri.parse(OPPO_SCREEN_OFF_GESTURE_ENABLED), false, this);
    }

    private void observeOppoVistorMode() {
        ContentResolver resolver = this.mContext.getContentResolver();
        resolver.registerContentObserver(Settings.System.getUriFor(OPPO_VISTOR_MODE_ENABLED), false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        updateService();
    }

    private void updateService() {
        int oppoExServiceEnable = getOppoExServiceEnable();
        // For example, if only the screen-capture key turns on, this value goes from 0 to 1 and a
        // start for type 1 is queued. Turning a second key on keeps the value at 1, so nothing
        // more is sent.
        if (this.mOppoExServiceEnable != oppoExServiceEnable) {
            sendStartOrStop(ColorServiceInfo.TYPE_OPPO_EX_SERVICE_UI, oppoExServiceEnable);
            this.mOppoExServiceEnable = oppoExServiceEnable;
        }
        int preventEnable = getPreventMisoperationEnable();
        if (this.mPreventEnable != preventEnable) {
            sendStartOrStop(ColorServiceInfo.TYPE_OPPO_PREVENT_MODE, preventEnable);
            this.mPreventEnable = preventEnable;
        }
        int oppoGestureEnable = getOppoGestureEnable();
        if (this.mOppoGestureEnable != oppoGestureEnable) {
            sendStartOrStop(ColorServiceInfo.TYPE_OPPO_GESTURE_SERVICE, oppoGestureEnable);
            this.mOppoGestureEnable = oppoGestureEnable;
        }
        int gestureGuideCustomEnable = getOppoGestureGuideCustomEnable();
        Log.d("appmanager", "ColorServicesObserver updateService: gestureGuideCustomEnable = " + gestureGuideCustomEnable);
        // The provider value is -1 when no row is found. While the cache is also -1, that sends
        // nothing. After a real value has been cached, a later -1 sends a stop.
        if (this.mGestureGuideCustomEnable != gestureGuideCustomEnable) {
            sendStartOrStop(ColorServiceInfo.TYPE_OPPO_GESTURE_GUIDE_CUSTOM, gestureGuideCustomEnable);
            this.mGestureGuideCustomEnable = gestureGuideCustomEnable;
        }
        int vistorModeEnable = getVistorModeEnable();
        if (this.mVistorModeEnable != vistorModeEnable) {
            sendStartOrStop(ColorServiceInfo.TYPE_OPPO_VISTOR_MODE, vistorModeEnable);
            this.mVistorModeEnable = vistorModeEnable;
        }
    }

    private void sendStartOrStop(int nType, int nServiceEnable) {
        ((ColorAppManagerService) this.mContext).sendMessageStartOrStop(nType, nServiceEnable == 1);
    }

    private int getOppoExServiceEnable() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // Settings.System.getInt returns the default, here 0, when a key is missing or is not an
        // integer, so unset keys count as off.
        int smartScreenCapture = Settings.System.getInt(resolver, OPPO_SMART_SCREEN_CAPTURE, 0);
        int doubleVolue = Settings.System.getInt(resolver, OPPO_SMART_APPERCEIVE_DOUBLE_VOLUME, 0);
        int mutiTouchCamera = Settings.System.getInt(resolver, OPPO_SMART_BLANK_SCREEN_MULTI_TOUCH_CAMERA, 0);
        int screenHovering = Settings.System.getInt(resolver, OPPO_GESTURE_SCREEN_HOVERING, 0);
        Log.d("appmanager", "ColorServicesObserver getOppoExServiceEnable: smartScreenCapture = " + smartScreenCapture + " doubleVolue = " + doubleVolue + " mutiTouchCamera = " + mutiTouchCamera + " screenHovering = " + screenHovering);
        // Collapses the four switches into 1 if any of them is nonzero. For example, values 0, 0,
        // 2, 0 give 1, and all zeros give 0.
        return (smartScreenCapture == 0 && doubleVolue == 0 && mutiTouchCamera == 0 && screenHovering == 0) ? 0 : 1;
    }

    private int getPreventMisoperationEnable() {
        int misOperationEnable = Settings.System.getInt(this.mContext.getContentResolver(), OPPO_PREVENT_MISOPERATION_ENABLED, 0);
        Log.d("appmanager", "ColorServicesObserver getPreventMisoperationEnable: misOperationEnable = " + misOperationEnable);
        // The value is returned unchanged, so a stored 2 is cached as 2 and is still treated as a
        // stop by sendStartOrStop.
        return misOperationEnable;
    }

    private int getOppoGestureEnable() {
        ContentResolver resolver = this.mContext.getContentResolver();
        int alarmMuteEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_gesture_alarmMute", 0);
        int dialEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_dial", 0);
        int smartPauseEnable = Settings.System.getInt(resolver, "oppo_gesture_video_smart_pause", 0);
        int infraredSlidingPhotosEnable = Settings.System.getInt(resolver, "oppo_gesture_infrared_sliding_photos", 0);
        int infraredFilpPageEnable = Settings.System.getInt(resolver, "oppo_gesture_infrared_filp_page", 0);
        int infraredSlidingDesktopEnable = Settings.System.getInt(resolver, "oppo_gesture_infrared_sliding_desktop", 0);
        int slineDetectionEnable = Settings.System.getInt(resolver, "oppo_gesture_sight_line_detection", 0);
        int cameraSlidingDesktopEnable = Settings.System.getInt(resolver, "oppo_gesture_camera_sliding_desktop", 0);
        int cameraSlidingPhotosEnable = Settings.System.getInt(resolver, "oppo_gesture_camera_sliding_photos", 0);
        int speechstartupEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_gesture_speechstartup", 0);
        int adjustSpeakerEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_adjust_speaker", 0);
        int autoAnswerEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_auto_answer", 0);
        int slientEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_slient", 0);
        int answerEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_gesture_answer", 0);
        int shakeupEnable = Settings.System.getInt(resolver, "oppo_smart_apperceive_gesture_shakeup", 0);
        Log.d("appmanager", "ColorServicesObserver getOppoGestureEnable: alarmMuteEnable = " + alarmMuteEnable + " dialEnable = " + dialEnable + " smartPauseEnable = " + smartPauseEnable + " infraredSlidingPhotosEnable = " + infraredSlidingPhotosEnable + " infraredFilpPageEnable = " + infraredFilpPageEnable + " infraredSlidingDesktopEnable = " + infraredSlidingDesktopEnable + " slineDetectionEnable = " + slineDetectionEnable + " cameraSlidingDesktopEnable = " + cameraSlidingDesktopEnable + " cameraSlidingPhotosEnable = " + cameraSlidingPhotosEnable + " speechstartupEnable = " + speechstartupEnable + " adjustSpeakerEnable = " + adjustSpeakerEnable + " autoAnswerEnable = " + autoAnswerEnable + " slientEnable = " + slientEnable + " answerEnable = " + answerEnable + " shakeupEnable = " + shakeupEnable);
        // Applies the same rule over fifteen keys: all zero gives 0, and any nonzero key gives 1.
        return (alarmMuteEnable == 0 && dialEnable == 0 && smartPauseEnable == 0 && infraredSlidingPhotosEnable == 0 && infraredFilpPageEnable == 0 && infraredSlidingDesktopEnable == 0 && slineDetectionEnable == 0 && cameraSlidingDesktopEnable == 0 && cameraSlidingPhotosEnable == 0 && speechstartupEnable == 0 && adjustSpeakerEnable == 0 && autoAnswerEnable == 0 && slientEnable == 0 && answerEnable == 0 && shakeupEnable == 0) ? 0 : 1;
    }

    private int getOppoGestureGuideCustomEnable() {
        Uri uri = Uri.parse(OPPO_SCREEN_OFF_GESTURE_ENABLED);
        // Selects the row whose id is 1 and reads the open_type column from the first row
        // returned.
        String selection = "id = 1";
        Cursor cur = null;
        // Stays -1 when the query returns a null cursor or no rows.
        int gestureGuideCustomEnable = -1;
        try {
            cur = this.mContext.getContentResolver().query(uri, null, selection, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                gestureGuideCustomEnable = cur.getInt(cur.getColumnIndex("open_type"));
            }
            Log.d("appmanager", "ColorServicesObserver getOppoGestureGuideCustomEnable: gestureGuideCustomEnable = " + gestureGuideCustomEnable);
            return gestureGuideCustomEnable;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private int getVistorModeEnable() {
        String vistorModePasswordState = Settings.System.getString(this.mContext.getContentResolver(), OPPO_VISTOR_MODE_ENABLED);
        // A null value (unset) or a value equal to the none marker gives 0; any other string,
        // including an empty one, gives 1.
        return (vistorModePasswordState != null && !vistorModePasswordState.equals(VISTOR_MODE_PASSWORD_STATE_NONE)) ? 1 : 0;
    }
}
