/*
 * Builds and recycles the list row views that each show one tweet, reading the display settings
 * once in the constructor and applying them on every bind. getView inflates a new row or reuses a
 * recycled one through its ViewHolder tag, then fills in the names, text, time, icons, favorite
 * and retweet labels and a strip of media thumbnails, and finally picks the text and background
 * colors. Tweets linked by a status URL, or replied to, are shown as nested inline rows.
 * searchIncludeView looks for them in the temp list and the current page; on a miss,
 * LoadIncludeStatus fetches the tweet through a static ActionQueue, stores it in the temp list and
 * refreshes the adapter so the next bind finds it. Inline rows are built by calling getView again
 * with isIncludeStatus set, which stops any further nesting.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Listener.ImageOnClickListener;
import com.ObleVel.biyontterpro.Listener.RowOnListener;
import com.ObleVel.biyontterpro.TweetToDatabase.DatabaseWithTwitterArrayList;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.GetMyFont;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.MediaImageCache;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.GetListeneredImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import twitter4j.ExtendedMediaEntity;
import twitter4j.MediaEntity;
import twitter4j.TwitterException;
import twitter4j.URLEntity;

/**
 * Twitterの１行を作成するクラス
 * 
 */
public final class TwitterRowViewMaker {
	/**
	 * Highlight backgrounds in ARGB hex; the 0x29 alpha (41 of 255) keeps each tint translucent
	 * over the row.
	 */
	public static final int MINE = Color.parseColor("#2900FF00");// 自分の発言
	public static final int RETWEET = Color.parseColor("#29FF0000");// リツイートされた発言
	public static final int MYREPLAY = Color.parseColor("#290000FF");// 自分にリプライ
	public static final int REPLAY = Color.parseColor("#2900FFFF");// @付きリプライ
	private final boolean isThumbnail;// True->サムネイルを表示
	private final boolean showRetweetIcon;// 元ツイートのアイコンを表示
	private final boolean showIcon;// アイコンを表示
	private final boolean showVia;// viaを表示
	private final boolean showName;// 名前を表示
	private final boolean isHighLight;// 色付け
	private final boolean isAbsoluteTime;// 絶対時間表示 => 12/05 20:56:00
	private final boolean isWhite;// 白基準画面
	private final boolean isUserMentionColor;// ツイート内に含まれる@ユーザー名の色付け
	private final boolean isIncludeStatus;// インラインツイートのユーアール取得
	private final boolean isJapanese;// マルチ言語

	/**
	 * Static, so fetches started by every maker instance count against one shared limit; built
	 * with 1, and loadIncludeStatus reads the limit back through getMaxTask.
	 */
	private static ActionQueue<LoadIncludeStatus> queue = new ActionQueue<LoadIncludeStatus>(1);

	private final Activity activity;
	private final LayoutInflater inflater;

	private final int iconsize;
	private final int rticonsize;
	private final int lavelsize;
	private final int fontsize;
	private final int thumbnailSize;
	private final MyTwitterData mdata;
	private final int includePadding;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	private final TwitterArray twitterArray;
	private final int screenWidth;
	/**
	 * Static and loaded only while still null, so the font found by the first constructor is
	 * reused by every later maker; if it stays null, getView leaves the default typefaces in
	 * place.
	 */
	private static Typeface myTypeface;

	/**
	 * TwitterRowViewMakerのコンストラクタ
	 * 
	 * @param activity
	 *            利用元のアクティビティ
	 * @param twitterArray
	 *            表示結果が変わるため
	 */
	public TwitterRowViewMaker(Activity activity, TwitterArray twitterArray,
			PageView<TwitterStatus, TwitterAdapter> userPage) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.twitterArray = twitterArray;

		this.activity = activity;
		this.userPage = userPage;
		mdata = TwitterHolder.getInstance(activity);

