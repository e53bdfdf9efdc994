/*
 * Exercises UnlockScreenActivity under Robolectric. Setup grants access, saves passcode 1234 and
 * builds the activity. The screen's views are then looked up in the first view held by the window
 * manager, not in the activity. Tests tap keypad buttons on that root, post notification lists by
 * broadcast, drive the telephony shadow and drain started services. They check unlocking, wrong
 * codes, opening and clearing notifications, the slide row, the signal icon and call dismissal.
 */
package com.valdaza.keypad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.os8.keypad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnlockScreenActivityTest {
    /**
     * Index i holds the button for digit i, so type can map a character by subtracting '0'.
     */
    private static final int[] KEYS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
            R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnlockScreenActivity> controller;
    private View root;

    @Before
    public void start() {
        LockScreenAccess.grant(app);
        // This saved password is the code the unlocking tests type.
        app.getSharedPreferences("MY_PREFS", 0).edit().putString("password", "1234").commit();
        controller = Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        // This assumes the first view added to the window manager is the lock screen layout that
        // holds the keypad and notification list.
        root = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService("window"))).getViews().get(0);
        // A short idle lets work posted during setup run before any test acts.
        idle(20);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due by then.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void type(String code) {
        for (char c : code.toCharArray()) {
            // Only digits are valid here: '1' taps one_btn, and any other character indexes
            // outside KEYS and throws.
            root.findViewById(KEYS[c - '0']).performClick();
        }
        // Idling after the last tap lets delayed checking of the code run before the caller
        // asserts.
        idle(100);
    }

    /** The last service started; the queue is drained. */
    private Intent lastService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        // This is null when no service was started since the last drain.
        return last;
    }

    /** Sends the listener's list broadcast and returns the slide page's rows. */
    private ViewGroup post(String... keys) {
        ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
        for (String key : keys) {
            // Each row gets the title "T" plus the key, so key k1 shows as Tk1.
            list.add(new NotificationInfo(key, "p", "T" + key, "x", 1L));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.valdaza.os8.keypad.object", list);
        // setPackage keeps delivery inside this app, which is where the activity's receiver
        // listens.
        app.sendBroadcast(new Intent("com.valdaza.os8.keypad.updatelist").setPackage(app.getPackageName())
                .putExtra("com.valdaza.os8.keypad.bunder", bundle));
        idle(20);
        return (ViewGroup) root.findViewById(R.id.notification_list);
    }

    @Test
    public void savedCodeUnlocksAndRestoresState() {
        type("1234");
        // isFinishing only shows that finish() was called, so destruction is driven by hand below.
        assertTrue(controller.get().isFinishing());
        controller.destroy(); // the system's own onDestroy after finish()
        // Idling after destroy lets any delayed write of current_state run before it is read.
        idle(200);
        assertEquals("unlock", app.getSharedPreferences("valdaza.photokeypad.preferences", 0)
                .getString("current_state", ""));
    }

    @Test
    public void wrongCodeClearsDotsAndStays() {
        // This code differs from the saved 1234 only in its last digit.
        type("1235");
        // The extra wait lets the dots reset after the wrong code before the fourth dot is
        // checked.
        idle(250);
        ImageView dot = (ImageView) root.findViewById(R.id.imgpass4);
        // The fourth dot shows openpass again, so the typed digits were cleared and the screen
        // stays open.
        assertEquals(R.drawable.openpass, shadowOf(dot.getDrawable()).getCreatedFromResId());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void tappedNotificationOpensAfterCode() {
        // Creating the activity starts the listener service twice, first with the rebind flag and
        // then with the getlist flag, in that order.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("com.valdaza.os8.keypad.rebind", false));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("com.valdaza.os8.keypad.getlist", false));
        ViewGroup rows = post("k1");
        assertEquals(1, rows.getChildCount());
        assertEquals("Tk1", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        // Tapping a row switches the pager to page 0, the keypad. The notification's key is sent
        // only after the correct code.
        rows.getChildAt(0).performClick();
        assertEquals(0, controller.get().viewPager.getCurrentItem());
        type("1234");
        assertEquals("k1", lastService().getStringExtra("com.valdaza.os8.keypad.opennotification"));
    }

    @Test
    public void slidingRowToEndShowsKeypad() {
        View row = root.findViewById(R.id.slide_row);
        row.scrollTo(100, 0);
        // A scroll halfway along leaves the pager on page 1, even with no touch in progress; only
        // reaching the full row width switches to page 0.
        row.scrollTo(200, 0); // a fling's next step, with no finger down
        assertEquals(200, row.getScrollX());
        assertEquals(1, controller.get().viewPager.getCurrentItem());
        row.scrollTo(row.getWidth(), 0);
        assertEquals(0, controller.get().viewPager.getCurrentItem());
        // A shader has been set on the label's paint once the slide completes.
        assertNotNull(((TextView) root.findViewById(R.id.slide_label)).getPaint().getShader());
    }

    @Test
    public void signalStrengthShowsOnNetworkIcon() {
        // The signal is set only after a resume, so the icon shows a change reported to the live
        // activity.
        controller.pause().resume();
        // A GSM reading of -73 dBm must show as network4 on the icon.
        shadowOf((TelephonyManager) app.getSystemService("phone")).setSignalStrength(new SignalStrength(
                new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        ImageView icon = (ImageView) root.findViewById(R.id.img_layout_lockscreen_network);
        assertEquals(R.drawable.network4, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callDismissesOnlyTheLiveLockScreen() {
        // The count is kept in an array so the anonymous callbacks can change it.
        final int[] destroyed = {0};
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityDestroyed(Activity a) { destroyed[0]++; }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
        controller.pause().resume();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService("phone"));
        // Ringing finishes the live screen, and one destroy has been counted by then.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(controller.get().isFinishing());
        assertEquals(1, destroyed[0]);
        // This destroy adds the second count. The off-hook state that follows adds none, so a
        // screen that is already gone is not dismissed again.
        controller.destroy();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(2, destroyed[0]);
    }

    @Test
    public void clearSendsShownKeys() {
        post("a", "b");
        root.findViewById(R.id.clear_notifications).performClick();
        // Clearing sends every shown key, in the order shown, in the deletenotification extra.
        assertEquals(Arrays.asList("a", "b"),
                lastService().getStringArrayListExtra("com.valdaza.os8.keypad.deletenotification"));
    }

    @Test
    public void rebindRequestReachesSystem() {
        // The connected flag is static and shared across tests, so it is set to false first. With
        // that state, the rebind extra must lead to exactly one rebind request.
        NotificationLisenerIOSService.connected = false;
        int before = ShadowNotificationListenerService.getRebindRequestCount();
        Robolectric.buildService(NotificationLisenerIOSService.class,
                new Intent().putExtra("com.valdaza.os8.keypad.rebind", true)).create().startCommand(0, 1);
        // The shadow's count is static as well, so the check is made against the value read
        // before.
        assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount());
    }
}
