package com.valdaza.keypad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valdaza.os8.keypad.R;

// MINIMAL: owned by issue 4, to be written.
public class LockscreenController {
    private final View view;

    public LockscreenController(Context context, UnlockListener listener) {
        view = LayoutInflater.from(context).inflate(R.layout.activity_unlock_slide, null);
    }

    public View getView() {
        return view;
    }

    public void setNotificationVisible(boolean visible) {
    }

    public void destroy() {
    }
}
