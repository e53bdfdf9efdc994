/*
 * Service that inflates the lockscreen layout and keeps its battery icon and percentage text
 * current. onCreate inflates the view and looks up the two battery widgets, then registers
 * BatteryReceiver for battery-change broadcasts. The receiver swaps the icon by charging state and
 * level band on each broadcast, and onDestroy unregisters it. The views must be looked up before
 * registration because the receiver writes straight into them.
 */
package com.valdaza.keypad;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.os8.keypad.R;

@SuppressLint("NewApi")
public class LockscreenViewService extends Service {
    private final int delay = 50;
    private LayoutInflater layoutInflater = null;
    /**
     * Static, so every instance shares one reference; the constructor clears it and onCreate
     * replaces it with a freshly inflated layout.
     */
    private static View view = null;
    private static Context context;
    private boolean screenOn = false;
    private boolean unlocked = false;
    private int offsetX = 0, offsetY = 0;
    private float alpha = 0;
    private Bitmap batteryBitmap;
    private ImageView batteryIcon;
    private TextView batteryLevelText;
    private static int count = 0;

    public LockscreenViewService() {
        // static state is reset whenever a new service instance is created
        view = null;
        count = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent, so the root's layout params from XML are not applied, and the
        // view is not attached to any window here.
        view = LayoutInflater.from(this).inflate(R.layout.lockscreen_view_service, null);
        batteryIcon = (ImageView) view.findViewById(R.id.img_lockscreen_view_battery);
        batteryLevelText = (TextView) view.findViewById(R.id.txv_lockscreen_view_battery);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after registering, without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; Android reports a leaked receiver if it is left
        // registered when the service is destroyed.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
    /**
     * A field initializer, so the receiver exists before onCreate registers it.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * An inner class, so batteryBitmap and getResources() resolve against the enclosing service.
     * The service field points to that same instance.
     */
    class BatteryReceiver extends BroadcastReceiver {
        final LockscreenViewService service;
        BatteryReceiver(LockscreenViewService service){
            this.service = service;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which shows the lowest unplugged icon and "0%". The
            // level is used as a percentage as it stands, and EXTRA_SCALE is not read.
            int battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any nonzero plug type shows the charging icon whatever the level is.
            if (plugged != 0) {
                // The drawable is cast to BitmapDrawable, so the resource has to be a bitmap or
                // the cast throws.
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery_charging)).getBitmap();
                service.batteryIcon.setImageBitmap(batteryBitmap);
                service.batteryLevelText.setText(battery+"%");
            }
            else
            {
                // The bands are below 25, 25–49, 50–74 and 75 or more. For example, 60 unplugged
                // matches the third test, so it shows battery3 with the text "60%".
                if(battery<25)
                {
                    batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery1)).getBitmap();
                    service.batteryIcon.setImageBitmap(batteryBitmap);
                    service.batteryLevelText.setText(battery+"%");
                }
                else if(battery>=25 && battery<50)
                {
                    batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery2)).getBitmap();
                    service.batteryIcon.setImageBitmap(batteryBitmap);
                    service.batteryLevelText.setText(battery+"%");
                }
                else if(battery>=50 && battery<75)
                {
                    batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery3)).getBitmap();
                    service.batteryIcon.setImageBitmap(batteryBitmap);
                    service.batteryLevelText.setText(battery+"%");
                }
                else
                {
                    batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery4)).getBitmap();
                    service.batteryIcon.setImageBitmap(batteryBitmap);
                    service.batteryLevelText.setText(battery+"%");
                }
            }
        }
    }


}
