package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;

import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;

/**
 * Static memory cache of profile icons (already rounded), keyed by URL. Media thumbnails live
 * apart in MediaImageCache, so the two do not push each other out.
 */
public class ImageCache {
	private static final int ICONSIZE = 100;
	private static ConcurrentLRUCache<String, Bitmap> cache = new ConcurrentLRUCache<>(ICONSIZE);

	/**
	 * Returns null on a miss.
	 */
	public static Bitmap getImage(String key) {
		return cache.get(key);
	}

	public static boolean isImage(String key) {
		return cache.containsKey(key);
	}

	public static void setImage(String key, Bitmap data) {
		if (key != null && data != null) {
			cache.put(key, data);
		}
	}
}
