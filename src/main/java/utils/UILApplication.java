package utils;

import android.content.Context;

// MINIMAL: owned by issue 6, to be written.
public class UILApplication {
	public static void ImageLoaderInit(Context context) {
	}
}
