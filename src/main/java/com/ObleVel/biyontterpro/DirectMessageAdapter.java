/*
 * Renders direct messages into list rows for an ArrayAdapter over a shared list, which addList and
 * addListLast grow at the front or back under a lock on that list. getView reuses row views
 * through a ViewHolder and fills in the sender line, the text with its URL and media entities
 * swapped for their url strings, and the recipient and time line. It takes the sender icon from
 * ImageCache, or from DownloadTask on a miss. Rows not addressed to the default account get their
 * own background, and the side line takes the sender's color from UserColorCache.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

import twitter4j.DirectMessage;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;

public final class DirectMessageAdapter extends ArrayAdapter<DirectMessage> {
	private ArrayList<DirectMessage> items;
	private LayoutInflater inflater;
	private Activity activity;
	private final long myUserId;
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * activity here.
	 */
	private int fontsize = MySettings.isFontSize(getContext());
	private int iconsize;

	public DirectMessageAdapter(final Activity activity, int textViewResourceId,
			final ArrayList<DirectMessage> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.items = objects;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyTwitterData mHolder = TwitterHolder.getInstance(getContext());
		myUserId = mHolder.twitterArray.getDefaultUserId();
		// The icon size setting is passed through px2Dip and cast to int; getView uses it as the
		// minimum width and height of each new row icon.
		iconsize = (int) RegexUtil.px2Dip(activity,
				MySettings.isIconSize(activity));
	}

	public static class ViewHolder {
		private TextView text;
		private TextView screenName;
		private ImageView imageView;
		private View Line;
		private TextView via;
	}
	/**
	 * These four id markers start at -1 and are only stored and returned in this class; each
	 * setter returns the value it stored.
	 */
	private long frontId = -1;
	private long endId = -1;
	private long frontIds = -1;
	private long endIds = -1;

	public long getFrontId() {
		return frontId;
	}

	public long setFrontId(long frontId) {
		this.frontId = frontId;
		return this.frontId;
	}

	public long getEndId() {
		return endId;
	}

	public long setEndId(long endId) {
		this.endId = endId;
		return this.endId;
	}

	public long getFrontIds() {
		return frontIds;
	}

	public long setFrontIds(long frontIds) {
		this.frontIds = frontIds;
		return this.frontIds;
	}

	public long getEndIds() {
		return endIds;
	}

	public long setEndIds(long endIds) {
		this.endIds = endIds;
		return this.endIds;
	}

	/**
	 * Synchronized on the same list that getView reads; neither add method notifies the adapter
	 * itself.
	 */
	public void addList(DirectMessage status) {
		synchronized (items) {
			items.add(0, status);
		}
	}

	public void addListLast(DirectMessage status) {
		synchronized (items) {
			items.add(status);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DirectMessage item;
		synchronized (items) {
			item = items.get(position);
		}
		ViewHolder holder;
		// Only a freshly inflated row gets its views looked up and its text sizes set; a recycled
		// row takes its holder back from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.directmessage_row, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.DM_row_bottomtext);
			holder.text.setTextSize(fontsize);
			holder.imageView = (ImageView) view.findViewById(R.id.DM_icon_row);
			holder.imageView.setMinimumHeight((int) iconsize);
			holder.imageView.setMinimumWidth((int) iconsize);
			holder.Line = view.findViewById(R.id.DM_textView_row_Line);
			holder.screenName = (TextView) view.findViewById(R.id.DM_toptext);
			holder.screenName.setTextSize(fontsize);
			holder.via = (TextView) view.findViewById(R.id.DM_textView_via);
			holder.via.setTextSize(fontsize);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (item != null) {
			if (item.getSenderScreenName() != null) {
				holder.screenName.setText(String.format("%s @%s", item
						.getSender().getName(), item.getSenderScreenName()));
			}
			if (item.getText() != null) {
				SpannableStringBuilder sb = new SpannableStringBuilder();
				sb.append(item.getText());
				// Replacing from the highest start offset down keeps the lower offsets valid: with
				// entities at 5-10 and 20-30, 20-30 is swapped first, so 5-10 still covers the
				// same characters. If neither entity array exists, getEntityOption returns null,
				// the loop throws, and the empty catch leaves the text as it was.
				try {
					ArrayList<EntityOption> eoList = getEntityOption(
							item.getURLEntities(), item.getMediaEntities());
					for (EntityOption eo : eoList) {
						sb.replace(eo.start, eo.end, eo.url);
					}
				} catch (Exception e) {
				}
				holder.text.setText(new SpannableString(sb));
			}
			if (item.getRecipientScreenName() != null) {
				holder.via.setText(String.format("To %s @%s (%s)", item
						.getRecipient().getName(),
						item.getRecipientScreenName(),
						ReturnTime.ReturnStrTime(item.getCreatedAt())));
			} else {
				holder.via.setText(String.format("(%s)",
						ReturnTime.ReturnStrTime(item.getCreatedAt())));
			}
			// Messages whose recipient is not the default account get the my_rowback_dm
			// background; color 0 clears it on recycled rows.
			if (item.getRecipient().getId() != myUserId) {
				view.setBackgroundResource(R.drawable.my_rowback_dm);
			} else {
				view.setBackgroundColor(0);
			}
			if (item.getSender() != null) {
				final Bitmap image = ImageCache.getImage(item.getSender()
						.getProfileImageURL().toString());
				if (image == null) {
					// Clearing the icon first stops a recycled row from showing the previous
					// sender's icon while DownloadTask fetches this one.
					holder.imageView.setImageBitmap(null);
					DownloadTask.getImageTask(activity, item.getSender()
							.getProfileImageURL().toString(),
							holder.imageView, holder.screenName,
							item.getSenderScreenName(), true, false, false);
				} else {
					holder.imageView.setImageBitmap(image);
				}
			} else {
				holder.imageView.setImageBitmap(null);
			}
			// UserColor
			if (item.getSender() != null
					&& UserColorCache.isUserColor(item.getSender().getId())) {
				holder.Line.setBackgroundColor(UserColorCache.getColor(item
						.getSender().getId()));
			} else {
				// Reset so that a recycled row does not keep another sender's color.
				holder.Line.setBackgroundColor(0);
			}
		}

		return view;
	}

	/**
	 * Merges the two arrays by start offset, always inserting at index 0, so ascending inputs come
	 * out in descending order. Example: url starts 3 and 15 and media start 8 add 3, then 8 in
	 * front of it, then 15, giving 15, 8, 3. A null array is skipped; when both are null, the
	 * result is null rather than an empty list.
	 */
	private ArrayList<EntityOption> getEntityOption(URLEntity[] url,
			MediaEntity[] media) {
		ArrayList<EntityOption> entitiyList = new ArrayList<EntityOption>();
		if ((url != null) && (media != null)) {
			int urlNum = 0;
			int mediaNum = 0;
			while ((urlNum < url.length) && (mediaNum < media.length)) {
				if (url[urlNum].getStart() > media[mediaNum].getStart()) {
					entitiyList.add(0, new EntityOption(media[mediaNum++]));
				} else {
					entitiyList.add(0, new EntityOption(url[urlNum++]));
				}
			}
			while (urlNum < url.length) {
				entitiyList.add(0, new EntityOption(url[urlNum++]));
			}
			while (mediaNum < media.length) {
				entitiyList.add(0, new EntityOption(media[mediaNum++]));
			}
		} else if (url != null) {
			int urlNum = 0;
			while (urlNum < url.length) {
				entitiyList.add(0, new EntityOption(url[urlNum++]));
			}
		} else if (media != null) {
			int mediaNum = 0;
			while (mediaNum < media.length) {
				entitiyList.add(0, new EntityOption(media[mediaNum++]));
			}
		} else {
			entitiyList = null;
		}
		return entitiyList;
	}
}
