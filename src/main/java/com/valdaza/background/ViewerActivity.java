/*
 * Shows wallpapers from the static list filled by the grid screen in a swipeable pager, starting
 * at the position passed in the intent. The apply button saves the current item's name under
 * "imagebackground" in the private prefs and blanks "deviceimagebackground" in the default prefs.
 * It then returns to the main screen, either right away or after an interstitial ad, loaded at
 * creation, is closed.
 */
package com.valdaza.background;

import adapter.WallpaperPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import model.WallpaperItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valdaza.os8.keypad.R;
import com.valdaza.photokeypad.main.MainActivity;

import java.util.List;

public class ViewerActivity extends Activity {
	
	/**
	 * This must be set by the caller before the activity is created, because onCreate builds the
	 * pager adapter from it.
	 */
	public static List<WallpaperItem> wallpapers;
	public WallpaperPagerAdapter pagerAdapter = null;
	ViewPager viewPager;
	Button applyButton;
	public static String PREFS_NAME = "MY_PREFS";
	int mode = Activity.MODE_PRIVATE;
	private SharedPreferences prefs;
	
	Context context;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Loading starts at creation and runs while the user browses; the ad is shown on apply
		// only if it has finished loading by then.
		interstitialAd = new InterstitialAd(ViewerActivity.this);
		interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("6489BB14E6EA3E3D0D99C13C9DCD574E")
				.addTestDevice("56CE1D2EC476BDD050532C5D84A5D642")
				.build();
		interstitialAd.loadAd(adRequest);
		// Closing the ad is the second route back to the main screen, and it matches the no-ad
		// branch in the click handler.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {	
				//back to main activity				
				Intent intent = new Intent(ViewerActivity.this, MainActivity.class);
				// CLEAR_TOP reuses an existing main activity and drops the activities above it,
				// and finish also removes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();					
			}
		});
		
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_background_viewer);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new WallpaperPagerAdapter(this, wallpapers);
		viewPager.setAdapter(pagerAdapter);
		// When the extra is missing, the pager falls back to page 1, which is the second item.
		viewPager.setCurrentItem(getIntent().getIntExtra("ITEM_POS", 1));

		applyButton = (Button) findViewById(R.id.btn_viewer);
		applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = viewPager.getCurrentItem();
                // The item is read from the adapter's own list at the pager's current page index.
                WallpaperItem currentItem = pagerAdapter.items.get(currentPosition);
                String imageurl = currentItem.getUrl();

                //save settings wallpaper
                prefs = getSharedPreferences(PREFS_NAME, mode);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("imagebackground", imageurl);
                editor.commit();

                //clear device wallpaper
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewerActivity.this);
                SharedPreferences.Editor editor2 = sharedPrefs.edit();
                // An empty string replaces any stored device wallpaper value.
                editor2.putString("deviceimagebackground", "");
                editor2.commit();

                Toast.makeText(getApplication(), getResources().getString(R.string.set_wallpaper), Toast.LENGTH_LONG).show();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    //back to main activity
                    Intent intent = new Intent(ViewerActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
	}
	
	
}
