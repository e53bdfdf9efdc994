/*
 * Checks the lock chain through broadcasts and service controllers. MainService starts
 * LockscreenViewService and, while alive, turns screen-off into a lock-screen start, gated by
 * service_enabled and incomming_state. Boot opens the lock screen, which then starts MainService.
 * The lock screen disables the keyguard until it is destroyed, and LockscreenViewService follows
 * battery broadcasts until it is destroyed. Each broadcast is followed by idling the main looper
 * so receivers have run first.
 */
package com.valdaza.photokeypad.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.keypad.LockScreenAccess;
import com.valdaza.keypad.LockscreenViewService;
import com.valdaza.keypad.UnlockScreenActivity;
import com.valdaza.os8.keypad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("valdaza.photokeypad.preferences", Context.MODE_PRIVATE);

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started activity and returns its class name, or null if none was started.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private ActivityController<UnlockScreenActivity> launch(Intent intent) {
        // Access is granted first because the activity's onCreate checks it.
        LockScreenAccess.grant(app);
        return Robolectric.buildActivity(UnlockScreenActivity.class, intent).setup();
    }

    @Test
    public void screenOffOpensLockScreenWhenEnabledAndNoCall() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // A null intent still gives START_STICKY, and by now LockscreenViewService has been asked
        // to start.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        assertEquals(LockscreenViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // There are two screen-offs: the first while a call is flagged, the second with the lock
        // disabled. Neither may start an activity or write current_state.
        prefs.edit().putBoolean("service_enabled", true).putBoolean("incomming_state", true).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        prefs.edit().putBoolean("service_enabled", false).putBoolean("incomming_state", false).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(started());
        assertFalse(prefs.contains("current_state"));
        prefs.edit().putBoolean("service_enabled", true).commit();
        // With the lock enabled and no call flagged, screen-off starts the lock screen as a new
        // task and sets the state to lock.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("lock", prefs.getString("current_state", ""));
        // Destroying MainService stops LockscreenViewService and ends its screen-off handling, so
        // a later screen-off starts nothing.
        service.destroy();
        assertEquals(LockscreenViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(started());
    }

    @Test
    public void bootOpensLockScreenWhichStartsMainService() {
        // Boot with the lock disabled starts nothing.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(started());
        prefs.edit().putBoolean("service_enabled", true).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertTrue(lock.getBooleanExtra("ACTION_BOOT", false));
        assertEquals("lock", prefs.getString("current_state", ""));
        // Launching the lock screen with the boot intent then starts MainService.
        launch(lock);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Reads the keyguard state through a newly created lock; the test relies on it reporting what
     * the activity's own lock did.
     */
    private boolean keyguardEnabled() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return shadowOf(km.newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void lockScreenDisablesKeyguardUntilDestroyed() {
        ActivityController<UnlockScreenActivity> activity = launch(new Intent());
        assertFalse(keyguardEnabled());
        activity.destroy();
        assertTrue(keyguardEnabled());
    }

    private void battery(int level, int plugged) {
        // Plugged 0 means the device is on battery, and any other plug source is treated as
        // charging.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void batteryBroadcastUpdatesServiceView() {
        ServiceController<LockscreenViewService> service = Robolectric.buildService(LockscreenViewService.class).create();
        // The service keeps its view in a static field named view, which is read here by
        // reflection.
        View view = ReflectionHelpers.getStaticField(LockscreenViewService.class, "view");
        ImageView icon = (ImageView) view.findViewById(R.id.img_lockscreen_view_battery);
        TextView text = (TextView) view.findViewById(R.id.txv_lockscreen_view_battery);
        // Level 60 while unplugged shows 60% with the battery3 icon; plugging into AC at the same
        // level switches the icon to battery_charging.
        battery(60, 0);
        assertEquals("60%", text.getText().toString());
        assertEquals(R.drawable.battery3, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        battery(60, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.battery_charging, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        // After destroy, level 10 no longer reaches the view, so the text stays at 60%.
        service.destroy();
        battery(10, 0);
        assertEquals("60%", text.getText().toString());
    }
}
