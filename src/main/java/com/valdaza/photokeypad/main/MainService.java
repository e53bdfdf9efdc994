package com.valdaza.photokeypad.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// MINIMAL: owned by issue 3, to be written.
public class MainService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
