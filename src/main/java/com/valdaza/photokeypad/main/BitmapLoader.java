package com.valdaza.photokeypad.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

// MINIMAL: owned by issue 6, to be written.
public class BitmapLoader {
    public static Bitmap loadFromAssets(Context context, String path, int width, int height) throws IOException {
        return null;
    }

    public static Bitmap loadFromUri(Context context, Uri uri, int width, int height) throws IOException {
        throw new IOException("not written");
    }
}
