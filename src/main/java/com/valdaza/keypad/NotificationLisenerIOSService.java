/*
 * Mirrors the active status-bar notifications into a map keyed by tag, id and package joined
 * together. It leaves out the "android" package and this app, and sends the whole list to this app
 * as one broadcast each time the map changes. onListenerConnected and refreshActiveNotifications
 * rebuild the map from getActiveNotifications, while onNotificationPosted and
 * onNotificationRemoved update it one entry at a time. Other components drive it through
 * onStartCommand extras: resend the list, open one notification, cancel a list of keys, or request
 * a rebind. The static connected flag follows the binding, and a refresh is only attempted while
 * it is set.
 */
package com.valdaza.keypad;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.valdaza.os8.keypad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Notification listener for the main homescreen notifications
 */
public class NotificationLisenerIOSService extends NotificationListenerService {

    String logTag = getClass().getSimpleName();
    /**
     * Each key is tag + id + package. A null tag becomes "null", so tag null, id 5 and package
     * "com.example.app" give "null5com.example.app". Every method builds keys the same way, which
     * is why lookups and removals match.
     */
    Map<String, NotificationInfo> notifications = new HashMap<String, NotificationInfo>();

    //the system will try to bind to this automatically once started
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        String pack = sbn.getPackageName();
        Integer id =  sbn.getId();
        String tag = sbn.getTag();
        String text = "";
        String title = "";
        Long time = sbn.getPostTime();

