/*
 * Robolectric tests of the wallpaper flow. The theme grid lists every asset in the wallpaper
 * folder, and a click opens the viewer at that position. Applying from the viewer stores the asset
 * name and clears the device photo, and the lock screen overlay then shows that image. A second
 * test shows a device file, then a1.jpg once the file is gone. Images are compared by their
 * top-left pixel, decoded straight from the assets, against what the views show once the loader
 * finishes.
 */
package com.valdaza.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.valdaza.keypad.LockScreenAccess;
import com.valdaza.keypad.UnlockScreenActivity;
import com.valdaza.os8.keypad.R;
import com.valdaza.photokeypad.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int assetPixel(String name) throws Exception {
        // The reference pixel is decoded directly from the asset, without the image loader.
        return BitmapFactory.decodeStream(app.getAssets().open("wallpaper/" + name)).getPixel(0, 0);
    }

    // Pixel of the wallpaper the lock screen overlay shows.
    private int lockPixel() throws Exception {
        LockScreenAccess.grant(app);
        Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        ImageView image = null;
        // The overlay is added through the window manager, not the activity's content, so the
        // window manager's root views are searched. The last matching root in the list is the one
        // used.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (root.findViewById(R.id.img_unlock) != null) image = (ImageView) root.findViewById(R.id.img_unlock);
        }
        return shownPixel(image);
    }

    // Waits for Universal Image Loader's worker to hand the image to the main thread.
    private int shownPixel(ImageView image) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds. Each pass idles the main looper so the
        // loader's posted display step can run. If the drawable is still null, getBitmap below
        // throws and the test fails.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void pickedWallpaperIsAppliedAndShownOnTheLockScreen() throws Exception {
        List<String> files = Arrays.asList(app.getAssets().list("wallpaper"));
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = (GridView) theme.findViewById(R.id.gridview_theme);
        assertEquals(files.size(), grid.getAdapter().getCount());
        // Index 1 is used throughout, so at least two wallpaper assets are needed.
        assertEquals(assetPixel(files.get(1)), shownPixel((ImageView) grid.getChildAt(1)));
        // performItemClick with a null view still calls the grid's item click listener with
        // position and id 1.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("ITEM_POS", -1));

        // A device photo path is stored first, so the apply step can be seen clearing it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceimagebackground", "/x.jpg").commit();
        Activity viewer = Robolectric.buildActivity(ViewerActivity.class, open).setup().get();
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.viewPager);
        View page = null; // the page in view
        // The pager also holds neighbouring pages. The one whose left edge equals the scroll
        // offset is the one in view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        assertEquals(assetPixel(files.get(1)), shownPixel((ImageView) page));
        viewer.findViewById(R.id.btn_viewer).performClick();
        // Applying stores the bare asset file name under "imagebackground" and sets the device
        // path to an empty string.
        assertEquals(files.get(1), app.getSharedPreferences("MY_PREFS", 0).getString("imagebackground", ""));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("deviceimagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        // After applying, the viewer starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals(assetPixel(files.get(1)), lockPixel());
    }

    @Test
    public void deviceFileIsShownAndAMissingOneFallsBackToA1() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // The photo is a copy of a3.jpg, so its expected pixel comes from the asset.
        Files.copy(app.getAssets().open("wallpaper/a3.jpg"), photo.toPath());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceimagebackground", photo.getPath()).commit();
        assertEquals(assetPixel("a3.jpg"), lockPixel());

        // The stale path stays in the preferences, and the next lock screen has to fall back to
        // a1.jpg.
        photo.delete();
        assertEquals(assetPixel("a1.jpg"), lockPixel());
    }
}
