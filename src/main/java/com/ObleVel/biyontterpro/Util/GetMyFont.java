package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

/**
 * The user's own font: a font file put in the app's folder on the storage, or null for the
 * default font.
 */
public class GetMyFont {
	private static final String FONT_FILE = Environment.getExternalStorageDirectory() + "/TwitterBiyoon/font.ttf";

	public Typeface getFont(Activity activity) {
		File file = new File(FONT_FILE);
		if (!file.isFile()) {
			return null;
		}
		try {
			return Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