		// 設定の取得
		isThumbnail = MySettings.isImageThumbnail(activity);
		// Sizes pass once through RegexUtil.px2Dip into final fields, so a changed setting only
		// takes effect in a newly built maker.
		iconsize = (int) RegexUtil.px2Dip(activity, MySettings.isIconSize(activity));
		rticonsize = (int) RegexUtil.px2Dip(activity, MySettings.isRTIconSize(activity));
		lavelsize = (int) RegexUtil.px2Dip(activity, MySettings.ColorLavelSize(activity));
		includePadding = (int) RegexUtil.px2Dip(activity, 5.0F);
		isHighLight = MySettings.isTweetHighLight(activity);
		isIncludeStatus = MySettings.isIncludeStatus(activity);

		// thumbnailSize stays 0 when thumbnails are off; getView then never creates thumbLayout,
		// so the size is never read.
		if (isThumbnail) {
			thumbnailSize = (int) RegexUtil.px2Dip(activity, MySettings.isThumbnailSize(activity));
		} else {
			thumbnailSize = 0;
		}

		// フォントの取得
		if (myTypeface == null) {
			myTypeface = new GetMyFont().getFont(activity);
		}

		// 画面サイズを取得
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Full display width; getView uses it as the space the thumbnail strip must fit into.
		screenWidth = disp.getWidth();
		int i = disp.getWidth() >> 2;

