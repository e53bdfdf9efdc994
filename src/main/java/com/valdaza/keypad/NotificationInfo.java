/*
 * Serializable record of one status-bar notification, so a list of them can travel as a single
 * serializable extra inside a broadcast Bundle.
 */
package com.valdaza.keypad;

import java.io.Serializable;

/**
 * Notification info object for the system notifications
 */
public class NotificationInfo implements Serializable {
    public NotificationInfo(String Key, String Package, String Title, String Text, Long time){
        key = Key;
        packageName = Package;
        title = Title;
        text = Text;
        postTime = time;
    }

    String key;
    String packageName;
    String title;
    String text;
    Long postTime;
}
