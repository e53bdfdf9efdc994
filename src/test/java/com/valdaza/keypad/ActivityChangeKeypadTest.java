/*
 * Drives the passcode change screen through its three fields and OK button, and checks "password"
 * in MY_PREFS. A correct old code with matching entries saves the new code and finishes. A wrong
 * old code keeps the stored one and shows the retry toast. A mismatched confirmation keeps it and
 * empties the old and confirmation fields.
 */
package com.valdaza.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.valdaza.os8.keypad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangeKeypadTest {

    private SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The same preferences file the tests seed and then read to check the stored code.
        return app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
    }

    private ActivityChangeKeypad submit(String oldCode, String newCode, String confirm) {
        // A new activity per call, set up through resume before its fields are filled.
        ActivityChangeKeypad activity = Robolectric.setupActivity(ActivityChangeKeypad.class);
        ((EditText) activity.findViewById(R.id.passwordold)).setText(oldCode);
        ((EditText) activity.findViewById(R.id.passwordnew)).setText(newCode);
        ((EditText) activity.findViewById(R.id.passwordnewconfirm)).setText(confirm);
        activity.findViewById(R.id.ok).performClick();
        return activity;
    }

    @Test
    public void goodOldCodeStoresNewCodeAndCloses() {
        prefs().edit().putString("password", "1234").commit();
        ActivityChangeKeypad activity = submit("1234", "5678", "5678");
        assertEquals("5678", prefs().getString("password", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOldCodeIsRefused() {
        prefs().edit().putString("password", "1234").commit();
        ActivityChangeKeypad activity = submit("9999", "5678", "5678");
        assertEquals("1234", prefs().getString("password", ""));
        // isFinishing being false shows the screen stays open for another try.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchedConfirmationClearsTheFields() {
        prefs().edit().putString("password", "1234").commit();
        ActivityChangeKeypad activity = submit("1234", "5678", "5679");
        assertEquals("1234", prefs().getString("password", ""));
        assertEquals("", ((EditText) activity.findViewById(R.id.passwordold)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.passwordnewconfirm)).getText().toString());
    }
}
