package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import model.WallpaperItem;

// MINIMAL: owned by issue 6, to be written.
public class WallpaperGridAdapter extends ArrayAdapter<WallpaperItem> {
	public WallpaperGridAdapter(Context context, int itemLayout, List<WallpaperItem> items) {
		super(context, itemLayout, items);
	}
}
