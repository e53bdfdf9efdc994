/*
 * Shows a passcode lock screen as a full-screen overlay window. onCreate checks permissions, saves
 * the user's screen-off timeout and writes DEFAULT_TIMEOUT in its place, loads a wallpaper, and
 * adds a root view holding a two-page ViewPager to the WindowManager. Page 1 is the slide page
 * built by LockscreenController. Page 0 is the keypad wired by bindKeypad, whose digit buttons
 * feed appendDigit and then, after a short delay, verifyPassword. A correct code restores the
 * saved timeout and sets exiting before teardown; onDestroy removes the overlay and receivers and,
 * unless exiting is true, relaunches the same intent after 500 ms. Broadcast receivers and
 * phone-state listeners keep the battery, Wi-Fi and signal icons in rootView current, and a
 * ringing or answered call dismisses the screen.
 */
package com.valdaza.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.os8.keypad.R;
import com.valdaza.photokeypad.main.BitmapLoader;
import com.valdaza.photokeypad.main.MainActivity;
import com.valdaza.photokeypad.main.MainAppHelper;
import com.valdaza.photokeypad.main.MainService;
import com.rate.lib.RateDialogLauncher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class UnlockScreenActivity extends Activity implements UnlockListener {
    /**
     * Preference file holding "password", "imagebackground", "list_image_btns" and
     * "system_turn_off_time". The current_state flag goes to the separate
     * "valdaza.photokeypad.preferences" file.
     */
    public static String PREFS_NAME = "MY_PREFS";
    /**
     * Screen-off timeout, in milliseconds, written while the lock screen is up. It also marks
     * "nothing saved": onCreate never stores this value, and restoreSettingsRunnable skips the
     * restore when it reads it back.
     */
    public static int DEFAULT_TIMEOUT = 14001;
    /**
     * MODE_PRIVATE, passed to every getSharedPreferences call in this class.
     */
    int mode = MODE_PRIVATE;
    BroadcastReceiver receiver = null;
    ImageView unlockImage;
    Object lock = new Object();
    /**
     * "None" means the built-in btnN_bg drawable. bindKeypad overwrites all ten paths only when
     * "list_image_btns" splits into at least ten parts.
     */
    String button1Path = "None";
    String button2Path = "None";
    String button3Path = "None";
    String button4Path = "None";
    String button5Path = "None";
    String button6Path = "None";
    String button7Path = "None";
    String button8Path = "None";
    String button9Path = "None";
    String button0Path = "None";
    /**
     * Bitmap shown in img_unlock. onCreate recycles any earlier bitmap before loading a new one.
     */
    Bitmap wallpaper = null;
    /**
     * Cleared by any failed check in onCreate on M and above. When false, the whole window and
     * view setup is skipped, so rootView, lockPage and the pager stay null; appHelper is still
     * attached.
     */
    private Boolean permissionsGranted = true;
    /**
     * Key of a notification picked on the slide page. After a correct code, verifyPassword passes
     * it to NotificationLisenerIOSService and empties it; an empty string means none is pending.
     */
    String pendingNotificationKey = "";

    /**
     * Page 0 is the keypad and page 1 is the slide page; onCreate opens on page 1.
     */
    public ViewPager viewPager;
    /**
     * Supplies the slide page's view. The pager adapter replaces it with a new controller if using
     * its view throws.
     */
    LockscreenController lockPage;
    Context context;
    /**
     * Attached at the end of onCreate and detached in onDestroy; failures in both are swallowed.
     */
    MainAppHelper appHelper;
    /**
     * Random value from 0 to 19, drawn once per onCreate. A successful unlock shows the rate
     * dialog only when it equals 5 and no notification is pending, so about one creation in
     * twenty.
     */
    int launchCount;
    /**
     * One-shot receiver: reads the level and status from ACTION_BATTERY_CHANGED, redraws the
     * battery icon, then unregisters itself. It is registered in onResume and by both power
     * receivers; because that broadcast is sticky, each registration delivers the current state at
     * once.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which draws the lowest battery icon.
            int level = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // FULL counts as charging, so a full battery that is still plugged in uses the "z"
            // icon set.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            // A failure in updateBattery is ignored, for example findViewById on a null rootView
            // after setup was skipped. This lets the unregister below still run.
            try {
                updateBattery(level, isCharging);
            } catch (Exception e) {

            }


            // After this runs, the next update comes only from another registration. onDestroy
            // unregisters again and ignores the exception when the receiver is already gone.
            unregisterReceiver(this);
        }
    };

    /**
     * Plugging in registers the one-shot battery receiver again, so the charging icon updates at
     * once.
     */
    private BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registerReceiver(batteryLevelReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    };
    /**
     * Shown or hidden once in onCreate from isWifiConnected, and afterwards by WifiStateReceiver
     * from whether Wi-Fi is enabled. These are two different tests.
     */
    ImageView wifiIcon;

    /**
     * Unplugging also registers the one-shot battery receiver, so the icon drops its charging
     * variant.
     */
    private BroadcastReceiver powerDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registerReceiver(batteryLevelReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    };
    /**
     * A new instance is created on each onResume and stopped in onPause.
     */
    SignalStrengthListener signalListener;
    /**
     * One listener for the activity's life: each onResume registers it again, which replaces its
     * registration, and onDestroy removes it. It stays while paused, so a call still dismisses the
     * lock screen.
     */
    CallStateListener phoneListener = new CallStateListener();
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WifiStateReceiver wifiReceiver;
    /**
     * Root of the overlay window. It holds the pager and the battery, network and Wi-Fi views, and
     * is null when the permission checks fail.
     */
    private ViewGroup rootView;
    /**
     * Reassigned to the application context's manager before addView; onDestroy removes rootView
     * through that same instance.
     */
    private WindowManager windowManager;
    private PagerAdapter pagerAdapter;
    /**
     * Set when the screen is dismissed on purpose: a correct code, a call, or a missing
     * permission. The delayed runnable in onDestroy reads it to skip the relaunch.
     */
    private boolean exiting;
    /**
     * Ends the whole process. verifyPassword posts it only when the heap is close to its limit.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            System.exit(0);
        }
    };
    /**
     * Posted 200 ms after a correct code. It records "unlock" as current_state and puts back the
     * timeout that onCreate saved, fetching both preference files itself.
     */
    private Runnable restoreSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("settingDone", "settingDone");
            prefs = getSharedPreferences(PREFS_NAME, mode);
            settingsPrefs = getSharedPreferences(
                    "valdaza.photokeypad.preferences", mode);
            Editor editor = settingsPrefs.edit();
            editor.putString("current_state", "unlock");
            editor.commit();
            int savedDelay = prefs.getInt("system_turn_off_time", DEFAULT_TIMEOUT);
            // A stored value equal to DEFAULT_TIMEOUT, or a missing key (which reads as
            // DEFAULT_TIMEOUT), means there is nothing to restore. Example: the user had 30000,
            // onCreate stored 30000, and it is written back here.
            if (savedDelay != DEFAULT_TIMEOUT) {
                // Writing system settings throws a SecurityException without write-settings
                // access; the failure is ignored.
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedDelay);
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Raw "list_image_btns" string read in bindKeypad.
     */
    String buttonImages;

    private SharedPreferences prefs;
    private SharedPreferences settingsPrefs;

    /**
     * Length of the stored password, read in onCreate. It caps how many digits appendDigit accepts
     * and decides when a mismatch counts as a failed attempt. It stays 4 when setup is skipped and
     * is 0 for an empty password.
     */
    private int passwordLength = 4;
    private TextView backBtn;
    private TextView cancelButton;
    private ImageView oneButton;
    private ImageView twoButton;
    private ImageView threeButton;
    private ImageView fourButton;
    private ImageView fiveButton;
    private ImageView sixButton;
    private ImageView sevenButton;
    private ImageView eightButton;
    private ImageView nineButton;
    private ImageView zeroButton;
    /**
     * Count of digits entered. appendDigit, the back button, the long press and resetPassRunnable
     * keep it equal to passInput.length().
     */
    private int passLength;
    /**
     * Created in bindKeypad and compared against the stored password in verifyPassword.
     */
    private StringBuilder passInput;
    /**
     * Six entry dots; bindKeypad makes dots 5 and 6 visible only for a five- or six-digit
     * password.
     */
    ImageView passDot1;
    ImageView passDot2;
    ImageView passDot3;
    ImageView passDot4;
    ImageView passDot5;
    ImageView passDot6;
    /**
     * Same view as backBtn, since both are looked up from R.id.back_btn.
     */
    TextView backText;

    /**
     * Runs 220 ms after a failed full-length attempt, so the shake plays while the dots are still
     * filled; then it empties the input and every dot.
     */
    private Runnable resetPassRunnable = new Runnable() {
        public void run() {
            passInput.setLength(0);
            updatePassDots(0);
            passLength = 0;
        }
    };

    /**
     * A single shared instance. Each digit press posts it again, so quick presses can queue
     * several checks, and each one checks the input as it stands when it runs.
     */
    private Runnable verifyRunnable = new Runnable() {
        public void run() {
            verifyPassword();
        }
    };

    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * service's flattened component name as a substring. A null setting, meaning none are enabled,
     * gives false.
     */
    private boolean isNotificationListenerEnabled() {
        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());

    }

    /**
     * The uppercased network operator name, shown once in the network text view during onCreate.
     */
    public String getOperatorName() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telManager.getNetworkOperatorName().toUpperCase();
        return carrierName;
    }

    /**
     * Uses the per-type NetworkInfo for Wi-Fi; true only when Wi-Fi is connected, not merely
     * switched on.
     */
    public Boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the level as text and picks one of six icon steps, with a "z" variant when charging:
     * up to 15 is step 1, 35 step 2, 55 step 3, 80 step 4, 95 step 5, and above that step 6.
     * Example: level 42 while charging gives "42%" and battery3z.
     */
    public void updateBattery(int level, boolean isCharging) {
        TextView textView = (TextView) rootView.findViewById(R.id.txv_layout_lockscreen_bettery);
        textView.setText(String.valueOf(level) + "%");
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_layout_lockscreen_bettery);

        if (level <= 15) {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery1z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery1));
            }
        } else if (level <= 35) {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery2z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery2));
            }
        } else if (level <= 55) {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery3z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery3));
            }
        } else if (level <= 80) {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery4z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery4));
            }
        } else if (level <= 95) {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery5z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery5));
            }
        } else {
            if (isCharging) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery6z));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.battery6));
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);

        // Permission gate on M and above. Each failing check starts MainActivity, clears
        // permissionsGranted, sets exiting and finishes. The checks are independent, so several
        // can fire in turn. finish() does not return, so the rest of onCreate still runs, guarded
        // by permissionsGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(this) || !Settings.canDrawOverlays(this)) {
                Intent requestPermissionIntent = new Intent(UnlockScreenActivity.this, MainActivity.class);
                requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(requestPermissionIntent);
                permissionsGranted = false;
                exiting = true;
                finish();
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Intent requestPermissionIntent = new Intent(UnlockScreenActivity.this, MainActivity.class);
                requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(requestPermissionIntent);
                permissionsGranted = false;
                exiting = true;
                finish();
            }
            if (!isNotificationListenerEnabled()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                permissionsGranted = false;
                exiting = true;
                finish();
            }
        }
        // All setup below runs only when every check passed; below M it always runs.
        if (permissionsGranted) {
            settingsPrefs = getSharedPreferences(
                    "valdaza.photokeypad.preferences", mode);

            context = this;

            prefs = getSharedPreferences(PREFS_NAME, mode);

            // Read once per instance; a password changed while this screen exists takes effect on
            // the next creation.
            passwordLength = prefs.getString("password", "").length();


            // Remember the user's screen timeout and replace it while locked
            int savedDelay = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
            Editor savedDelayEditor = prefs.edit();
            // Only a real user value is saved. -1 means the setting could not be read, and
            // DEFAULT_TIMEOUT means the lock value is already in place, for example after a
            // relaunch that skipped the restore. Saving it would overwrite the user's value.
            // Example: system 60000 is stored; on a relaunch the system reads DEFAULT_TIMEOUT,
            // nothing new is stored, and 60000 is kept.
            if (savedDelay != -1 && savedDelay != DEFAULT_TIMEOUT) {
                savedDelayEditor.putInt("system_turn_off_time", savedDelay);
                savedDelayEditor.commit();
            }
            // Write failures, such as missing write-settings access, are ignored.
            if (savedDelay != -1) {
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_TIMEOUT);
                } catch (Exception e) {
                }
            }

            // When launched with the ACTION_BOOT extra, this also starts MainService.
            if (this.getIntent().getBooleanExtra("ACTION_BOOT", false)) {
                Intent in = new Intent(context, MainService.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(in);

            }

            // Built before the pager because the adapter's page 1 takes its view from lockPage.
            lockPage = new LockscreenController(this.context, this);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // Inflated without a parent, because it is added to the WindowManager as an overlay
            // rather than set as the content view.
            rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_screen_slide, null);

            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);


            // ViewPager's default offscreen limit of one keeps both pages built. That means
            // bindKeypad runs for page 0 even while page 1 is the one shown.
            pagerAdapter = new KeypadPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);

            // Initial Wi-Fi icon, based on connection state.
            wifiIcon = (ImageView) rootView.findViewById(R.id.wifi_state);
            if (isWifiConnected()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            // Updates the Wi-Fi icon on any connectivity change, Wi-Fi state change or RSSI
            // change.
            wifiReceiver = new WifiStateReceiver();
            this.registerReceiver(wifiReceiver, new IntentFilter(intentFilter));

            // Name of an asset under "wallpaper/", or empty when none is chosen.
            String background = prefs.getString("imagebackground", "");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // enabling power connected/disconnected broadcast
            registerReceiver(this.powerConnectedReceiver, new IntentFilter(
                    Intent.ACTION_POWER_CONNECTED));
            registerReceiver(this.powerDisconnectedReceiver, new IntentFilter(
                    Intent.ACTION_POWER_DISCONNECTED));


            TextView textView = (TextView) rootView.findViewById(R.id.txv_layout_lockscreen_network);
            textView.setText(getOperatorName());

            unlockImage = (ImageView) rootView.findViewById(R.id.img_unlock);

            // File path of a wallpaper picked from the device, or empty.
            String deviceImageBackground = sharedPref.getString("deviceimagebackground", "");

            try {
                // Recycles any earlier bitmap before a new one is loaded.
                if (wallpaper != null) {
                    wallpaper.recycle();
                    wallpaper = null;
                }


                // Source choice: an asset when only "imagebackground" is set; the device file when
                // only "deviceimagebackground" is set, falling back to a1.jpg if that load throws;
                // a1.jpg when both or neither are set. Example: both set gives a1.jpg.
                if (!background.equals("") && deviceImageBackground.equalsIgnoreCase("")) {
                    // The default display's width and height are passed to BitmapLoader as the
                    // target size.
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int width = display.getWidth();
                    int height = display.getHeight();
                    wallpaper = BitmapLoader.loadFromAssets(this, "wallpaper/" + background, width, height);
                } else if (!deviceImageBackground.equalsIgnoreCase("") && background.equals("")) {

                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int width = display.getWidth();
                    int height = display.getHeight();
                    try {
                        wallpaper = BitmapLoader.loadFromUri(this, Uri.fromFile(new File(deviceImageBackground)), width, height);

                    } catch (Exception e) {
                        wallpaper = BitmapLoader.loadFromAssets(this, "wallpaper/a1.jpg", width, height);
                    }

                } else {
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int width = display.getWidth();
                    int height = display.getHeight();
                    wallpaper = BitmapLoader.loadFromAssets(this, "wallpaper/a1.jpg", width, height);
                }


                ImageView unlockImage = (ImageView) rootView.findViewById(R.id.img_unlock);
                // A null bitmap leaves the layout's own image in place.
                if (wallpaper != null) {
                    unlockImage.setImageBitmap(wallpaper);
                }
            } catch (Exception e) {

            } catch (OutOfMemoryError error) {

            }
            // Shown whenever the pager is away from page 1 and hidden on page 1, by the listener
            // below.
            final FrameLayout mainView = (FrameLayout) rootView.findViewById(R.id.main_view);
            // These params are applied to the activity window first. The same object is then
            // changed below and passed to addView for the overlay.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            getWindow().setAttributes(params);


            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.OPAQUE;

            // Overlay type by API level: TYPE_SYSTEM_ALERT before Lollipop, TYPE_PHONE up to
            // Nougat, and TYPE_APPLICATION_OVERLAY from O, the only overlay type apps may add from
            // O on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Flags are replaced here, not combined, so the touch flags from the constructor
                // are dropped on Lollipop and later. On KitKat they stay, and a translucent status
                // bar is added.
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                // The status bar colour is set on the activity's own window, not on the overlay.
                Window window = this.getWindow();


                // finally change the color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                Resources res = getResources();
                window.setStatusBarColor(res.getColor(R.color.transfer));

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // The overlay sits above the activity window, and onDestroy removes it. Adding it
            // needs the draw-over-apps access checked above.
            windowManager.addView(rootView, params);
            // Hides the status and navigation bars for the overlay, with sticky immersive mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    Log.d("hanv", "page: " + position);
                    // Selecting page 1 hides mainView; selecting any other page shows it.
                    if (position == 1) {
                        mainView.setVisibility(View.GONE);
                    } else {
                        mainView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // Position 0 during a drag means the keypad page is at least partly on screen,
                    // so mainView appears before the page settles.
                    if (position == 0) {
                        mainView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Both menu callbacks return false, so no options menu is shown.
            invalidateOptionsMenu();
        }
        // Runs even when setup was skipped; attach errors are ignored.
        appHelper = new MainAppHelper();
        try {
            appHelper.attach(this);
        } catch (Exception e) {

        }
        // Drawn once per creation; see the field comment.
        launchCount = new Random().nextInt(20);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called by the pager adapter each time page 0 is built. It starts a fresh empty passInput,
     * wires the keys, applies custom key images and reveals the extra dots for longer passwords.
     */
    public void bindKeypad(ViewGroup rootView) {
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat("EEE, yyyy MMM dd").format(cal.getTime());

        passInput = new StringBuilder();
        oneButton = (ImageView) rootView.findViewById(R.id.one_btn);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key adds the digit through appendDigit, then schedules a check 80 ms
                // later.
                appendDigit("1");
                scheduleVerify();
            }
        });

        twoButton = (ImageView) rootView.findViewById(R.id.two_btn);
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("2");
                scheduleVerify();
            }
        });
        threeButton = (ImageView) rootView.findViewById(R.id.three_btn);
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("3");
                scheduleVerify();
            }
        });
        fourButton = (ImageView) rootView.findViewById(R.id.four_btn);
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("4");
                scheduleVerify();
            }
        });


        fiveButton = (ImageView) rootView.findViewById(R.id.five_btn);
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("5");
                scheduleVerify();
            }
        });


        sixButton = (ImageView) rootView.findViewById(R.id.six_btn);
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("6");
                scheduleVerify();
            }
        });

        sevenButton = (ImageView) rootView.findViewById(R.id.seven_btn);
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("7");
                scheduleVerify();
            }
        });

        eightButton = (ImageView) rootView.findViewById(R.id.eight_btn);
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("8");
                scheduleVerify();
            }
        });

        nineButton = (ImageView) rootView.findViewById(R.id.nine_btn);
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("9");
                scheduleVerify();
            }
        });

        zeroButton = (ImageView) rootView.findViewById(R.id.zero_btn);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("0");
                scheduleVerify();

            }
        });


        backBtn = (TextView) rootView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last digit and decreases passLength with it, so the two stay equal;
                // with no digits it does nothing.
                if (passInput.length() > 0) {
                    passLength--;
                    passInput.deleteCharAt(passInput.length() - 1);
                    updatePassDots(passLength);
                }
            }
        });

        cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the slide page without clearing the digits entered.
                viewPager.setCurrentItem(1);
            }
        });

        // A long press clears all digits. Returning false leaves the press unconsumed, so the
        // click still fires on release, finds an empty input and does nothing.
        backBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                passLength = 0;
                passInput = new StringBuilder();
                updatePassDots(passLength);
                return false;
            }
        });


        // init prefs value
        prefs = getSharedPreferences(PREFS_NAME, mode);

        // Custom button images are stored as ten paths separated by ':'
        buttonImages = prefs.getString("list_image_btns", "");
        // Splitting on ':' must give at least ten parts, or all ten paths keep "None"; extra parts
        // are ignored. Example: ten entries with "a.png" first set button1Path to "a.png" and the
        // others from their own slots.
        String[] buttonImageArray = buttonImages.split(":");
        if (buttonImageArray.length > 9) {
            this.button1Path = buttonImageArray[0];
            this.button2Path = buttonImageArray[1];
            this.button3Path = buttonImageArray[2];
            this.button4Path = buttonImageArray[3];
            this.button5Path = buttonImageArray[4];
            this.button6Path = buttonImageArray[5];
            this.button7Path = buttonImageArray[6];
            this.button8Path = buttonImageArray[7];
            this.button9Path = buttonImageArray[8];
            this.button0Path = buttonImageArray[9];
        }


        // For each key: a custom drawable from the file when the path is not "None" and the file
        // exists; otherwise the built-in btnN_bg resource.
        if (!this.button1Path.equals("None") && this.button1Path != null) {
            if (new File(this.button1Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button1Path);
                oneButton.setBackgroundDrawable(drawable);
            } else {
                oneButton.setBackgroundResource(R.drawable.btn1_bg);
            }

        } else {
            oneButton.setBackgroundResource(R.drawable.btn1_bg);
        }
        if (!this.button2Path.equals("None") && this.button2Path != null) {
            if (new File(this.button2Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button2Path);
                twoButton.setBackgroundDrawable(drawable);
            } else {
                twoButton.setBackgroundResource(R.drawable.btn2_bg);
            }
        } else {
            twoButton.setBackgroundResource(R.drawable.btn2_bg);
        }
        if (!this.button3Path.equals("None") && this.button3Path != null) {
            if (new File(this.button3Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button3Path);
                threeButton.setBackgroundDrawable(drawable);
            } else {
                threeButton.setBackgroundResource(R.drawable.btn3_bg);
            }

        } else {
            threeButton.setBackgroundResource(R.drawable.btn3_bg);
        }
        if (!this.button4Path.equals("None") && this.button4Path != null) {
            if (new File(this.button4Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button4Path);
                fourButton.setBackgroundDrawable(drawable);
            } else {
                fourButton.setBackgroundResource(R.drawable.btn4_bg);
            }

        } else {
            fourButton.setBackgroundResource(R.drawable.btn4_bg);
        }
        if (!this.button5Path.equals("None") && this.button5Path != null) {
            if (new File(this.button5Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button5Path);
                fiveButton.setBackgroundDrawable(drawable);
            } else {
                fiveButton.setBackgroundResource(R.drawable.btn5_bg);
            }

        } else {
            fiveButton.setBackgroundResource(R.drawable.btn5_bg);
        }
        if (!this.button6Path.equals("None") && this.button6Path != null) {
            if (new File(this.button6Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button6Path);
                sixButton.setBackgroundDrawable(drawable);
            } else {
                sixButton.setBackgroundResource(R.drawable.btn6_bg);
            }

        } else {
            sixButton.setBackgroundResource(R.drawable.btn6_bg);
        }
        if (!this.button7Path.equals("None") && this.button7Path != null) {
            if (new File(this.button7Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button7Path);
                sevenButton.setBackgroundDrawable(drawable);
            } else {
                sevenButton.setBackgroundResource(R.drawable.btn7_bg);
            }

        } else {
            sevenButton.setBackgroundResource(R.drawable.btn7_bg);
        }
        if (!this.button8Path.equals("None") && this.button8Path != null) {
            if (new File(this.button8Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button8Path);
                eightButton.setBackgroundDrawable(drawable);
            } else {
                eightButton.setBackgroundResource(R.drawable.btn8_bg);
            }

        } else {
            eightButton.setBackgroundResource(R.drawable.btn8_bg);
        }
        if (!this.button9Path.equals("None") && this.button9Path != null) {
            if (new File(this.button9Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button9Path);
                nineButton.setBackgroundDrawable(drawable);
            } else {
                nineButton.setBackgroundResource(R.drawable.btn9_bg);
            }

        } else {
            nineButton.setBackgroundResource(R.drawable.btn9_bg);
        }
        if (!this.button0Path.equals("None") && this.button0Path != null) {
            if (new File(this.button0Path).exists()) {
                Drawable drawable = Drawable.createFromPath(this.button0Path);
                zeroButton.setBackgroundDrawable(drawable);
            } else {
                zeroButton.setBackgroundResource(R.drawable.btn0_bg);
            }

        } else {
            zeroButton.setBackgroundResource(R.drawable.btn0_bg);
        }
        //bind dots
        passDot1 = (ImageView) rootView.findViewById(R.id.imgpass1);
        passDot2 = (ImageView) rootView.findViewById(R.id.imgpass2);
        passDot3 = (ImageView) rootView.findViewById(R.id.imgpass3);
        passDot4 = (ImageView) rootView.findViewById(R.id.imgpass4);

        passDot5 = (ImageView) rootView.findViewById(R.id.imgpass5);
        passDot6 = (ImageView) rootView.findViewById(R.id.imgpass6);
        backText = (TextView) rootView.findViewById(R.id.back_btn);
        // Dots 5 and 6 are made visible here only for a five- or six-digit password; other lengths
        // leave them as the layout defines them.
        String pass = prefs.getString("password", "");
        if (pass.length() == 5) {
            passDot5.setVisibility(View.VISIBLE);
        } else if (pass.length() == 6) {
            passDot5.setVisibility(View.VISIBLE);
            passDot6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, the UI thread for key clicks. The check
     * runs 80 ms after the press.
     */
    public void scheduleVerify() {
        Handler waitHandler = new Handler();
        waitHandler.postDelayed(verifyRunnable, 80);
    }

    /**
     * Compares the whole input with the stored password. A match dismisses the screen; a mismatch
     * counts as a failure only once the input reaches full length.
     */
    public void verifyPassword() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = getSharedPreferences(PREFS_NAME, mode);
        String savedPass = prefs.getString("password", "");

        // With an empty stored password, passwordLength is 0 and appendDigit adds nothing, so the
        // first digit press finds "" equal to "" and unlocks.
        if ((passInput.toString()).equals(savedPass)) {
            // call restoring delay
            Handler waitHandler = new Handler();
            // Posted before teardown on the main looper, so it still runs after the activity is
            // destroyed.
            waitHandler.postDelayed(restoreSettingsRunnable, 200);

            // exiting is true before the direct onDestroy call. onDestroy removes the overlay and
            // receivers at once, and its delayed relaunch check, 500 ms later, does nothing.
            finish();
            exiting = true;
            onDestroy();

            // A pending notification comes first: it is opened through the listener service and
            // the rate dialog is skipped for this unlock.
            if (!"".equals(pendingNotificationKey)) {
                Intent intent = new Intent(context, NotificationLisenerIOSService.class);
                intent.putExtra("com.valdaza.os8.keypad.opennotification", pendingNotificationKey);
                context.startService(intent);
                pendingNotificationKey = "";
            } else if (launchCount == 5) {
                try {
                    RateDialogLauncher.show(context);
                } catch (Exception e) {

                }
            }

            //Clean process
            Long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            // Sizes in whole MB. When the heap's headroom is under a sixth of the maximum, the
            // process exits 300 ms later. Example: max 256 and total 220 give headroom 36, which
            // is under 42, so it exits.
            Long currentMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
            if (maxMem - currentMem < maxMem / 6) {
                new Handler().postDelayed(exitRunnable, 300);
            }
        } else {
            // A shorter mismatch means the user is still typing and is ignored. At full length:
            // vibrate 200 ms, shake the dots, and reset after 220 ms. Example: a stored "1235" and
            // an input of "1234" fail on the fourth digit.
            if (passInput.length() == passwordLength) {
                v.vibrate(200);
                Handler waitHandler = new Handler();
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                View dots = rootView.findViewById(R.id.lout_dot);
                dots.startAnimation(shake);

                waitHandler.postDelayed(resetPassRunnable, 220);
            }
        }

    }

    /**
     * Increments first, then rolls back when over the cap, so presses past passwordLength change
     * nothing. Example: with passwordLength 4, a fifth press raises passLength to 5, drops it back
     * to 4 and appends nothing.
     */
    public void appendDigit(String digit) {
        passLength++;
        if (passLength <= passwordLength) {
            updatePassDots(passLength);
            passInput.append(digit);
        } else {
            passLength--;
        }
    }

    /**
     * For a count from 1 to 6, fills that many dots with feelpass, leaves the rest as openpass,
     * and swaps the cancel button for the back button. Any other count, 0 included, empties every
     * dot and shows cancel again.
     */
    public void updatePassDots(int passLength) {
        if (passLength == 1) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (passLength == 2) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (passLength == 3) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (passLength == 4) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.feelpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (passLength == 5) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.feelpass);
            passDot5.setImageResource(R.drawable.feelpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (passLength == 6) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.feelpass);
            passDot5.setImageResource(R.drawable.feelpass);
            passDot6.setImageResource(R.drawable.feelpass);
            backText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            passDot1.setImageResource(R.drawable.openpass);
            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);
            backText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // finish() without setting exiting, so onDestroy's delayed runnable relaunches the screen
        // 500 ms later.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The signal listener of the last onResume stops here; the next onResume registers a new one.
        if (signalListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Asks lockPage to show its notifications; the pager adapter calls this each time page 1 is
     * added.
     */
    public void refreshSlide(boolean visible) {
        lockPage.setNotificationVisible(true);
    }

    /**
     * Runs when the system destroys the activity and also when verifyPassword or CallStateListener
     * call it directly. Each step therefore tolerates running twice.
     */
    @Override
    public void onDestroy() {
        // dispose receiver
        try {
            // Each unregister has its own try, so a receiver that is not registered throws
            // IllegalArgumentException without skipping the rest.
            unregisterReceiver(batteryLevelReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(powerConnectedReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(powerDisconnectedReceiver);
        } catch (Exception e) {

        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        try {
            // rootView and windowManager are null when onCreate skipped setup.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appHelper.detach();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // lockPage is null when setup was skipped.
        if (lockPage != null) {
            lockPage.destroy();
        }

        try {
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {

        }

        // Relaunch the lock screen unless it was dismissed on purpose
        Handler postDestroyHandler = new Handler();
        // Relaunches the same intent after 500 ms unless exiting is true. Example: pressing Back
        // leaves exiting false, so the lock screen comes back. The handler runs on the main looper
        // after the activity is gone.
        postDestroyHandler.postDelayed(new Runnable() {
            public void run() {
                if (!exiting) {
                    Intent intent = getIntent();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        }, 500);

        // super.onDestroy runs last, after every listener and window is released.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without draw-over-apps access, this returns before registering anything, so onPause
        // later finds the previous signal listener or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent requestPermissionIntent = new Intent(this, MainActivity.class);
                requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(requestPermissionIntent);
                finish();
                exiting = true;
                Log.d("HNV3456", "onCreate:2 ");
                return;
            }
        }
        // setup battery, signal and call state listeners
        registerReceiver(batteryLevelReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // On each resume, the battery is refreshed and a new signal listener starts; onPause stops
        // that listener.
        signalListener = new SignalStrengthListener(this);
        TelephonyManager TelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyMgr.listen(signalListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);


        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Registers the call listener; see its field comment.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        settingsPrefs = getSharedPreferences(
                "valdaza.photokeypad.preferences", mode);

        Editor settingsEditor = settingsPrefs.edit();
        Calendar calendar = Calendar.getInstance();
        // Seconds into the current 12-hour half, since HOUR runs from 0 to 11, giving a range of 0
        // to 43199. Example: 3:05:10 PM gives 3*3600+5*60+10 = 11110, the same as 3:05:10 AM.
        int recentResume = calendar.get(Calendar.HOUR) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        settingsEditor.putInt("recent_resume", recentResume);
        settingsEditor.commit();

    }

    @Override
    public void onUnlock() {
        // The slide page asks for the keypad page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onNotificationSelected(String notificationKey, boolean flag) {
        // Shows the keypad and remembers the key, which is opened only after a correct code.
        viewPager.setCurrentItem(0);
        pendingNotificationKey = notificationKey;
    }

    /**
     * A ringing or answered call dismisses the screen for good. In the OFFHOOK case exiting is set
     * after onDestroy, but onDestroy's relaunch check runs 500 ms later, so it still sees true.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    exiting = true;
                    onDestroy();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    onDestroy();
                    exiting = true;
                    break;
                // Idle and other states leave the screen as it is.
                default:
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {

            // Hides the bars on the activity window each time it gains focus. The next call
            // replaces these flags, since setSystemUiVisibility sets the whole value rather than
            // adding to it.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);

            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(8);


        }
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and in onPrepareOptionsMenu means no menu is ever shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Maps the GSM signal value to one of six network icons.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        Context context;

        public SignalStrengthListener(Context _context) {
            context = _context;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();

            try {
                ImageView imageview = (ImageView) rootView.findViewById(R.id.img_layout_lockscreen_network);


                // 99 means the signal strength is unknown
                if (gsmSignalStrength == 99 || gsmSignalStrength == 0) {
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.network0));
                } else {
                    // Steps: 1 to 5 give network1, 6 to 9 network2, 10 to 15 network3, 16 to 23
                    // network4, and higher values network5. Example: 12 gives network3.
                    if (gsmSignalStrength < 6) {
                        imageview.setImageDrawable(getResources().getDrawable(R.drawable.network1));
                    } else if (gsmSignalStrength < 10) {
                        imageview.setImageDrawable(getResources().getDrawable(R.drawable.network2));
                    } else if (gsmSignalStrength < 16) {
                        imageview.setImageDrawable(getResources().getDrawable(R.drawable.network3));
                    } else if (gsmSignalStrength < 24) {
                        imageview.setImageDrawable(getResources().getDrawable(R.drawable.network4));
                    } else {
                        imageview.setImageDrawable(getResources().getDrawable(R.drawable.network5));
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Two pages. The layouts array only sets the page count: page 0 is inflated and bound here,
     * and page 1 is the view lockPage supplies.
     */
    private class KeypadPagerAdapter extends PagerAdapter {
        private final int[] layouts = {R.layout.activity_unlock, R.layout.activity_unlock_slide};
        private Context context;
        UnlockScreenActivity activity;

        public KeypadPagerAdapter(UnlockScreenActivity _activity) {
            context = _activity;
            activity = _activity;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Inflate view and set some listeners
            if (position == 0) {
                // Inflated against the container for its layout params but not attached, then
                // added by hand and bound, so a rebuilt page 0 starts with empty input.
                ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_unlock, collection, false);
                collection.addView(layout);
                bindKeypad(layout);
                return layout;
            } else {
                // If using lockPage's view throws, a new LockscreenController replaces lockPage
                // and its view is added instead.
                try {

                    ViewGroup layout = (ViewGroup) lockPage.getView();
                    collection.addView(lockPage.getView());
                    refreshSlide(true);
                    return layout;
                } catch (Exception e) {
                    lockPage = new LockscreenController(activity, activity);
                    ViewGroup layout = (ViewGroup) lockPage.getView();
                    collection.addView(lockPage.getView());
                    refreshSlide(true);
                    return layout;
                }
            }

        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removing the view lets a later instantiateItem build the page again; for page 0 that
            // rebinds the keypad.
            collection.removeView((View) view);
        }


        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key object, as instantiateItem returns.
            return view == object;
        }

    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Icon visibility follows whether the Wi-Fi radio is enabled, even when it is not
            // connected; onCreate uses the connected state instead.
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (wifiMgr.isWifiEnabled()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
        }
    }

}
