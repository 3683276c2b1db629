/*
 * Keeps a static LRU cache of media bitmaps keyed by URL, sized by MEDIASIZE (20). Each entry is
 * wrapped in ImageData together with its URL and the time it was stored.
 */
package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;

import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;

import java.util.Collection;

public class MediaImageCache {
	private static final int MEDIASIZE = 20;
	private static ConcurrentLRUCache<String, ImageData> cache = new ConcurrentLRUCache<>(
			MEDIASIZE);

	/**
	 * キーとなるURLから、Bitmapを取得
	 */
	public static Bitmap getImage(String key) {
		// If the entry is evicted between the check and the read, the NullPointerException is
		// caught and null is returned.
		if (cache.containsKey(key)) {
			try {
				return cache.get(key).bitmap;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * キャッシュがあるかどうかを調べる
	 */
	public static boolean isImage(String key) {
		return cache.containsKey(key);
	}

	/**
	 * キャッシュの、Valueのみを取得
	 */
	public static Collection<ImageData> getDataArray() {
		return cache.values();
	}

	/**
	 * 取得時刻付きのデータをキャッシュに追加します。
	 */
	public static void setImage(String key, Bitmap data) {
		try {
			cache.put(key, new ImageData(data, System.currentTimeMillis(), key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses an existing ImageData, keyed by its own url field, so its original timestamp is kept.
	 */
	public static void setData(ImageData data) {
		synchronized (cache) {
			cache.put(data.url, data);
		}
	}

	/**
	 * キーとなるURLから、削除
	 */
	public static void deleteImage(String key) {
		cache.remove(key);
	}
}
