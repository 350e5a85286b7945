/*
 * Starts the app-manager service and the power service when the process starts. Each start has its
 * own try block, so a failure to start the first does not stop the second from being tried, and
 * failures are only logged.
 */
package com.coloros.appmanager;

import android.app.Application;
import android.content.Intent;
import android.util.Slog;

public class ColorAppServicesManagerApp extends Application {
    private static final String TAG = "ColorAppServicesManagerApp";

    @Override
    public void onCreate() {
        try {
            Intent appManagerServiceIntent = new Intent(this, ColorAppManagerService.class);
            startService(appManagerServiceIntent);
        } catch (Exception e) {
            Slog.e(TAG, "Can't start apps manager service", e);
        }
        try {
            Intent powerServiceIntent = new Intent(this, PowerService.class);
            startService(powerServiceIntent);
        } catch (Exception e2) {
            Slog.e(TAG, "Can't start power service", e2);
        }
    }
}
