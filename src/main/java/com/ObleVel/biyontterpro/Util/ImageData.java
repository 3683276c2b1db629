package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;

/**
 * One cached image with the time it was stored and the URL it is stored under.
 */
public class ImageData {
	public final Bitmap bitmap;
	public final long time;
	public final String url;

	public ImageData(Bitmap bitmap, long time, String url) {
		this.bitmap = bitmap;
		this.time = time;
		this.url = url;
	}
}
