/*
 * Shows the accounts in a TwitterArray as rows of a drag-and-drop account list. The drag list
 * reports the dragged row and the chosen row through the two position setters, and each setter
 * redraws the list only when its value changes. getView then tints those rows, bolds the default
 * account, and fills each icon from the user and image caches or, on a miss, starts an ImageTask
 * load. Row count and row items come straight from the TwitterArray.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.DragnDropListView;

import twitter4j.User;

public class AccountDialogAdapter extends ArrayAdapter<TwitterUser> implements DragnDropListView.SortableAdapter {

	private final LayoutInflater inflater;
	private final boolean isWhite;
	private final int rowHeight;
	private final TwitterArray twitterArray;
	private final Activity activity;

	// アイコン用変数
	private final int IMSIZE;

	/**
	 * Row height is the configured dialog row height passed through px2Dip, plus 2. The icon size
	 * is 60% of the configured icon size after the same conversion. Both are fixed for the life of
	 * the adapter.
	 */
	public AccountDialogAdapter(final Activity activity, final int textViewResourceId, final TwitterArray daialogTweets, final boolean isWhite) {
		super(activity, textViewResourceId, daialogTweets);
		this.isWhite = isWhite;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowHeight = (int) RegexUtil.px2Dip(activity, MySettings.isAllDialogRowHeight(activity)) + 2;
		twitterArray = daialogTweets;
		this.activity = activity;
		IMSIZE = (int) (RegexUtil.px2Dip(activity, MySettings.isIconSize(activity)) * 0.6);
	}

	/**
	 * Chosen row, or -1 for none; -1 matches no real position, so no row gets this tint.
	 */
	private int selectedPosition = -1;

	@Override
	public void setSelectedPosition(final int position) {
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	/**
	 * Row under the drag pointer, or -1 for none; it is checked first in getView, so it wins over
	 * the chosen row.
	 */
	private int hoverPosition = -1;

	@Override
	public void setHoverPosition(final int position) {
		if (hoverPosition != position) {
			hoverPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public void remove(final TwitterUser page) {
		super.remove(page);
	}

	/*
	// (非 Javadoc)
	// @see android.widget.ArrayAdapter#getCount()
	*/
	@Override
	public int getCount() {
		return twitterArray.getArraySize();
	}

	/*
	// (非 Javadoc)
	// @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	*/
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final TwitterUser tweet = twitterArray.get(position);

		ViewHolder viewHolder; // ViewHolder

		// findViewById を繰り返さず再利用出来るよう ViewHolder パターンを使ってたりしてみますー。
		// ViewHolder 初期化
		if (view == null) {

			view = inflater.inflate(R.layout.dialog_row, null);
			// The row height is set in code because inflating with a null parent drops the
			// layout's own size parameters.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			viewHolder = new ViewHolder();

			// TextView生成
			viewHolder.text = (TextView) view.findViewById(R.id.dialog_row_bottomtext);
			if (isWhite) {
				viewHolder.text.setTextColor(Color.WHITE);
			}
			// アイコン設定
			viewHolder.imageView = (ImageView) view.findViewById(R.id.icon_dialog_row);
			//大きさをいい感じに調整
			viewHolder.imageView.setMinimumHeight(IMSIZE);
			viewHolder.imageView.setMinimumWidth(IMSIZE);

			viewHolder.Line = (TextView) view.findViewById(R.id.textView_dialog_row_Line);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// ドラッグ中・選択中の行を色付け
		if (position == hoverPosition) {
			view.setBackgroundColor(activity.getResources().getColor(R.color.row_red));
		} else if (position == selectedPosition) {
			view.setBackgroundColor(Color.parseColor("#59999999"));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		// アカウント情報をTextViewに表示
		if (tweet != null) {
			if (tweet.screenName == null || tweet.screenName.length() == 0) {
				viewHolder.text.setText("NewAccount");
			} else {
				viewHolder.text.setText(tweet.screenName);
			}

			// Both branches set typeface and color, so a recycled row never keeps the default
			// account's bold white text.
			if (position == twitterArray.getArrayDefaultPosition()) {// デフォルトアカウントを強調
				viewHolder.text.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.text.setTextColor(Color.WHITE);
			} else {
				viewHolder.text.setTypeface(Typeface.DEFAULT);
				viewHolder.text.setTextColor(Color.LTGRAY);
			}
			// アイコン取得
			viewHolder.imageView.setImageResource(R.drawable.user);// デフォルト
			Bitmap b = null;
			if (UserCache.isUser(tweet.userId)) {
				final User us = UserCache.getUser(tweet.userId);
				String url;
				// The image cache is keyed by URL, so the bigger and normal icons are looked up
				// separately.
				if (MySettings.isIconQuality(activity)) {
					url = us.getBiggerProfileImageURL();
				} else {
					url = us.getProfileImageURL();
				}
				if (ImageCache.isImage(url)) {
					b = ImageCache.getImage(url);
				}
			}

			if (b != null) {
				viewHolder.imageView.setImageBitmap(b);
			} else {
				final ImageTask it = new ImageTask(activity);
				it.LoadMyUserImageForDialog(tweet, viewHolder.text, viewHolder.imageView);
			}

			// 色付け
			if (tweet.isSelect) {
				viewHolder.Line.setBackgroundColor(Color.YELLOW);
			} else {
				viewHolder.Line.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		return view;
	}

	/********** ViewHolder クラス ************/
	public static class ViewHolder {
		private TextView text;
		private ImageView imageView;
		private TextView Line;
	}

}
