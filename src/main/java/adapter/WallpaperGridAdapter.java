/*
 * Fills each grid cell with one bundled wallpaper. A recycled or newly inflated cell gets its
 * image view loaded by the shared Universal Image Loader from the asset path of the item at that
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdaza.os8.keypad.R;

import java.util.List;

import model.WallpaperItem;

public class WallpaperGridAdapter extends ArrayAdapter<WallpaperItem> {
	private int itemLayout;

	public WallpaperGridAdapter(Context context, int itemLayout, List<WallpaperItem> items) {
		super(context, itemLayout, items);
		this.itemLayout = itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the grid adds the returned cell itself. The parent is
			// still passed so the layout's own parameters apply.
			convertView = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_theme_item);
		// The loader has to be inited first, as UILApplication.ImageLoaderInit does. A recycled
		// cell's view is simply given the new item's image.
		ImageLoader.getInstance().displayImage("assets://wallpaper/" + getItem(position).getUrl(), imageView);
		return convertView;
	}
}
