package com.ObleVel.biyontterpro.Util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Bitmaps: rounding, scaling, decoding and saving; paths of picked images; the main screen's
 * background picture.
 */
public class ImageUtils {
	/**
	 * The background picture, in the app's private files.
	 */
	public static final String BACKGROUND_FILE = "background.png";
	private static final int REQUEST_PERMISSION = 123;
	private static final float RADIUS_RATE = 0.15f;

	public interface OnSaveSuccessListener {
		void onSaveSuccess(Uri uri);
	}

	/**
	 * Sets the background picture as the window background; false when there is none.
	 */
	public static boolean setMainActivity_backGround(Activity activity) {
		File file = activity.getFileStreamPath(BACKGROUND_FILE);
		if (!file.isFile()) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return false;
		}
		activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		return true;
	}

	/**
	 * A copy with rounded corners.
	 */
	public static Bitmap RadiusImage(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * RADIUS_RATE;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Scales down so that neither side is longer than maxSize; a smaller bitmap is returned as it is.
	 */
	public static Bitmap resizeBitmapToDisplaySize(Bitmap bitmap, float maxSize) {
		float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Turns the bitmap upright as the file's EXIF orientation says, then scales it down.
	 */
	public static Bitmap resizeBitmapToDisplaySize(String path, Bitmap bitmap, int maxSize) {
		int rotation = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				break;
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		if (rotation != 0) {
			Matrix mat = new Matrix();
			mat.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		}
		return resizeBitmapToDisplaySize(bitmap, maxSize);
	}

	/**
	 * Decodes the file at no more than about twice the size asked for. Throws a
	 * NullPointerException when the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new NullPointerException("can't decode " + path);
		}
		return bitmap;
	}

	/**
	 * The file path of a picked image: a file URI, a media document or a MediaStore URI.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length == 2 && "image".equals(split[0])) {
				return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
		}
		return queryData(context, uri, null, null);
	}

	public static String getRealPathFromURI(Activity activity, Uri uri) {
		return queryData(activity, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * True when reading the storage is allowed; otherwise asks for it and gives false.
	 */
	public static boolean checkPermissionREAD_EXTERNAL_STORAGE(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				REQUEST_PERMISSION);
		return false;
	}

	public void saveImage(Context context, Bitmap bitmap) {
		saveToMediaStore(context, bitmap);
	}

	public void saveImage(Activity activity, Bitmap bitmap, OnSaveSuccessListener listener) {
		Uri uri = saveToMediaStore(activity, bitmap);
		if (uri != null && listener != null) {
			listener.onSaveSuccess(uri);
		}
	}

	/**
	 * Stores the bitmap in the pictures of MediaStore and gives its content URI, or null.
	 */
	private Uri saveToMediaStore(Context context, Bitmap bitmap) {
		String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"Biyontter_" + System.currentTimeMillis(), null);
		Toast.makeText(context, saved != null ? "Saved" : "Error", Toast.LENGTH_SHORT).show();
		return saved == null ? null : Uri.parse(saved);
	}
}
