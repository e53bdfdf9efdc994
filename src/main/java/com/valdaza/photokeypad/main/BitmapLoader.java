package com.valdaza.photokeypad.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a wallpaper scaled down by a power of two to no less than the given size.
 */
public class BitmapLoader {
    public static Bitmap loadFromAssets(Context context, String path, int width, int height) throws IOException {
        AssetManager assets = context.getAssets();
        return decode(assets.open(path), assets.open(path), width, height);
    }

    public static Bitmap loadFromUri(Context context, Uri uri, int width, int height) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = decode(resolver.openInputStream(uri), resolver.openInputStream(uri), width, height);
        // A file that is there but is no image fails too, so the caller falls back to its default.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    // Reads the size from the first stream and decodes the second one; closes both.
    private static Bitmap decode(InputStream boundsStream, InputStream stream, int width, int height) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            boundsStream.close();
            stream.close();
        }
    }
}
