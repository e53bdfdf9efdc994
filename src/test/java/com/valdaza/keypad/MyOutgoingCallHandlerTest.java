/*
 * Sends outgoing-call and phone-state broadcasts to the app and checks what they leave behind. It
 * checks the call flag and time stored in the shared preferences file, and whether
 * UnlockScreenActivity is started again when a call ends. Each broadcast is followed by idling the
 * main looper, so the receiving code has run before preferences or started activities are read.
 */
package com.valdaza.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyOutgoingCallHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file the tests steer through current_state and service_enabled, so values
     * committed here decide what the handler does.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("valdaza.photokeypad.preferences", Context.MODE_PRIVATE);

    private void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so without this idle the assertions would
        // read preferences before any receiver ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callStatesAreStoredUnderTheirKeys() {
        // An outgoing call sets the same flag as ringing and stores a positive millisecond time.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("incomming_state", false));
        assertTrue(prefs.getLong("incomming_recent_milisecond", 0) > 0);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // The default here is true, so the check passes only if idle really wrote false, not if
        // the key were missing.
        assertEquals(false, prefs.getBoolean("incomming_state", true));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(prefs.getBoolean("incomming_state", false));
    }

    @Test
    public void idleReopensTheLockScreenOnlyWhenLockedAndEnabled() {
        // There are three cases: locked but disabled, then enabled but unlocked, then locked and
        // enabled; only the last one starts an activity.
        prefs.edit().putString("current_state", "lock").putBoolean("service_enabled", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putString("current_state", "unlock").putBoolean("service_enabled", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putString("current_state", "lock").commit();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockScreenActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
