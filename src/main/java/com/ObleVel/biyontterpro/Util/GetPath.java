package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.net.Uri;

/**
 * Turns a picked content URI into a file path.
 */
public class GetPath {
	public String getPath(Context context, Uri uri) {
		return ImageUtils.getPathFromUri(context, uri);
	}
}
