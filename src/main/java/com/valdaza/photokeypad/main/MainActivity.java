package com.valdaza.photokeypad.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.valdaza.background.ThemeActivity;
import com.valdaza.keypad.ActivityChangeKeypad;
import com.valdaza.keypad.NotificationLisenerIOSService;
import com.valdaza.os8.keypad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Launcher screen. It asks for what the lock screen needs, turns the lock on and off, and writes
 * the wallpaper and keypad photo settings that the lock screen reads.
 */
public class MainActivity extends Activity {
    public static String PREFS_NAME = "MY_PREFS";
    static final int REQUEST_PERMISSIONS = 1;
    static final int PICK_WALLPAPER = 2;
    static final int PICK_KEY_PHOTO = 3;
    /**
     * Key order of "list_image_btns": 1–9, then 0.
     */
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    int mode = MODE_PRIVATE;
    CheckBox lockCheck;
    /**
     * Index in KEYS of the key whose photo is being picked.
     */
    int keyIndex;
    /**
     * Runtime permissions are requested once per screen: a refusal with "don't ask again" is
     * answered at once, and asking again on each resume would never end.
     */
    boolean permissionsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            keyIndex = savedInstanceState.getInt("keyIndex");
        }

        final SharedPreferences settingsPrefs = getSharedPreferences(
                "valdaza.photokeypad.preferences", mode);
        lockCheck = (CheckBox) findViewById(R.id.chk_lock_enabled);
        lockCheck.setChecked(settingsPrefs.getBoolean("service_enabled", false));
        lockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsPrefs.edit().putBoolean("service_enabled", isChecked).commit();
                Intent service = new Intent(MainActivity.this, MainService.class);
                if (isChecked) {
                    startService(service);
                } else {
                    stopService(service);
                }
            }
        });

        findViewById(R.id.btn_change_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ActivityChangeKeypad.class));
            }
        });
        findViewById(R.id.btn_wallpapers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ThemeActivity.class));
            }
        });
        findViewById(R.id.btn_photo_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_WALLPAPER);
            }
        });
        findViewById(R.id.btn_keypad_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickKeyPhoto(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        askNextPermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keyIndex", keyIndex);
    }

    /**
     * Asks for the first thing UnlockScreenActivity checks that is still missing, one at a time;
     * the next one is asked when the user comes back here.
     */
    private void askNextPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Uri packageUri = Uri.parse("package:" + getPackageName());
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
        } else if (!Settings.System.canWrite(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
        } else if (!permissionsRequested && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionsRequested = true;
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        } else if (!isNotificationListenerEnabled()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    /**
     * The same test as UnlockScreenActivity's.
     */
    private boolean isNotificationListenerEnabled() {
        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    private void pickKeyPhoto(int index) {
        keyIndex = index;
        Toast.makeText(this, getString(R.string.main_pick_key_photo, KEYS[index]), Toast.LENGTH_SHORT).show();
        pickImage(PICK_KEY_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling ends the key photo sequence; the keys picked before are already stored.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            if (requestCode == PICK_WALLPAPER) {
                String path = copyToFile(data.getData(), "wallpaper_photo");
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPrefs.edit().putString("deviceimagebackground", path).commit();
                // The lock screen uses the device photo only while no bundled wallpaper is set.
                getSharedPreferences(PREFS_NAME, mode).edit().putString("imagebackground", "").commit();
                Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_LONG).show();
            } else if (requestCode == PICK_KEY_PHOTO) {
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, mode);
                // Ten paths joined by ':' as UnlockScreenActivity.bindKeypad reads them, "None"
                // for a key with its built-in image.
                String[] paths = prefs.getString("list_image_btns", "").split(":");
                if (paths.length != KEYS.length) {
                    paths = new String[KEYS.length];
                    Arrays.fill(paths, "None");
                }
                paths[keyIndex] = copyToFile(data.getData(), "key_photo_" + KEYS[keyIndex]);
                prefs.edit().putString("list_image_btns", TextUtils.join(":", paths)).commit();
                if (keyIndex + 1 < KEYS.length) {
                    pickKeyPhoto(keyIndex + 1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the picked content to a file of the app, so the lock screen can open it by path.
     */
    private String copyToFile(Uri uri, String name) throws IOException {
        File file = new File(getFilesDir(), name);
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
