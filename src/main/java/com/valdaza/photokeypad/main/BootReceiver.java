/*
 * After boot completes, and only if the lock is enabled, marks the state as locked and launches
 * the lock activity in a new task with the boot extra set.
 */
package com.valdaza.photokeypad.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valdaza.keypad.UnlockScreenActivity;

/**
 * Opens the lock screen after boot when the lock is enabled. The "ACTION_BOOT" extra makes
 * UnlockScreenActivity start MainService.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settingsPrefs = context.getSharedPreferences(
                "valdaza.photokeypad.preferences", Context.MODE_PRIVATE);
        // Checking the action keeps other broadcasts from opening the lock screen. A missing
        // setting counts as disabled.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && settingsPrefs.getBoolean("service_enabled", false)) {
            // commit writes at once, so the locked state is stored before the activity starts.
            settingsPrefs.edit().putString("current_state", "lock").commit();
            Intent lockIntent = new Intent(context, UnlockScreenActivity.class);
            // A receiver has no task of its own, so NEW_TASK is needed to start an activity from
            // it.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.putExtra("ACTION_BOOT", true);
            context.startActivity(lockIntent);
        }
    }
}
