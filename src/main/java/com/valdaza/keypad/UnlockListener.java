package com.valdaza.keypad;

/**
 * Callbacks from the slide page of the lock screen to the activity that shows it.
 */
public interface UnlockListener {
    void onUnlock();

    void onNotificationSelected(String notificationKey, boolean flag);
}
