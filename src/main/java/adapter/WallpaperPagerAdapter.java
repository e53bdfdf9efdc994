/*
 * Supplies ViewPager pages, one per wallpaper item. Each page is a new center-cropped ImageView,
 * loaded from the asset folder. It is added to the container when created and removed when
 * destroyed. The view itself is the page's key object, which is why isViewFromObject compares by
 * identity.
 */
package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import model.WallpaperItem;

public class WallpaperPagerAdapter extends PagerAdapter {
	public List<WallpaperItem> items;
	private Context context;

	public WallpaperPagerAdapter(Context context, List<WallpaperItem> items) {
		this.context = context;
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

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage("assets://wallpaper/" + items.get(position).getUrl(), imageView);
		// The pager does not add pages itself, so instantiateItem has to.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
