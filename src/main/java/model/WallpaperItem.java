package model;

/**
 * One wallpaper of assets/wallpaper, named by its file name.
 */
public class WallpaperItem {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
