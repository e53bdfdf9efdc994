/*
 * Sets three switches on the Robolectric environment: overlay drawing, the phone-state and storage
 * permissions, and the notification-listener setting. The steps need no particular order, and
 * tests call grant before building UnlockScreenActivity.
 */
package com.valdaza.keypad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import org.robolectric.shadows.ShadowSettings;

/**
 * Grants everything UnlockScreenActivity.onCreate checks, as the user would from the main screen.
 */
public class LockScreenAccess {
    public static void grant(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writing this value replaces the whole setting, so this app's listener is the only one
        // shown as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationLisenerIOSService.class).flattenToString());
    }
}
