/*
 * Turns a tap on a tweet image or link into the matching viewer. onClick decides whether to act,
 * and supports an optional double-tap mode built from a flag and a 350 ms CountDownTimer.
 * showImage then chooses the target: a video or download dialog for a media array, or, for a plain
 * URL, a Vine dialog, a download dialog or the browser.
 */
package com.ObleVel.biyontterpro.Listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;

import com.ObleVel.biyontterpro.DialogOfDownloadTask;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.VideoDialog;
import com.ObleVel.biyontterpro.Util.VineController;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.Arrays;

import twitter4j.ExtendedMediaEntity;
import twitter4j.MediaEntity;

/**
 * 画像をクリックしたときのリスナ
 */
public class ImageOnClickListener implements View.OnClickListener {
	private final Context	context;
	private final String	urlString;
	/**
	 * Image URL to match or show; when it is null at tap time it is filled from urlString and kept
	 * for later taps.
	 */
	private String imageString;
	private final MediaEntity[]						mediaEntity;
	/**
	 * Last URL seen by the double-tap check; it starts empty, so the first tap never matches.
	 */
	private String									tmp_string	= new String();
	/**
	 * True while a second tap would count as a double tap; the timer clears it after 350 ms.
	 */
	private boolean									doubleFlag;

	private MediaEntity[] tmpMedia = null;

	public ImageOnClickListener(final Context context, final String urlString) {
		this.context = context;
		this.urlString = urlString;
		imageString = null;
		this.mediaEntity = null;
	}

	public ImageOnClickListener(final Context context, final String urlString, final String mediaEntity) {
		this.context = context;
		this.urlString = urlString;
		this.imageString = mediaEntity;
		this.mediaEntity = null;
	}


	/**
	 * With this constructor urlString stays null, so onClick takes the mediaEntity branch and
	 * showImage looks up imageString in the array.
	 */
	public ImageOnClickListener(Context context,
			String mediaUrlString, MediaEntity[] mediaEntity) {
		this.context = context;
		this.urlString = null;
		this.imageString = mediaUrlString;
		this.mediaEntity = mediaEntity;
	}


	@Override
	public void onClick(final View v) {
		if (MySettings.isDoubleTap(context)) {
			// The timer is cancelled before the check, so doubleFlag stays true for a second tap
			// that lands before the timer ends. Taps at 0 and 200 ms open the image; taps at 0 and
			// 400 ms find the flag already cleared and start a new wait.
			if(doubleCountDownTimer != null) {
				doubleCountDownTimer.cancel();
			}
			try {
				if(urlString != null) {
					if(tmp_string.equals(urlString) && doubleFlag) {
						showImage();
						doubleFlag = false;
					} else {
						tmp_string = urlString;
						doubleFlag = true;
						doubleCountDownTimer = new CountDownTimer(350, 350) {//ミリ秒
							@Override
							public void onTick(final long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								doubleFlag = false;
							}

						};
						doubleCountDownTimer.start();
					}
				} else if (mediaEntity != null) {
					// tmpMedia is null until the first tap, so that tap always takes the else
					// branch and arms the timer.
					if(tmpMedia != null && Arrays.equals(tmpMedia, mediaEntity) && doubleFlag) {
						showImage();
						doubleFlag = false;
					} else {
						tmpMedia = mediaEntity;
						doubleFlag = true;
						doubleCountDownTimer = new CountDownTimer(350, 350) {//ミリ秒
							@Override
							public void onTick(final long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								doubleFlag = false;
							}

						};
						doubleCountDownTimer.start();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
				showImage();
		}
	}

	private CountDownTimer										doubleCountDownTimer	= null;

	private void showImage() {
		if (mediaEntity != null) {
			try {
				// Video variants are checked only when the array's runtime type is
				// ExtendedMediaEntity[]. The first mp4 variant of the entry whose HTTPS URL equals
				// imageString is shown, and any other case falls through to the download dialog.
				if (mediaEntity instanceof ExtendedMediaEntity[]) {
					ExtendedMediaEntity[] medias = (ExtendedMediaEntity[]) mediaEntity;
					for (int i = 0; i < medias.length; i++) {
						ExtendedMediaEntity media = medias[i];
						if (media.getMediaURLHttps().equals(imageString)) {
							if (media.getVideoVariants() != null) {
								for (ExtendedMediaEntity.Variant variant : media.getVideoVariants()) {
									if (variant.getContentType().equals(
											"video/mp4")) {
										new VideoDialog().showVideoDialog(context, variant.getUrl(), "TwitterVideo");
										return;
									}
								}
							}
						}
					}
				}
				for (int i = 0; i < mediaEntity.length; i++) {
					MediaEntity media = mediaEntity[i];
					if (media.getMediaURLHttps().toString().equals(imageString)) {
						// The download dialog gets the whole array plus the index of the entry
						// that matched.
						new DialogOfDownloadTask(context, mediaEntity).showDialog(i);
						return;
					}
				}
			} catch (NullPointerException e) {

			}
		} else {
			if(imageString == null) {
				// The extraction result is stored, so later taps skip the regex.
				imageString = RegexUtil.imageUrlExtractMatchString(urlString, false);
			}
			if(imageString == null) {
				final Uri uri = Uri.parse(urlString);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				try {
					// The length check requires an id after the prefix: "vine:123" passes the id
					// "123", while a bare "vine:" goes to the download dialog.
					if(imageString.length() > "vine:".length() && imageString.startsWith("vine:")) {
						String id = imageString.substring("vine:".length());
						VineController.showVideoDialog(context, id);
					} else {
						new DialogOfDownloadTask(context, imageString, urlString).showDialog();
					}
				} catch (NullPointerException e) {
				}
			}

		}

	}

}
