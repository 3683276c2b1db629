package com.ObleVel.biyontterpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.MediaImageCache;
import com.ObleVel.biyontterpro.Util.VineController;

/**
 * Loads an icon or a media thumbnail into a row's ImageView. Icons go memory cache, icon database,
 * network (rounded), and are stored in both; thumbnails go to MediaImageCache. The image is set only
 * while the row's text still shows the same user, so a recycled row keeps its new content.
 */
public class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
	private final Context context;
	private final String url;
	private final ImageView target;
	private final TextView rowText;
	private final String screenName;
	private final boolean isCache;
	private final boolean isThumbnail;

	private DownloadTask(Context context, String url, ImageView target, TextView rowText, String screenName,
			boolean isCache, boolean isThumbnail) {
		this.context = context;
		this.url = url;
		this.target = target;
		this.rowText = rowText;
		this.screenName = screenName;
		this.isCache = isCache;
		this.isThumbnail = isThumbnail;
	}

	/**
	 * isCache keeps the image in the caches; the seventh flag of the callers is not read here.
	 */
	public static DownloadTask getImageTask(Context context, String url, ImageView target, TextView rowText,
			String screenName, boolean isCache, boolean isRetweetOrList, boolean isThumbnail) {
		DownloadTask task = new DownloadTask(context, url, target, rowText, screenName, isCache, isThumbnail);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			if (isThumbnail) {
				String imageUrl = url;
				if (url.startsWith(VineController.VINE)) {
					imageUrl = VineController.idToThumbURL(url.substring(VineController.VINE.length()));
				}
				Bitmap image = HttpClient.getImage(imageUrl);
				if (isCache) {
					MediaImageCache.setImage(url, image);
				}
				return image;
			}
			Bitmap image = ImageCache.getImage(url);
			if (image == null) {
				ImageDatabaseAdapter dadapter = ImageDatabaseAdapter.getSingleton(context);
				image = dadapter.getData(url);
				if (image == null) {
					image = ImageUtils.RadiusImage(HttpClient.getImage(url));
					if (isCache) {
						dadapter.insert(url, image);
					}
				}
				if (isCache) {
					ImageCache.setImage(url, image);
				}
			}
			return image;
		} catch (Exception e) {
			// a key that is no URL, or a failed download, leaves the placeholder
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null || target == null) {
			return;
		}
		if (rowText == null || screenName == null || rowText.getText().toString().contains(screenName)) {
			target.setImageBitmap(result);
		}
	}
}
