/*
 * Robolectric tests that start the app and its two services and drive them through the main
 * looper's fake clock. The app must start the manager service and then the power service, so each
 * test takes those intents off the shadow's started-service queue before it builds a service. The
 * tests then change system settings, provider rows or the battery level, advance the clock, and
 * check which client connections the manager still holds or which broadcasts were sent.
 */
package com.coloros.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ColorAppServicesManagerAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the services the app starts and binds, the connections it unbinds and the
     * broadcasts it sends, and every assertion below reads from it.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Builds both services from the intents the app queued and runs 500 ms of tasks, so it fails
     * if either service throws during creation or its first scheduled work.
     */
    @Test
    public void start() {
        assertTrue(app instanceof ColorAppServicesManagerApp);
        Intent managerIntent = shadowApp.getNextStartedService();
        Intent powerIntent = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(app, ColorAppManagerService.class), managerIntent.getComponent());
        assertEquals(new ComponentName(app, PowerService.class), powerIntent.getComponent());
        Robolectric.buildService(ColorAppManagerService.class, managerIntent).create();
        Robolectric.buildService(PowerService.class, powerIntent).create();
        idle(500);
    }

    @Test
    public void wantedClientsAreBoundHalfASecondAfterStart() {
        ColorAppManagerService service = startManagerService();
        // At 499 ms nothing is bound yet and one more millisecond triggers the binds, which pins
        // the first bind to exactly 500 ms after creation.
        idle(499);
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
        idle(1);
        List<String> wanted = Arrays.asList("com.oppo.leather", "com.oppo.trafficmonitor", "com.oppo.secure",
                "com.android.dialer", "com.oppo.virusdetect", "com.oppo.gestureguide.custom");
        Set<ComponentName> bindIntents = new TreeSet<>();
        for (Intent intent : shadowApp.getAllStartedServices()) {
            bindIntents.add(intent.getComponent());
        }
        Set<ComponentName> expected = new TreeSet<>();
        for (String packageName : wanted) {
            // Each client class is its package plus ".ColorAppServicesManagerClient", e.g.
            // com.oppo.secure gives com.oppo.secure.ColorAppServicesManagerClient.
            expected.add(new ComponentName(packageName, packageName + ".ColorAppServicesManagerClient"));
        }
        assertEquals(expected, bindIntents);
        // Checks that the manager also keeps a live connection to each of the six, not only that
        // it sent the bind requests.
        assertEquals(new TreeSet<>(wanted), boundClients(service));
    }

    @Test
    public void droppedClientIsBoundAgainWhileWanted() {
        ComponentName leather = new ComponentName("com.oppo.leather", "com.oppo.leather.ColorAppServicesManagerClient");
        ColorAppManagerService service = startManagerService();
        idle(500);
        ColorServicesConnect connect = service.mServicesInfoManager.getConnection(ColorServiceInfo.TYPE_OPPO_LEATHER);
        ServiceConnection dropped = connect.mServiceConnection;
        // Simulating the system dropping the leather client must make the manager unbind that
        // connection at once, before any delay.
        dropped.onServiceDisconnected(leather);
        assertTrue(shadowApp.getUnboundServiceConnections().contains(dropped));
        // The field stays null for 499 ms and a new connection object appears at 500 ms, the same
        // delay as the first bind.
        idle(499);
        assertNull(connect.mServiceConnection);
        idle(1);
        assertNotNull(connect.mServiceConnection);
        assertNotSame(dropped, connect.mServiceConnection);
        assertTrue(boundClients(service).contains("com.oppo.leather"));

        // a client whose type was stopped is not bound again when its old connection drops
        Settings.System.putInt(service.getContentResolver(), "oppo_prevent_misoperation_enabled", 1);
        idle(500);
        ColorServicesConnect prevent = service.mServicesInfoManager.getConnection(ColorServiceInfo.TYPE_OPPO_PREVENT_MODE);
        ServiceConnection stopped = prevent.mServiceConnection;
        Settings.System.putInt(service.getContentResolver(), "oppo_prevent_misoperation_enabled", 0);
        // idle(0) runs only the work already queued, so the switch-off takes effect without moving
        // the clock.
        idle(0);
        stopped.onServiceDisconnected(new ComponentName("com.oppo.preventmode", "com.oppo.preventmode.ColorAppServicesManagerClient"));
        // 3000 ms is far past the 500 ms rebind delay, so a null field here shows that no rebind
        // was scheduled for a stopped type.
        idle(3000);
        assertNull(prevent.mServiceConnection);
    }

    @Test
    public void refusedBindKeepsNoConnection() {
        shadowApp.declareComponentUnbindable(
                new ComponentName("com.oppo.secure", "com.oppo.secure.ColorAppServicesManagerClient"));
        ColorAppManagerService service = startManagerService();
        idle(500);
        // The refused bind leaves the process-safer type with no connection, and the next line
        // shows the other clients were still bound.
        assertNull(service.mServicesInfoManager.getConnection(ColorServiceInfo.TYPE_OPPO_PROCESS_SAFER).mServiceConnection);
        assertTrue(boundClients(service).contains("com.oppo.leather"));
    }

    @Test
    public void clientsFollowTheirSettings() {
        // The stub provider is registered under com.oppo.gestureguide before the service starts,
        // so the manager can query it and observe its uri.
        Robolectric.setupContentProvider(GestureGuideProvider.class, "com.oppo.gestureguide");
        ColorAppManagerService service = startManagerService();
        ContentResolver resolver = service.getContentResolver();
        idle(500);
        // While the table is still empty, the custom gesture guide client is bound with the rest
        // at startup.
        assertTrue(boundClients(service).contains("com.oppo.gestureguide.custom"));

        Settings.System.putInt(resolver, "oppo_prevent_misoperation_enabled", 1);
        idle(500);
        assertTrue(boundClients(service).contains("com.oppo.preventmode"));
        Settings.System.putInt(resolver, "oppo_prevent_misoperation_enabled", 0);
        idle(0);
        assertFalse(boundClients(service).contains("com.oppo.preventmode"));

        // Both flags are set before a single 500 ms wait, so both clients must be bound by the
        // same delay.
        Settings.System.putInt(resolver, "oppo_gesture_screen_hovering", 1);
        Settings.System.putInt(resolver, "oppo_smart_apperceive_gesture_shakeup", 1);
        idle(500);
        assertTrue(boundClients(service).containsAll(Arrays.asList("com.oppo.exserviceui", "com.oppo.oppogestureservice")));

        Settings.System.putString(resolver, "oppo_vistor_mode_password_state", "oppo_vistor_mode_state_pattern");
        idle(500);
        assertTrue(boundClients(service).contains("com.oppo.vistormode"));
        Settings.System.putString(resolver, "oppo_vistor_mode_password_state", ColorServicesObserver.VISTOR_MODE_PASSWORD_STATE_NONE);
        idle(0);
        assertFalse(boundClients(service).contains("com.oppo.vistormode"));

        Uri gestureGuide = Uri.parse("content://com.oppo.gestureguide/black/setting");
        ContentValues row = new ContentValues();
        row.put("id", 1);
        row.put("open_type", 1);
        // The stub notifies this uri on each insert, and because id stays 1 the second insert
        // replaces the row instead of adding one.
        resolver.insert(gestureGuide, row);
        idle(3000);
        assertTrue(boundClients(service).contains("com.oppo.gestureguide.custom"));
        row.put("open_type", 0);
        resolver.insert(gestureGuide, row);
        idle(0);
        assertFalse(boundClients(service).contains("com.oppo.gestureguide.custom"));
    }

    @Test
    public void batteryCrossingTenPercentIsBroadcast() {
        // Discards the manager's start intent so that only the power service is built.
        shadowApp.getNextStartedService();
        Robolectric.buildService(PowerService.class, shadowApp.getNextStartedService()).create();
        // Level 50 sets the stored baseline, which is checked next in the power_preferences file.
        batteryBroadcasts(50);
        assertEquals(50, app.getSharedPreferences("power_preferences", Context.MODE_PRIVATE).getInt("battery_level", -1));
        // Trace: 50 to 11 stays above ten and sends nothing, 11 to 10 sends the auto-start action,
        // 10 to 3 sends nothing but stores 3, and 3 to 11 sends the auto-recover action.
        assertEquals(Arrays.asList(), batteryBroadcasts(11));
        assertEquals(Arrays.asList("com.oppo.powermanager.receiver.AutoStartReceiver"), batteryBroadcasts(10));
        assertEquals(Arrays.asList(), batteryBroadcasts(3));
        assertEquals(3, app.getSharedPreferences("power_preferences", Context.MODE_PRIVATE).getInt("battery_level", -1));
        assertEquals(Arrays.asList("com.oppo.powermanager.receiver.AutoRecoverReceiver"), batteryBroadcasts(11));
    }

    private List<String> batteryBroadcasts(int level) {
        // Only broadcasts after this count are examined, so actions sent by earlier calls are not
        // returned again.
        int before = shadowApp.getBroadcastIntents().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        idle(0);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowApp.getBroadcastIntents().subList(before, shadowApp.getBroadcastIntents().size())) {
            // The shadow also lists the battery broadcast this helper sent itself, so it is
            // dropped and only broadcasts sent in response remain.
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                sent.add(intent.getAction());
            }
        }
        return sent;
    }

    private ColorAppManagerService startManagerService() {
        ColorAppManagerService service = Robolectric.buildService(ColorAppManagerService.class,
                shadowApp.getNextStartedService()).create().get();
        // Discards the power service's start intent, so later reads of the queue show only what
        // the manager starts.
        shadowApp.getNextStartedService();
        return service;
    }

    /** The packages whose client the app holds a connection to that the system still counts as bound. */
    private Set<String> boundClients(ColorAppManagerService service) {
        Set<String> bound = new TreeSet<>();
        for (ColorServicesConnect connect : service.mServicesInfoManager.mapServices.values()) {
            // A connection counts only while it is set and the shadow still lists it as bound, so
            // one that was unbound but not cleared is left out.
            if (connect.mServiceConnection != null
                    && shadowApp.getBoundServiceConnections().contains(connect.mServiceConnection)) {
                bound.add(connect.getServiceInfo().mPackageName);
            }
        }
        return bound;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by this many milliseconds and runs every task due
        // by then, so idle(0) runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