		fontsize = MySettings.isFontSize(activity);
		showRetweetIcon = MySettings.isRtweetIcon(activity);
		showIcon = MySettings.isIcon(activity);
		showVia = MySettings.isVia(activity);
		showName = MySettings.isShowName(activity);
		isAbsoluteTime = MySettings.isTimeAbsolute(activity);
		isWhite = MySettings.isTheme_white(activity);
		isUserMentionColor = MySettings.isTweetBackgroundUserMention(activity);
		isJapanese = MySettings.isJapanese(activity);

	}

	/**
	 * ListView用のGetView
	 */
	public View getView(View convertView, TwitterStatus item) {
		return getView(convertView, item, false);
	}

	/**
	 * ツイートを表示するための処理、もしくはリンク先のツイート
	 */
	public View getView(View convertView, TwitterStatus item, boolean isIncludeStatus) {
		// Works in three stages: set up a new view (skipped for a recycled one), clear inline rows
		// left over from an earlier bind, then fill every field from item. Each visible field is
		// set again on every call because convertView may still show another tweet.
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			// Inflated with no parent. Sizes, fonts and visibility that depend only on settings
			// are applied here once per view, not on every bind.
			view = inflater.inflate(R.layout.twitter_row, null);
			holder = new ViewHolder();

			holder.screenName = (TextView) view.findViewById(R.id.toptext);
			holder.screenName.setTextSize(fontsize);
			holder.text = (TextView) view.findViewById(R.id.bottomtext);
			holder.text.setTextSize(fontsize);
			holder.imageView = (ImageView) view.findViewById(R.id.icon);
			{
				LinearLayout.LayoutParams palams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
				palams.height = iconsize;
				palams.width = iconsize;
			}
			holder.fav = (TextView) view.findViewById(R.id.textView_fav);
			holder.fav.setSingleLine(true);
			holder.fav.setTextSize(fontsize);
			if (isWhite) {
				holder.fav.setTextColor(activity.getResources().getColor(R.color.my_color));
			}

			holder.rtScreenName = (TextView) view.findViewById(R.id.textView_RT_ScreenName);
			holder.rtScreenName.setTextSize(fontsize);
			holder.rtImage = (ImageView) view.findViewById(R.id.imageView_RT_icon);
			{
				LinearLayout.LayoutParams rtpalams = (LinearLayout.LayoutParams) holder.rtImage.getLayoutParams();
				rtpalams.height = rticonsize;
				rtpalams.width = rticonsize;
			}

			holder.line2 = view.findViewById(R.id.textView_Line2);
			holder.line2.setLayoutParams(new LinearLayout.LayoutParams(lavelsize, LinearLayout.LayoutParams.MATCH_PARENT));

			holder.via = (TextView) view.findViewById(R.id.textView_via);
			holder.via.setTextSize(fontsize);
			holder.protect = (ImageView) view.findViewById(R.id.keyAccount);

			// サムネイルのレイアウトをセット
			if (isThumbnail) {
				// thumbLayout is appended after the inflated children and starts GONE until a bind
				// finds media. Its left margin of 1.2 icon widths (an iconsize of 100 gives 120)
				// starts the thumbnails past the icon column.
				holder.thumbLayout = new FrameLayout(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				holder.thumbLayout.setLayoutParams(params);
				holder.thumbLayout.setVisibility(View.GONE);
				((LinearLayout) view).addView(holder.thumbLayout);
				((LinearLayout.LayoutParams) holder.thumbLayout.getLayoutParams()).leftMargin = (int) (iconsize * 1.2);
				((LinearLayout.LayoutParams) holder.thumbLayout.getLayoutParams()).bottomMargin = ((LinearLayout.LayoutParams) holder.imageView
						.getLayoutParams()).topMargin;

			}

			// フォントの設定
			if (myTypeface != null) {
				holder.text.setTypeface(myTypeface);
				holder.screenName.setTypeface(myTypeface);
				holder.rtScreenName.setTypeface(myTypeface);
				holder.via.setTypeface(myTypeface);
			}

			// VIAの設定
			if (showVia == false)
				holder.via.setVisibility(View.GONE);

			// 画像の設定
			if (showIcon == false)
				holder.imageView.setVisibility(View.GONE);

			// The else branch casts this tag back, so it relies on every convertView passed in
			// having been built by this method.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null item gets back the prepared view with no tweet content set.
		if (item == null) {
			return view;
		}

		{
			// Children past the first numCoreView are inline rows appended by addIncludeView
			// during an earlier bind. Removing them from the end keeps the lower indices valid;
			// without this, a recycled row would keep showing another tweet's inline rows.
			int numCoreView;// 余計なビューの開始位置
			if (holder.thumbLayout != null) {
				numCoreView = 2;
			} else {
				numCoreView = 1;
			}

			int childCount = ((LinearLayout) view).getChildCount();
			if (childCount > numCoreView) {
				for (int i = ((LinearLayout) view).getChildCount() - 1; i >= numCoreView; i--) {
					((LinearLayout) view).removeViewAt(i);
				}
			}
		}

		holder.screenName.setTypeface(Typeface.DEFAULT_BOLD);
		// INVISIBLE rather than GONE keeps the lock icon's space, so the name does not shift
		// between protected and open accounts.
		if (item.getIsProtected()) {
			holder.protect.setVisibility(View.VISIBLE);
		} else {
			holder.protect.setVisibility(View.INVISIBLE);
		}
		if (showName) {
			holder.screenName.setText(String.format("%s @%s", item.getName(), item.getScreenName()));
		} else {
			holder.screenName.setText(item.getScreenName());
		}

		holder.text.setText(item.getText());

		if (showVia) {
			String time;
			if (isAbsoluteTime) {
				// Absolute mode gives a form like "12/05 20:56:00"; otherwise ReturnTime supplies
				// the text. Either way the line reads "via <client> (<time>)".
				time = new SimpleDateFormat("MM/dd HH:mm:ss").format(item.getDate());
			} else {
				time = ReturnTime.ReturnStrTime(item.getDate());
			}
			holder.via.setText(String.format("via %s (%s)", item.getVia(), time));
		}

		if (showIcon) {
			String imageUrl = item.getProfileImageUrl();

			// アイコンをダウンロードする。
			if (ImageCache.isImage(imageUrl) == false) {
				holder.imageView.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(activity, imageUrl, holder.imageView, holder.screenName, item.getScreenName(), true, false, false);
			} else {// キャッシュに含まれる場合
				holder.imageView.setImageBitmap(ImageCache.getImage(imageUrl));
			}
		} else {// Showicon無効時
			holder.imageView.setImageResource(R.drawable.update);
		}

		// Examples: favorited with a count of 3 gives "★(3)", not favorited with 3 gives "(3)",
		// and a count of 0 leaves just "★" or an empty string.
		if (item.getFavorite()) {
			holder.fav.setText("★");
		} else {
			holder.fav.setText("");
		}
		if (item.getFavoriteCount() > 0) {
			// ふぁぼの数を書く
			holder.fav.setText(holder.fav.getText() + String.format("(%d)", item.getFavoriteCount()));
		}

		// One label serves both cases and takes its user from the getRetweetTo getters. The shown
		// count leaves out that user: a retweet count of 5 gives "Retweeted by\n@a Name(4)" in
		// English, or "と4人がRT" in the Japanese form. A count of 1 or less omits the number.
		if (item.getRetweet() || item.getIsFavStatus()) {// ふぁぼ、RT時　

			// 本体取得
			if (isJapanese) {
				if (item.getRetweet()) {
					if (item.getRetweetCount() > 1) {
						holder.rtScreenName.setText(String.format("@%s\n%sと%d人がRT", item.getRetweetToScreenName(), item.getRetweetToName(),
								item.getRetweetCount() - 1));

					} else {
						holder.rtScreenName.setText(String.format("@%s\n%sがRT", item.getRetweetToScreenName(), item.getRetweetToName()));

					}
				} else {
					if (item.getFavoriteCount() > 1) {
						holder.rtScreenName.setText(String.format("@%s\n%sと%d人がFav", item.getRetweetToScreenName(), item.getRetweetToName(),
								item.getFavoriteCount() - 1));

					} else {
						holder.rtScreenName.setText(String.format("@%s\n%sがFav", item.getRetweetToScreenName(), item.getRetweetToName()));

					}

				}
			} else {
				if (item.getRetweet()) {
					if (item.getRetweetCount() > 1) {
						holder.rtScreenName.setText(String.format("Retweeted by\n@%s %s(%d)", item.getRetweetToScreenName(), item.getRetweetToName(),
								item.getRetweetCount() - 1));

					} else {
						holder.rtScreenName.setText(String.format("Retweeted by\n@%s %s", item.getRetweetToScreenName(), item.getRetweetToName()));

					}
				} else {
					if (item.getFavoriteCount() > 1) {
						holder.rtScreenName.setText(String.format("Favorite by\n@%s %s(%d)", item.getRetweetToScreenName(), item.getRetweetToName(),
								item.getFavoriteCount() - 1));

					} else {
						holder.rtScreenName.setText(String.format("Favorite by\n@%s %s", item.getRetweetToScreenName(), item.getRetweetToName()));

					}
				}
			}

			// リツイートするツイートのアイコンを取得したい場合
			if (showRetweetIcon) {
				// With no URL a placeholder image is set before the view is made visible below.
				if (item.getRetweetToProfileImageUrl() != null && item.getRetweetToProfileImageUrl().isEmpty() == false) {
					// 本体取得
					if (ImageCache.isImage(item.getRetweetToProfileImageUrl()) == false) {
						holder.rtImage.setImageResource(R.drawable.update_row);
						DownloadTask.getImageTask(activity, item.getRetweetToProfileImageUrl(), holder.rtImage, holder.rtScreenName,
								item.getRetweetToScreenName(), true, true, false);
					} else {// キャッシュに含まれる場合
						holder.rtImage.setImageBitmap(ImageCache.getImage(item.getRetweetToProfileImageUrl()));
					}
				} else {
					holder.rtImage.setImageResource(R.drawable.update);
				}
			}
			// Both views are shown for any retweet or favorite status, whether or not the icon
			// branch above ran.
			holder.rtImage.setVisibility(View.VISIBLE);
			holder.rtScreenName.setVisibility(View.VISIBLE);

		} else {
			holder.rtImage.setVisibility(View.GONE);
			holder.rtScreenName.setVisibility(View.GONE);
		}

		// index counts the thumbnails filled in this bind. child is the thumbLayout child count
		// before this bind, including play overlays; existing children are reused by position and
		// new ones are appended.
		if (isThumbnail && holder.thumbLayout != null) {
			int index;// 画像の数
			int child = holder.thumbLayout.getChildCount();
			ArrayList<Integer> videoCount = new ArrayList<Integer>();

			index = 0;
			ImageView mImage;

			if (item.getMediaEntity() != null) {
				// Twitter標準の画像リンク
				for (MediaEntity media : item.getMediaEntity()) {
					// アニメーションGIF、ビデオの場合はファイルの区別がない
					ExtendedMediaEntity be;
					if (media instanceof ExtendedMediaEntity) {
						be = (ExtendedMediaEntity) media;
					} else {
						be = null;
					}

					if (child > index) {
						mImage = (ImageView) holder.thumbLayout.getChildAt(index);
					} else {
						mImage = new GetListeneredImageView(activity);
						holder.thumbLayout.addView(mImage);
					}

					mImage.setImageResource(R.drawable.update);
					// The ":thumb" suffix asks for the thumbnail form of the media URL, and the
					// same string is the MediaImageCache key.
					String url = media.getMediaURL() + ":thumb";
					if (MediaImageCache.isImage(url) == false) {
						DownloadTask.getImageTask(activity, url, mImage, holder.screenName, item.getScreenName(), true, false, true);
					} else {// キャッシュに含まれる場合

						Bitmap image = MediaImageCache.getImage(url);
						// On a cache hit with a null bitmap, the placeholder set above is kept and
						// the slot still counts toward index.
						if (image != null)
							mImage.setImageBitmap(image);
					}

					// ビデオ、アニメの場合は動作が違う
					if (be != null && (be.getType().equals("video") || be.getType().equals("animated_gif"))) {
						mImage.setOnClickListener(new ImageOnClickListener(activity, be.getMediaURLHttps(), item.getMediaEntity()));
						videoCount.add(index);
					} else {
						mImage.setOnClickListener(new ImageOnClickListener(activity, media.getMediaURLHttps(), item.getMediaEntity()));
					}

					mImage.setVisibility(View.VISIBLE);
					index++;
				}
			}
			if (item.getURLEntities() != null) {
				for (URLEntity media : item.getURLEntities()) {
					String tmpUrl = media.getExpandedURL();

					// 画像イメージURLの取得を行う => 2行上の配列と規格を合わせる
					String url = RegexUtil.imageUrlExtractMatchString(tmpUrl, true);
					if (url != null) {
						if (child > index) {
							mImage = (ImageView) holder.thumbLayout.getChildAt(index);
						} else {
							mImage = new GetListeneredImageView(activity);
							holder.thumbLayout.addView(mImage);
						}

						mImage.setImageResource(R.drawable.update);

						if (MediaImageCache.isImage(url) == false) {
							DownloadTask.getImageTask(activity, url, mImage, holder.screenName, item.getScreenName(), true, false, true);
						} else {// キャッシュに含まれる場合

							Bitmap image = MediaImageCache.getImage(url);
							if (image != null)
								mImage.setImageBitmap(image);
						}

						mImage.setOnClickListener(new ImageOnClickListener(activity, media.getExpandedURL()));
						mImage.setVisibility(View.VISIBLE);
						index++;
					} else {
						// インラインスレッド表示判定
						// 引数で呼ばれた場合には表示しないようにしている（再帰的ステータスの表示を防ぐ）
						if (this.isIncludeStatus && !isIncludeStatus) {
							// ステータスURLの取得・変換
							Long statusId = RegexUtil.statusUrlExtractMatchString(media.getExpandedURL());
							if (statusId != null) {
								TwitterStatus status = searchIncludeView(statusId);

								if (status != null) {
									addIncludeView(status, (LinearLayout) view);
								} else {
									// The tweet's text and its TextView are passed so that the
									// task can tell later whether this row still shows the same
									// tweet.
									loadIncludeStatus(statusId, item.getText().toString(), holder.text, view);
								}

							}
						}
					}
				}
			}

			// Trims children left by an earlier bind: with child 5 and index 2, positions 4, 3 and
			// 2 are removed in that order.
			if (index > 0) {
				// 余分なビューを削除する
				if (child >= index) {
					for (int i = child - 1; i >= index; i--) {
						ImageView view2 = (ImageView) holder.thumbLayout.getChildAt(i);

						// Imageが多すぎる場合は削除
						if (i >= 0) {
							holder.thumbLayout.removeView(view2);
						} else {
							view2.setVisibility(View.GONE);
						}
					}
				}

				// 画像の大きさ計算処理
				int viewWidth;
				// addIncludeView indents inline rows by iconsize, so their thumbnails have that
				// much less width.
				if (isIncludeStatus) {// インラインツイート時、アイコン分の幅を引く
					viewWidth = screenWidth - iconsize;
				} else {
					viewWidth = screenWidth;
				}

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (holder.thumbLayout.getLayoutParams());
				int thumbWidth = thumbnailSize;

				// Example with viewWidth 1080, iconsize 100 and thumbnailSize 300. Three images:
				// 900 ≤ 960, so the margin is 120. Four images: 1200 > 960 and > 1080, so with
				// includePadding 10 the width becomes 270 − 20 = 250, and the margin is (1080 −
				// 1000) / 2 = 40. Three images at 340: 1020 > 960 but not > 1080, so the width
				// stays and the margin is 30.
				if (thumbWidth * index > (viewWidth - iconsize * 1.2)) {
					if (thumbWidth * index > viewWidth) {
						thumbWidth = (viewWidth / index) - (includePadding * 2);
					}

					// (確保領域 -画像全体の長さ)/2 でセンタリング
					params.leftMargin = ((viewWidth) - (thumbWidth * index)) / 2;
				} else {
					params.leftMargin = (int) (iconsize * 1.2);
				}

				FrameLayout.LayoutParams imageParams;
				// 画像ごとの位置を自動で計算

				for (int i = 0; i < index; i++) {
					imageParams = new FrameLayout.LayoutParams(thumbWidth, thumbnailSize);
					imageParams.setMargins(i * thumbWidth, 0, 0, 0);
					GetListeneredImageView imageView = (GetListeneredImageView) holder.thumbLayout.getChildAt(i);

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(imageParams);

					// ビデオ追加
					if (videoCount.size() > 0 && videoCount.get(0).equals(i)) {
						videoCount.remove(0);
						ImageView playImageView = new GetListeneredImageView(activity);
						holder.thumbLayout.addView(playImageView);
						playImageView.setLayoutParams(imageParams);
						playImageView.setOnClickListener(imageView.getOnClickListener());
						playImageView.setImageResource(R.drawable.video_play);
					}

				}

				holder.thumbLayout.setVisibility(View.VISIBLE);
			} else {
				holder.thumbLayout.setVisibility(View.GONE);
			}
		}

		// 返信先のツイート表示処理
		if (this.isIncludeStatus && !isIncludeStatus && item.getReplyId() != -1 && mdata.getTempList() != null
				&& mdata.getTempList().isLoaded()) {
			TwitterStatus status = searchIncludeView(item.getReplyId());
			if (status != null) {
				addIncludeView(status, (LinearLayout) view);
			} else {
				loadIncludeStatus(item.getReplyId(), item.getText().toString(), holder.text, view);
			}
		}

		// 自分のアカウントならば緑点灯
		boolean isMine = item.getUserId() == twitterArray.getDefaultUserId();
		view.setBackgroundColor(Color.TRANSPARENT);
		if (isMine)// 自分の発言
		{
			if (isWhite) {
				holder.screenName.setTextColor(Color.parseColor("#008800"));// 緑
			} else {
				holder.screenName.setTextColor(Color.GREEN);
			}

			if (isHighLight) {
				view.setBackgroundColor(MINE);
			}
		} else if (item.getRetweet()) {// 自分の発言がリツイートされた場合
			holder.screenName.setTextColor(Color.RED);

			if (isHighLight) {
				view.setBackgroundColor(RETWEET);
			}
		} else if (item.getIsReplyed()) {// 自分へのリプライ
			holder.screenName.setTextColor(Color.parseColor("#1E90FF"));
			if (isHighLight) {
				view.setBackgroundColor(MYREPLAY);
			}
		} else if (isUserMentionColor && item.getReplyScreenName() != null) {
			holder.screenName.setTextColor(Color.parseColor("#00BFFF"));
			if (isHighLight) {
				view.setBackgroundColor(REPLAY);
			}
		} else if (isUserMentionColor && item.getuserMentionEntity() != null && item.getuserMentionEntity().length > 0) {
			holder.screenName.setTextColor(Color.parseColor("#00BFFF"));
			if (isHighLight) {
				view.setBackgroundColor(REPLAY);
			}
		} else {
			holder.screenName.setTextColor(Color.parseColor("#FFA500"));
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		// The narrow line2 strip shows a color stored for this user, or stays clear.
		if (UserColorCache.isUserColor(item.getUserId())) {
			holder.line2.setBackgroundColor(UserColorCache.getColor(item.getUserId()));
		} else {
			holder.line2.setBackgroundColor(Color.TRANSPARENT);
		}

		// チェックボックスがチェックされている場合色をつける
		if (item.getIsChecked()) {
			view.setBackgroundColor(Color.parseColor("#601E90FF"));
		} else if (item.getStatusId() == -1) {
			view.setBackgroundColor(Color.parseColor("#80FF0000"));
		}

		return view;
	}

	/**
	 * Holds the child views found once per inflated row; getView stores it as the view's tag and
	 * reads it back on reuse.
	 */
	public static class ViewHolder {
		private TextView screenName;
		private TextView text;
		private ImageView imageView;
		private TextView fav;

		private TextView rtScreenName;
		private ImageView rtImage;

		private TextView via;
		private View line2;

		private ImageView protect;

		private FrameLayout thumbLayout;
	}

	/**
	 * メモリ上からインラインツイートを検索します。<br/>
	 * すでに一度取得されている場合はメモリに保存されているため、そちらを優先して参照します。<br/>
	 * メモリ上に保存されていない場合、現在表示中のTwitterArray上から探します。<br/>
	 * それでも見つからない場合は、null(no hit)を返します。
	 * 
	 * @param replyId
	 *            参照するツイートのステータスID
	 * @return 見つけたツイート
	 */
	public TwitterStatus searchIncludeView(long replyId) {

		// Checks the temp list first, then the current page's list, locking each list while it is
		// iterated. A hit is passed to addWithDatabase before being returned. An exception in
		// either search is printed and the search moves on, ending in null, which tells the
		// callers to fetch over the network.
		DatabaseWithTwitterArrayList includeCache = mdata.getTempList();

		// 読み込み済みのスレッドから最初の一行を表示
		try {
			if (includeCache != null) {
				synchronized (includeCache) {
					for (TwitterStatus stat : includeCache) {
						if (replyId == stat.getStatusId()) {
							// データベースに保存
							includeCache.addWithDatabase(stat);
							return stat;

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 現在表示中のユーザータイムラインから前後のスレッドを表示
		try {
			// An exception here, including one from a null page, is caught below, and the method
			// then returns null.
			synchronized (userPage.pageData.getList()) {
				for (TwitterStatus stat : userPage.pageData.getList()) {
					if (replyId == stat.getStatusId()) {
						// データベースに保存
						if (includeCache != null)
							includeCache.addWithDatabase(stat);
						return stat;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	// インラインツイートが読み込まれた際、ビューオブジェクトを生成・追加します。TwitterRowViewMakerから呼ばれます
	private void addIncludeView(TwitterStatus stat, LinearLayout view) {
		// A fresh view is built through getView with a null convertView and isIncludeStatus true,
		// so it cannot nest further. It is indented by iconsize and appended after the core
		// children, so the next bind of the parent row removes it again.
		View v = this.getView(null, stat, true);
		v.setId(R.id.inline_row);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(iconsize, 0, includePadding, includePadding);
		v.setLayoutParams(p);

		// Gives the inline row its own touch handling for its own status, separate from the parent
		// row.
		RowOnListener listener = new RowOnListener(v, activity, stat, userPage, this);
		v.setOnTouchListener(listener);
		v.setBackgroundResource(R.drawable.include_view_background);

		view.addView(v);
	}

	/*
	 * インラインツイートをWeb経由で取得する処理 => ツール群
	 */

	/**
	 * 特定のステータスIDのツイートを取得するタスク。
	 * 
	 * @see TwitterRowViewMaker#searchIncludeView
	 */
	public class LoadIncludeStatus extends AsyncTask<Void, Void, twitter4j.Status> {
		/**
		 * The row data captured when the fetch was requested; onPostExecute compares them with the
		 * row's state once the fetch ends.
		 */
		private final long statusId;
		private final String text;
		private final TextView textView;
		private final View view;

		public LoadIncludeStatus(long statusId, String text, TextView textView, View view) {
			this.statusId = statusId;
			this.text = text;
			this.textView = textView;
			this.view = view;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The running count goes up on the UI thread before the background work starts, so
			// loadIncludeStatus sees the slot as taken.
			queue.addTaskNum();
		}

		@Override
		protected twitter4j.Status doInBackground(Void... params) {
			// A TwitterException, or a NullPointerException along the page, list or twitter chain,
			// yields null, which onPostExecute treats as no result.
			try {
				return userPage.pageData.listTwitter.twitter.showStatus(statusId);
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(twitter4j.Status result) {

			super.onPostExecute(result);
			// The count goes down before any other check, so every finished task frees its slot
			// even when the fetch failed.
			queue.minusTaskNum();

			if (result != null && text != null) {

				// Rows are recycled, so if the TextView now shows a different tweet's text, the
				// result is dropped rather than attached to the wrong row.
				if (text != null && textView != null && text.equals(textView.getText().toString())) {
					// インラインツイートを追加
					if (view instanceof LinearLayout) {
						// The status is stored at the front of the temp list rather than attached
						// to the row directly. notifyDataSetChanged then rebinds the rows, where
						// searchIncludeView finds it and addIncludeView shows it.
						TwitterStatus stat = new MakeTwitterStatus(activity).GetTwitterStatus(result, activity, twitterArray.getDefaultUserId(),
								true);

						DatabaseWithTwitterArrayList includeCache = mdata.getTempList();
						if (includeCache != null) {
							includeCache.add(0, stat);
							if (userPage != null && userPage.adapter != null) {
								userPage.adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			// Starts one waiting task for each one that finishes, so the running count does not
			// grow past the limit.
			if (queue.size() > 0) {
				LoadIncludeStatus item = queue.pollItem();
				item.execute();
			}
		}
	}

	private void loadIncludeStatus(long statusId, String text, TextView textView, View view) {

		// A new task object is made for each request, since an AsyncTask can only be executed
		// once.
		LoadIncludeStatus cache = new LoadIncludeStatus(statusId, text, textView, view);
		// The task runs at once unless the running count has reached getMaxTask. Otherwise it waits
		// in the shared queue until a finishing task starts it from onPostExecute.
		if (queue.getTaskNum() >= queue.getMaxTask()) {
			queue.offerItem(cache);
		} else {
			cache.execute();
		}

	}
}
