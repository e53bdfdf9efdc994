package com.valdaza.photokeypad.main;

import android.app.Activity;

// MINIMAL: owned by issue 5, to be written.
public class MainActivity extends Activity {
}
