package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

import model.WallpaperItem;

// MINIMAL: owned by issue 6, to be written.
public class WallpaperPagerAdapter extends PagerAdapter {
	public List<WallpaperItem> items;

	public WallpaperPagerAdapter(Context context, List<WallpaperItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
