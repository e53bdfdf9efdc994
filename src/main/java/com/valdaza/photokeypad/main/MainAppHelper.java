package com.valdaza.photokeypad.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keeps the system keyguard disabled while the lock screen is attached, so only the app's own lock
 * screen shows.
 */
public class MainAppHelper {
    private KeyguardManager.KeyguardLock keyguardLock;

    public void attach(Activity activity) {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("MainAppHelper");
            keyguardLock.disableKeyguard();
        }
    }

    public void detach() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }
}
