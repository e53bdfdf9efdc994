/*
 * Lists every file in the assets "wallpaper" folder as a wallpaper item and shows the items in a
 * grid. Tapping a cell hands the whole list to the viewer through its static field and opens the
 * viewer at the tapped position. A failed asset read is only logged, which leaves the grid empty.
 */
package com.valdaza.background;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import adapter.WallpaperGridAdapter;

import model.WallpaperItem;

import com.valdaza.os8.keypad.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.UILApplication;

public class ThemeActivity extends Activity {

	List<WallpaperItem> wallpapers;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_background_layout);

		AssetManager am = this.getAssets();
		// The list is created before the asset read, so an IOException still leaves an empty,
		// non-null list for the adapter and the viewer.
		wallpapers = new ArrayList<WallpaperItem>();
		try {
			List<String> imageLinks = Arrays.asList(am.list("wallpaper"));
			for (int i = 0; i < imageLinks.size(); i++) {
				WallpaperItem p = new WallpaperItem();
				// Each URL holds only the file name that list returns, not a full asset path.
				p.setUrl(imageLinks.get(i));
				wallpapers.add(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("assets", "IO EXception");
		}
		UILApplication.ImageLoaderInit(this);
				
		gridView = (GridView) findViewById(R.id.gridview_theme);
		WallpaperGridAdapter adapter = new WallpaperGridAdapter(this,
				R.layout.theme_background_item, wallpapers);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is shared by reference through a static field rather than through the
				// intent, and the position indexes this same list.
				ViewerActivity.wallpapers = wallpapers;
				Intent intent = new Intent(ThemeActivity.this,
						ViewerActivity.class);
				intent.putExtra("ITEM_POS", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
