package com.valdaza.photokeypad.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// MINIMAL: owned by issue 3, to be written.
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