        // Below KitKat the extras are not read, so title and text stay "". Since "" is not null,
        // such notifications are still stored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing title makes toString throw, which falls back to getString. getString
                // can return null there, and the null check below then drops the notification.
                title = sbn.getNotification().extras.getCharSequence("android.title").toString();
            } catch (Exception e) {
                try {
                    title = sbn.getNotification().extras.getString("android.title");
                } catch (Exception f) {
                    f.printStackTrace();
                    return;
                }
            }

            try {
                // The two steps run in the opposite order to the title. When both fail the
                // notification is dropped here, whereas refreshActiveNotifications falls back to
                // extractText.
                text = sbn.getNotification().extras.getString("android.text").toString();
            } catch (Exception e) {
                try {
                    text = sbn.getNotification().extras.getCharSequence("android.text").toString();
                } catch (Exception f) {
                    f.printStackTrace();
                    return;
                }
            }
        }

        if (title == null || pack == null || pack.equals("android"))
            return;


        //skip notifications from this app
        if(pack.equals(getPackageName()) || title.startsWith(getString(R.string.app_name))) {
            Log.i(logTag, "onNotificationPosted current app notifiation");
            return;
        }

        Log.i(logTag, "onNotificationPosted title: " + title + " con " + text);

        Log.i(logTag, "onNotificationPosted key: " + tag+id+pack);

        NotificationInfo info = new NotificationInfo(tag+id+pack, pack,title, text,time);

        // A repost with the same key replaces the old entry, so an updated notification never
        // shows twice.
        notifications.put(tag+id+pack, info);
        Log.i(logTag, "onNotificationPosted : " + notifications.size());
        broadcastNotificationList();
    }

    @Override
    public void onListenerConnected() {
        // Set before the refresh because getActiveNotifications only works once the listener is
        // connected.
        connected = true;
        Log.i(logTag, "onListenerConnected");
        refreshActiveNotifications();
        // An empty map is not broadcast here, so receivers keep whatever list they last had.
        if(notifications.size()>0){
            Log.i(logTag, "onListenerConnected  : " + notifications.size());
            broadcastNotificationList();
        }
    }
    /**
     * Scans the live notifications with the same key formula and returns the first match or null.
     * Any exception is swallowed and also gives null. With cancel set, it uses the key-based call
     * from Lollipop on and the package/tag/id call before that.
     */
    public StatusBarNotification findActiveNotification(String key, boolean cancel){
        StatusBarNotification sbNotification=null;
        try
        {
            StatusBarNotification[] activeNotifications = this.getActiveNotifications();
            for (StatusBarNotification sb : activeNotifications) {
                String pack = sb.getPackageName();
                Integer id = sb.getId();
                String tag = sb.getTag();

                String sbKey = tag+id+pack;
                if(sbKey.equals(key)){
                    if(cancel){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            this.cancelNotification(sb.getKey());
                        }else {
                            this.cancelNotification(pack, tag, id);
                        }
                    }
                    sbNotification = sb;
                    break;
                }
            }
        }
        catch (Exception ex){
        }
        return sbNotification;
    }

    public void refreshActiveNotifications(){
        Log.i(logTag, "getActiviveNotification");
        // Cleared first so notifications that went away while disconnected vanish. An exception
        // partway through leaves only the entries added before it.
        notifications.clear();
        try
        {
            StatusBarNotification[] activeNotifications = this.getActiveNotifications();
            for (StatusBarNotification sbn : activeNotifications) {
                String pack = sbn.getPackageName();
                Integer id = sbn.getId();
                String tag = sbn.getTag();
                String text = "";
                String title = "";
                Long time = sbn.getPostTime();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        title = sbn.getNotification().extras.getCharSequence("android.title").toString();
                    } catch (Exception e) {
                        try {
                            title = sbn.getNotification().extras.getString("android.title");
                        } catch (Exception f) {
                            f.printStackTrace();
                            continue;
                        }
                    }

                    try {
                        text = sbn.getNotification().extras.getString("android.text").toString();
                    } catch (Exception e) {
                        try {
                            text = sbn.getNotification().extras.getCharSequence("android.text").toString();
                        } catch (Exception f) {
                            f.printStackTrace();
                            // Falls back to text lines or big text instead of skipping, unlike
                            // onNotificationPosted.
                            text = this.extractText(sbn.getNotification().extras);
                        }
                    }
                }



                if (title == null || pack == null || pack.equals("android"))
                    continue;

                //skip notifications from this app
                if(pack.equals(getPackageName()) || title.startsWith(getString(R.string.app_name))) {
                    Log.i(logTag, "getActiviveNotification current app notifiation");
                    continue;
                }

                NotificationInfo info = new NotificationInfo(tag+id+pack, pack,title, text,time);

                notifications.put(tag+id+pack, info);
            }

            Log.i(logTag, "end get ActiviveNotification size: " + notifications.size());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Joins the non-empty EXTRA_TEXT_LINES with newlines and trims the result, so ["a", "", "b"]
     * becomes "a\nb". Without lines it uses EXTRA_BIG_TEXT; a null there throws, is caught, and
     * the method returns "".
     */
    public String extractText(Bundle extras) {
        try {
            CharSequence[] content = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (content != null && content.length > 0) {
                StringBuilder contentStr = new StringBuilder();
                for (CharSequence cs : content) {
                    if (cs.length() > 0) {
                        contentStr.append(cs.toString()).append('\n');
                    }
                }
                return contentStr.toString().trim();
            }
            CharSequence charSequence = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (charSequence.length() > 0)
                return charSequence.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        // Filtered notifications were never put in the map, so removing them sends no broadcast.
        if (notifications.containsKey(sbn.getTag()+sbn.getId()+sbn.getPackageName())) {
            notifications.remove(sbn.getTag()+sbn.getId()+sbn.getPackageName());

            Log.i(logTag, "onNotificationRemoved  : " + notifications.size());
            broadcastNotificationList();
            return;
        }

        Log.i(logTag, "onNotificationRemoved  : remove current notification app " );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if (intent.getBooleanExtra("com.valdaza.os8.keypad.getlist" , false)) {
                Log.i(logTag, "onStartCommand  get List");
                // When not connected, the map as last filled is broadcast without a refresh.
                if (connected) {
                    refreshActiveNotifications();
                }
                if(notifications.size()>0){
                    broadcastNotificationList();
                }
            }
            else if(intent.getStringExtra("com.valdaza.os8.keypad.opennotification") != null){
                StatusBarNotification sb = findActiveNotification(intent.getStringExtra("com.valdaza.os8.keypad.opennotification"), false);
                if(sb != null){
                    Log.i(logTag, "onStartCommand open sb");
                    openContentIntent(sb);
                }
            }
            else if(intent.getStringArrayListExtra("com.valdaza.os8.keypad.deletenotification") != null){
                for (String key : intent.getStringArrayListExtra("com.valdaza.os8.keypad.deletenotification")) {
                    // Cancelling makes the system call onNotificationRemoved, which updates the
                    // map and broadcasts.
                    StatusBarNotification sb = findActiveNotification(key, true);
                    if (sb != null) {
                        Log.i(logTag, "onStartCommand delete sb");
                    }
                }
            }
            else if (intent.getBooleanExtra("com.valdaza.os8.keypad.rebind" , false)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !connected) {
                // Only reached on Android N or later and while disconnected.
                Log.i(logTag, "onStartCommand request rebind");
                requestRebind(new ComponentName(this, NotificationLisenerIOSService.class));
            }
        }

        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is null-checked above.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        Log.i(logTag, "on Unbind  : ");
        this.stopSelf();
        return super.onUnbind(intent);
    }
    /**
     * Static so other classes can read it without a reference to this service.
     */
    public static boolean connected = false;

    public void broadcastNotificationList(){

        Intent local = new Intent();
        local.setAction("com.valdaza.os8.keypad.updatelist");
        // Setting the package limits delivery to this app's receivers.
        local.setPackage(getPackageName());

        Bundle bundle = new Bundle();
        ArrayList<NotificationInfo> values = new ArrayList<NotificationInfo>(notifications.values());

        Log.i(logTag, "send BroadCast  : " + values.size());
        // ArrayList and NotificationInfo are both Serializable, so the whole list fits in one
        // Bundle entry. Receivers read the Bundle under "...bunder", then the list under
        // "...object".
        bundle.putSerializable("com.valdaza.os8.keypad.object", values);
        local.putExtra("com.valdaza.os8.keypad.bunder", bundle);

        this.sendBroadcast(local);
    }
    void openContentIntent(StatusBarNotification sb) {
        try {
            Log.i(logTag, "sendIntent");
            // A notification without a contentIntent throws here; it is caught and only a message
            // is printed.
            sb.getNotification().contentIntent.send();
        } catch (Exception exc) {
            System.out.println("Sending contentIntent failed: ");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "service create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "service destroy");
    }

    @Override
    public void onListenerDisconnected() {
        Log.i(logTag, "onListenerDisconnected");
        connected = false;
        super.onListenerDisconnected();
    }
}
