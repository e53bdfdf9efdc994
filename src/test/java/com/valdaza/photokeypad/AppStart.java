/*
 * Finds the launcher activity from the package manager's launch intent and builds it through the
 * full setup lifecycle. It then walks the decor view tree, printing visible text views and
 * clickable views, indented by depth. Finally it reports any activity the launcher started.
 */
package com.valdaza.photokeypad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a phone would: launches the manifest's launcher activity and
 * prints what its screen shows. Run it with the README's start command; the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the manifest had no launcher entry this would be null, and the next line would throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
        print(activity.getWindow().getDecorView(), "");
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        if (next != null) {
            // Only the action is printed, so an explicit intent with no action prints null.
            System.out.println("It then opens: " + next.getAction());
        }
    }

    private void print(View view, String indent) {
        // Returning here also skips the children, so a hidden view hides its whole subtree from
        // the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String kind = view.getClass().getSimpleName();
            // CompoundButton extends TextView, so checkboxes and switches print their text
            // followed by on or off.
            String state = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(indent + kind + ": " + ((TextView) view).getText() + state);
        } else if (view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + " (control)");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
