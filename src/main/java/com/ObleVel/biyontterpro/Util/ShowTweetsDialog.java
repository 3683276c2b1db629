/*
 * Shows a dialog that renders a collection of statuses as stacked row views and lets the user save
 * that stack as one image, optionally posting it. ShowDialog fills a PageView's list with the
 * statuses, builds a TwitterAdapter over it and asks the adapter for each row view, skipping
 * protected ones. The Save buttons snapshot the row container through getViewImage, hand the
 * bitmap to ImageUtils and recycle it in the save callback; Save&Post then starts a post carrying
 * the saved image's Uri for the page's account.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.SetPost;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.Collection;

public final class ShowTweetsDialog {
	private final Activity activity;
	private final TwitterUser twitterUser;
	private final MyTwitterData mdata;

	public ShowTweetsDialog(final Activity activity, TwitterUser twitterUser) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
		this.twitterUser = twitterUser;
	}

	public void ShowDialog(final Collection<TwitterStatus> getcollection) {
		// Null or empty input returns before any dialog is built.
		if (getcollection == null || getcollection.size() <= 0)
			return;
		final PageView<TwitterStatus, TwitterAdapter> page = new PageView<>();
		final TwitterAdapter adapter;
		ScrollView sr = new ScrollView(activity);
		final LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		View v;
		// Both the rows and a later post use the given user, or the default account when none was
		// passed.
		if (twitterUser != null) {
			page.pageData.listTwitter = twitterUser;
		} else {
			page.pageData.listTwitter = TwitterHolder.getInstance(activity).twitterArray
					.getDefaultTwitterUser();
		}

		page.pageData.getList().addAll(getcollection);
		adapter = new TwitterAdapter(activity, R.layout.twitter_row,
				page.pageData.getList(), mdata.twitterArray, page);
		page.adapter = adapter;
		int size = getcollection.size();

		// Counting down from the last index puts the last status at the top of the stack; with
		// three items, views are added for indices 2, 1, 0.
		for (int i = (size - 1); i >= 0; i--) {
			// A NullPointerException from one row is printed and only that row is dropped.
			try {
				page.adapter.getItem(i).setIsChecked(false);
				if (page.adapter.getItem(i).getIsProtected())
					continue;
				// A null convertView makes the adapter build a fresh view for every row, since
				// each one stays in the layout.
				v = page.adapter.getView(i, null, null);

				linearLayout.addView(v);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		if (MySettings.isTheme_white(activity)) {
			sr.setBackgroundColor(Color.parseColor("#A0FFFFFF"));
		} else {
			sr.setBackgroundColor(Color.parseColor("#A0000000"));
		}
		final MyAlertDialog ad = new MyAlertDialog(activity);
		sr.setBackgroundResource(R.drawable.toast_background);
		sr.addView(linearLayout);
		ad.setView(sr);
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Save&Post",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						try {
							final Bitmap bitmap = getViewImage(linearLayout);
							new ImageUtils().saveImage(activity, bitmap,
									new ImageUtils.OnSaveSuccessListener() {
										public void onSaveSuccess(
												android.net.Uri uri) {
											// The save has finished with the copy, so it is
											// recycled before the post starts.
											if (!bitmap.isRecycled()) {
												bitmap.recycle();
											}
											SetPost.setTweetWithImage(activity,
													page.pageData.listTwitter.userId,
													uri.toString());
										}

									});

						} catch (NullPointerException ex) {
							ex.printStackTrace();
							Toast.makeText(activity, activity.getText(R.string.error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Save",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						try {
							final Bitmap bitmap = getViewImage(linearLayout);
							new ImageUtils()
									.saveImage(activity, bitmap,
											new ImageUtils.OnSaveSuccessListener() {
												public void onSaveSuccess(
														Uri uri) {
													if (!bitmap.isRecycled()) {
														bitmap.recycle();
													}
													
												}
											});

						} catch (NullPointerException ex) {
							ex.printStackTrace();
							Toast.makeText(activity, activity.getText(R.string.error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		ad.setTitle(R.string.matome);
		ad.show();
	}

	private Bitmap getViewImage(View view) {
		// Destroying the cache right after enabling it makes getDrawingCache redraw the current
		// content instead of returning an earlier capture.
		view.setDrawingCacheEnabled(true);
		view.destroyDrawingCache();
		final Bitmap image = view.getDrawingCache();
		// The cache bitmap belongs to the view, so a mutable ARGB_8888 copy is returned for the
		// caller to own and recycle; a null cache throws a NullPointerException here, which the
		// button handlers turn into an error toast.
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}

}
