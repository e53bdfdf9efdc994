package com.valdaza.photokeypad.main;

import android.app.Activity;

// MINIMAL: owned by issue 3, to be written.
public class MainAppHelper {
    public void attach(Activity activity) {
    }

    public void detach() {
    }
}
