/*
 * Tests MainActivity. Without access, it first asks for overlay permission, and the enable
 * checkbox stores service_enabled and starts MainService. Picking a photo wallpaper copies the
 * file and clears the bundled wallpaper name. Picking keypad photos stores their paths in a
 * colon-joined list that UnlockScreenActivity uses as key backgrounds. Every pick is answered with
 * a file URI to a bundled asset image.
 */
package com.valdaza.photokeypad.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.valdaza.keypad.LockScreenAccess;
import com.valdaza.keypad.UnlockScreenActivity;
import com.valdaza.os8.keypad.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The relative path resolves against the working directory, so the tests must run from the
     * module folder.
     */
    File photo = new File("src/main/assets/wallpaper/a1.jpg").getAbsoluteFile();

    /**
     * With granted false, overlay and the other permissions stay ungranted, as on a first launch.
     */
    MainActivity launch(boolean granted) {
        if (granted) {
            LockScreenAccess.grant(app);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void pick(MainActivity a, int result) {
        // Pops the next request for a result, which must be a GET_CONTENT pick, and answers it
        // with the given code and the photo's URI.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, result, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void launchAsksOverlayFirstAndLockStartsService() {
        MainActivity a = launch(false);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // The settings buttons are visible even before any permission is granted.
        for (int id : new int[]{R.id.btn_change_passcode, R.id.btn_wallpapers, R.id.btn_photo_wallpaper, R.id.btn_keypad_photos}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.chk_lock_enabled).performClick();
        assertTrue(app.getSharedPreferences("valdaza.photokeypad.preferences", 0).getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void photoWallpaperIsCopiedAndReplacesBundledOne() throws Exception {
        // A bundled wallpaper name is saved first so the test can see it cleared to an empty
        // string.
        app.getSharedPreferences("MY_PREFS", 0).edit().putString("imagebackground", "a2.jpg").commit();
        MainActivity a = launch(true);
        a.findViewById(R.id.btn_photo_wallpaper).performClick();
        pick(a, Activity.RESULT_OK);
        // The copy's path is stored in the default preferences, and its bytes must match the
        // source file.
        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("deviceimagebackground", "");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals("", app.getSharedPreferences("MY_PREFS", 0).getString("imagebackground", null));
    }

    @Test
    public void keypadPhotosReachLockScreenKeys() {
        MainActivity a = launch(true);
        // Each successful pick requests the next one, and a cancel ends the chain, so no further
        // pick is pending.
        a.findViewById(R.id.btn_keypad_photos).performClick();
        pick(a, Activity.RESULT_OK);
        pick(a, Activity.RESULT_OK);
        pick(a, Activity.RESULT_CANCELED);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        String dir = app.getFilesDir().getAbsolutePath();
        // The list has ten slots joined by colons, with unused slots as None: two picks fill slots
        // one and two with key_photo_1 and key_photo_2 in the files directory.
        assertEquals(dir + "/key_photo_1:" + dir + "/key_photo_2:None:None:None:None:None:None:None:None",
                app.getSharedPreferences("MY_PREFS", 0).getString("list_image_btns", ""));

        View root = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get().viewPager;
        // The pager is given a fixed 320x470 size before the key backgrounds are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // a1.jpg is 160x240; the built-in btn1_bg/btn2_bg are 72x72.
        for (int id : new int[]{R.id.one_btn, R.id.two_btn}) {
            // A height of 240 shows that keys one and two now use the picked photo.
            assertEquals(240, ((BitmapDrawable) root.findViewById(id).getBackground()).getBitmap().getHeight());
        }
    }
}
