package com.valdaza.photokeypad.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.valdaza.keypad.LockscreenViewService;
import com.valdaza.keypad.UnlockScreenActivity;

/**
 * Runs while the lock is enabled and opens the lock screen each time the screen turns off, unless a
 * call is active. It keeps LockscreenViewService running alongside itself.
 */
public class MainService extends Service {
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences settingsPrefs = getSharedPreferences(
                    "valdaza.photokeypad.preferences", MODE_PRIVATE);
            // "incomming_state" is true while a call is active (written by MyOutgoingCallHandler).
            if (settingsPrefs.getBoolean("service_enabled", false)
                    && !settingsPrefs.getBoolean("incomming_state", false)) {
                settingsPrefs.edit().putString("current_state", "lock").commit();
                Intent lockIntent = new Intent(context, UnlockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        startService(new Intent(this, LockscreenViewService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        stopService(new Intent(this, LockscreenViewService.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
