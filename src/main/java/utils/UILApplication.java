/*
 * Inits the Universal Image Loader singleton with default settings on the first call. Later calls
 * leave the existing setup as it is.
 */
package utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILApplication {
	public static void ImageLoaderInit(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
