/*
 * Adapts a list of UserStatus entries to rows of the twitter_user_row layout. Each row shows
 * screen name and name, description, location, icon, a protected-account key and a label for the
 * follow relation. Font size, icon quality and icon size are read from MySettings once when the
 * adapter is built, so later setting changes apply only to a new adapter. Row views are recycled
 * through a ViewHolder stored in the view's tag. Icons come from ImageCache or are fetched by
 * DownloadTask.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public final class UserAdapter extends ArrayAdapter<UserStatus> {

	private boolean isWhite = false;
	private final ArrayList<UserStatus> items;
	private final LayoutInflater inflater;
	/**
	 * Field initializers run after the ArrayAdapter constructor, so getContext already returns the
	 * activity here.
	 */
	private final int fontsize = MySettings.isFontSize(getContext());
	private final boolean isIconq = MySettings.isIconQuality(getContext());
	private Activity activity;
	private final int iconsize;

	public static class ViewHolder {
		private TextView uptext;
		private TextView midtext;
		private TextView bottext;
		private TextView follow;
		private ImageView imageView;
		public ImageView protect;
	}

	public UserAdapter(Activity activity, int textViewResourceId,
			ArrayList<UserStatus> items, boolean white) {
		super(activity, textViewResourceId, items);
		this.items = items;
		this.activity = activity;
		iconsize = (int) RegexUtil.px2Dip(activity,
				MySettings.isIconSize(getContext()));
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isWhite = white;

	}

	/**
	 * Inserts at position 0 so the entry shows at the top of the list. It locks the list itself,
	 * which is the same object handed to the superclass.
	 */
	public void addList(UserStatus list) {
		synchronized (items) {
			items.add(0, list);
		}
	}

	public void addListLast(UserStatus list) {
		synchronized (items) {
			items.add(list);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		ViewHolder vh;
		final UserStatus item = items.get(position);

		// Text sizes, icon minimum size and the white text color are set only when a row is
		// inflated; a recycled view keeps them from its first use.
		if (v == null) {
			v = inflater.inflate(R.layout.twitter_user_row, null);
			vh = new ViewHolder();
			vh.uptext = (TextView) v.findViewById(R.id.User_toptext);
			vh.uptext.setTextSize(fontsize + 2);
			vh.follow = (TextView) v.findViewById(R.id.User_textView_fav);
			vh.follow.setTextSize(fontsize + 2);
			vh.midtext = (TextView) v.findViewById(R.id.User_middletext);
			vh.midtext.setTextSize(fontsize);
			vh.bottext = (TextView) v.findViewById(R.id.User_bottomtext);
			vh.bottext.setTextSize(fontsize);
			vh.imageView = (ImageView) v.findViewById(R.id.User_icon);
			vh.imageView.setMinimumHeight(iconsize);
			vh.imageView.setMinimumWidth(iconsize);
			vh.protect = (ImageView) v.findViewById(R.id.User_keyAccount);
			if (isWhite) {
				vh.midtext.setTextColor(Color.WHITE);
				vh.bottext.setTextColor(Color.WHITE);
			}

			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		if (item != null) {

			String text = "@" + item.getUser().getScreenName() + "\n"
					+ item.getUser().getName();

			vh.uptext.setText(text);
			vh.midtext.setText("自己紹介:" + item.getUser().getDescription());
			vh.bottext.setText("現在地:" + item.getUser().getLocation());

			String iconurl = null;

			if (isIconq) {
				iconurl = item.getUser().getBiggerProfileImageURL();
			} else {
				iconurl = item.getUser().getProfileImageURL();
			}

			// On a cache miss a placeholder appears at once and DownloadTask loads the icon into
			// this ImageView. isIconq picks the bigger image URL.
			if (!ImageCache.isImage(iconurl)) {// キャッシュ
				vh.imageView.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(activity, iconurl, vh.imageView,
						vh.uptext, item.getUser().getScreenName(), true, true,
						false);
			} else {
				vh.imageView.setImageBitmap(ImageCache.getImage(iconurl));
			}

			if (item.getUser().isProtected()) {
				vh.protect.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the key's space in the row, so the layout does
				// not shift.
				vh.protect.setVisibility(View.INVISIBLE);
			}

			// A null in either follow flag blanks the label. Otherwise both true gives 相互, only
			// getIsfollow gives 片思われ, only getMyfollow gives 片思い, and neither gives 無関心.
			if (item.getIsfollow() == null || item.getMyfollow() == null) {
				vh.follow.setText("");
			} else {
				String f = "";

				if (item.getIsfollow() && item.getMyfollow()) {
					f = "相互";
				} else if (item.getIsfollow()) {
					f = "片思われ";
				} else if (item.getMyfollow()) {
					f = "片思い";
				} else {
					f = "無関心";
				}
				vh.follow.setText(f);
			}
		}

		return v;
	}
}
