/*
 * Drives the notification listener service by hand. Notifications are added to the shadow's active
 * list and then passed to onNotificationPosted, and the tests read the list the service sent in
 * the most recent broadcast. Removal is checked the same way. A delete request sent through
 * onStartCommand is checked against the shadow's remaining active notifications.
 */
package com.valdaza.keypad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationLisenerIOSServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a newly created service that is never bound, so the callbacks are invoked
     * directly.
     */
    private final NotificationLisenerIOSService service =
            Robolectric.buildService(NotificationLisenerIOSService.class).create().get();

    private StatusBarNotification post(String pkg, int id, String title) {
        Notification notification = new Notification.Builder(app)
                .setContentTitle(title).setContentText("text of " + title).build();
        shadowOf(service).addActiveNotification(pkg, id, notification);
        StatusBarNotification[] active = service.getActiveNotifications();
        // The newest notification is the last element of the active array, and that exact instance
        // is what the callback receives.
        StatusBarNotification sbn = active[active.length - 1];
        service.onNotificationPosted(sbn);
        return sbn;
    }

    @SuppressWarnings("unchecked")
    private List<NotificationInfo> lastBroadcastList() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.valdaza.os8.keypad.updatelist", last.getAction());
        return (List<NotificationInfo>) last.getBundleExtra("com.valdaza.os8.keypad.bunder")
                .getSerializable("com.valdaza.os8.keypad.object");
    }

    @Test
    public void postedNotificationIsBroadcastAndRemovalRebroadcasts() {
        StatusBarNotification sbn = post("com.example.chat", 5, "Hello");
        List<NotificationInfo> list = lastBroadcastList();
        assertEquals(1, list.size());
        // The key joins a part that is null here, then the id, then the package: id 5 from
        // com.example.chat gives null5com.example.chat.
        assertEquals("null5com.example.chat", list.get(0).key);
        assertEquals("Hello", list.get(0).title);
        assertEquals("text of Hello", list.get(0).text);

        service.onNotificationRemoved(sbn);
        // Removal makes the service broadcast again, this time with an empty list.
        assertEquals(0, lastBroadcastList().size());
    }

    @Test
    public void systemAndOwnNotificationsAreSkipped() {
        post("android", 1, "System");
        post(app.getPackageName(), 2, "Own");
        // Posts from the android package and from the app itself produce no broadcast at all.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void deleteRequestCancelsByKey() {
        post("com.example.chat", 5, "Hello");
        post("com.example.mail", 7, "Mail");
        Intent delete = new Intent(app, NotificationLisenerIOSService.class);
        // Delete keys use the same format as the broadcast list, so id 7 from com.example.mail
        // becomes null7com.example.mail.
        delete.putStringArrayListExtra("com.valdaza.os8.keypad.deletenotification",
                new ArrayList<String>(Arrays.asList("null7com.example.mail")));
        service.onStartCommand(delete, 0, 1);
        StatusBarNotification[] active = service.getActiveNotifications();
        // Only the matching notification is cancelled, and the other one stays active.
        assertEquals(1, active.length);
        assertEquals("com.example.chat", active[0].getPackageName());
    }
}
