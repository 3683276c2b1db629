/*
 * Builds and runs the action menu dialog for one tweet. show() puts the tweet's row on top, adds
 * its replied-to and linked tweets when the conversation setting asks for them, and fills a
 * two-column list of actions below. setRowItem fills two parallel lists: alist holds what each row
 * shows and plist holds the action code that MyDialogOnClickListener switches on. When several
 * tweets are checked on the page, a fixed multi-tweet menu replaces the custom one and the
 * listener acts on all of them. After an action that does not return early, the listener unchecks
 * the page's selection and dismisses the dialog stored in the shared dialog field.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogOfDownloadTask;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.GetUserList;
import com.ObleVel.biyontterpro.Listener.RowOnListener;
import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.Listener.TweetMenuOntouchListener;
import com.ObleVel.biyontterpro.MakeTwitterStatus;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.SetPost;
import com.ObleVel.biyontterpro.TweetMenuAdapter;
import com.ObleVel.biyontterpro.TwitterAction;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterButtonActions;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterProjectActivity;
import com.ObleVel.biyontterpro.TwitterRowViewMaker;
import com.ObleVel.biyontterpro.TwitterSearchActivity;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.UserAdapter;
import com.ObleVel.biyontterpro.UserListStatus;
import com.ObleVel.biyontterpro.UserStatus;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;
import java.util.Collection;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * The constructor reads font size, language, the conversation setting and the tweet-menu-actions
 * setting once, so later changes to those apply only to a new instance. Theme and include-status
 * are read on every show() call, and resetTweetItem can reload the menu order.
 */
public final class GetTweetItemView {


	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;

	private final boolean isShowComv;
	/**
	 * The menu dialog now open. show() sets it, the click listener dismisses it and sets it back
	 * to null after an action, and isDialogShow reads it.
	 */
	private AlertDialog dialog = null;
	/**
	 * Ordered menu item numbers saved under the key TwitterBiyonMenuItemNum. When it is null or
	 * empty, show() falls back to items 1 to 21 in order.
	 */
	private Integer[] customItem;
	private final LayoutInflater mInflater ;
	private final TwitterRowViewMaker viewMaker;
	private final MyTwitterData mdata;
	private final int fontsize;
	private final boolean isJapanese;
	private ListView mlistview;
	private final boolean isTweetMenuActions;
	private final boolean readAfter;
	/**
	 * Starts at -1 and is compared with the stored mode before the single-tweet menu is tinted.
	 */
	private int modeTmp = -1;

	/**
	 * Default-preferences key for the line mode, which setColor writes and getModeNum reads.
	 */
	public static final String LINEMODE = "ABS104aTwitterLineColor";

	/**
	 * Line mode values. setColor labels BLUE as Main, RED as All and GREEN as Select, and draws
	 * any other value as BLUE.
	 */
	public static final int BLUE = 1;
	public static final int RED = 2;
	public static final int GREEN = 3;

	public GetTweetItemView(Activity activity,
			PageView<TwitterStatus, TwitterAdapter> userPage, boolean readAfter) {
		this.activity = activity;
		this.fontsize = MySettings.isFontSize(activity);
		this.userPage = userPage;
		this.isShowComv = MySettings.isTweetMenuShowConversation(activity);
		this.mdata = TwitterHolder.getInstance(activity);
		// When no saved list comes back, customItem stays null, which show() treats the same as an
		// empty list.
		final ArrayList<Integer> list = new FileReadWrite(activity)
				.readAllSerializeData("TwitterBiyonMenuItemNum");
		if(list != null)
			customItem = list.toArray(new Integer[list.size()]);
		else
			customItem = null;
		this.isJapanese = MySettings.isJapanese(activity);
		this.isTweetMenuActions = MySettings.isTweetMenuActions(activity);
		this.readAfter = readAfter;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same row maker draws the main tweet and every related tweet, using the page's
		// account holder and page.
		viewMaker = new TwitterRowViewMaker(activity, mdata.twitterArray, userPage);
	}


	/**
	 * Builds the dialog view from the top down. Index 0 gets the tweet's own row, setAddView
	 * inserts related tweets at index 1, and the action rows go into listView_dialog. Each call
	 * creates a new dialog and stores it in the dialog field, replacing any earlier reference. The
	 * menu contents depend on whether only this tweet is in play, as decided by isSingleTweetMenu.
	 */
	public void show(final TwitterStatus item) {
		// Collects the users behind the Add User rows. setRowItem appends to it, and the listener
		// indexes it counting back from its end.
		ArrayList<TargetUser> userList = new ArrayList<TargetUser>();
		// Layout inflater
		View view = mInflater.inflate(R.layout.dialog,null);

		//レイアウトの変更

		if (MySettings.isTheme_white(activity))
			view.setBackgroundResource(R.drawable.toast_background_white);

		// Read on each call, unlike the settings cached by the constructor.
		final boolean isIncludeStatus = MySettings.isIncludeStatus(activity);

		// The third argument is false only when both the conversation setting and the
		// include-status setting are on.
		final View rowView = viewMaker.getView(null, item, !(isShowComv & isIncludeStatus));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		// With tweet menu actions on, the row is wrapped in a clickable, long-clickable frame
		// whose RowOnListener handles touches on the shown tweet. Otherwise the bare row is added.
		if(isTweetMenuActions){
			final FrameLayout mLayout = new FrameLayout(activity);
			mLayout.setLongClickable(true);
			mLayout.setClickable(true);
			mLayout.setHapticFeedbackEnabled(true);
			mLayout.setBackgroundResource(R.drawable.icon_data);
			RowOnListener mlistener = new RowOnListener(mLayout, activity,
					item, userPage, viewMaker);
			mLayout.setOnTouchListener(mlistener);
			mLayout.addView(rowView);
			mLayout.setLayoutParams(layoutParams);
			((LinearLayout) view).addView(mLayout, 0);
		}else{
	 		rowView.setLayoutParams(layoutParams);
			((LinearLayout) view).addView(rowView,0);
		}

		//スレッドをツイートに追加
		if(!isIncludeStatus & isShowComv){
			// Related tweets are added here only when the conversation setting is on and
			// include-status is off. A reply id of -1 means the tweet replies to nothing.
			if(item.getReplyId() != -1)
				setAddView(view, item.getReplyId());

			if(item.getURLEntities() != null){
				for(URLEntity entity : item.getURLEntities()){
					// Only expanded links that parse as a tweet address yield an id. Each id adds
					// one more row, so a tweet linking two tweets gets two extra rows, plus one
					// for its reply parent.
					Long id = RegexUtil.statusUrlExtractMatchString(entity.getExpandedURL());
					if(id != null)
						setAddView(view, id);
				}
			}
		}

		// Looked up after the rows are inserted; the dialog layout must contain both this list and
		// the separator view.
		mlistview = (ListView) view.findViewById(R.id.listView_dialog);
		final View line = (View) view.findViewById(R.id.Dialog_textView_sepalate);

		// These two lists must stay the same length and in step: row i shows alist[i] and runs
		// action code plist[i].
		ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();
		ArrayList<Integer> plist = new ArrayList<Integer>();

		MenuText menu;
		if (isJapanese)
			menu = new MenuText_ja();
		else
			menu = new MenuText();

		if (isSingleTweetMenu(item)) {
			// The value here is always BLUE or GREEN, because getModeNum rewrites anything else,
			// including RED, to BLUE.
			final int modeNum = getModeNum();
			if(modeTmp != modeNum)
				setColor(line, mlistview, modeNum, false);
			else
				modeTmp = modeNum;
			// The saved order is followed exactly, so a number listed twice produces its rows
			// twice.
			if (customItem != null && customItem.length > 0) {
				for (Integer i : customItem)
					setRowItem(item, i, alist, plist, menu, userList);
			}
			else {
				// The default order runs item numbers 1 to 21. Number 8 has no case in setRowItem,
				// so it adds nothing.
				for (int i = 1; i < 22; i++) {
					setRowItem(item, i, alist, plist, menu, userList);
				}
			}

		}else{
			// Multi-tweet menu: fixed rows whose plist codes 0 to 7 equal their positions, and the
			// listener switches on the position itself. The last row, Deselect, has no action of
			// its own, so tapping it only shows a toast and clears the selection.
			setColor(line, mlistview, 1, false);
			alist.add(new DialogStatus(R.drawable.favorite, menu.Favorite, 1));
			plist.add(0);
			alist.add(new DialogStatus(R.drawable.retweet, menu.Retweet, 2));
			plist.add(1);
			alist.add(new DialogStatus(R.drawable.reply, menu.Reply, 4));
			plist.add(2);
			alist.add(new DialogStatus(R.drawable.url, menu.URLQuote, 6));
			plist.add(3);
			alist.add(new DialogStatus(R.drawable.saves, menu.RecordedTweets, 11));
			plist.add(4);
			alist.add(new DialogStatus(R.drawable.list, menu.color, 9));
			plist.add(5);
			alist.add(new DialogStatus(R.drawable.list, menu.matome, 9));
			plist.add(6);
			alist.add(new DialogStatus(R.drawable.kai, menu.Deselect, 8));
			plist.add(7);
		}
		// The listener gets the same plist and userList objects the rows were built from, so its
		// index arithmetic matches what is on screen.
		MyDialogOnClickListener listener = new MyDialogOnClickListener(mdata.twitterArray, item, plist, userList); // リスト項目識別付

		final TweetMenuAdapter aa = new TweetMenuAdapter(activity,
					R.layout.dialog_row, alist, listener, fontsize, true, true);

		mlistview.setAdapter(aa);
		mlistview.setScrollingCacheEnabled(false);
		mlistview.setFocusable(false);

		// The touch listener is given the same click listener that the adapter's rows use.
		mlistview.setOnTouchListener(new TweetMenuOntouchListener(listener));

		dialog = new MyAlertDialog(activity);
		dialog.setView(view);
		dialog.show();

	}

	/**
	 * False before the first show() and after the listener has cleared the field following an
	 * action.
	 */
	public boolean isDialogShow(){
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Reloads the saved menu order so the next show() uses it, with the same null handling as the
	 * constructor.
	 */
	public void resetTweetItem(){
		final ArrayList<Integer> list = new FileReadWrite(activity)
				.readAllSerializeData("TwitterBiyonMenuItemNum");
		if(list != null)
			customItem = list.toArray(new Integer[list.size()]);
		else
			customItem = null;
	}

	/**
	 * Looks for the tweet on the current page first and, if found, adds a clone at once. Otherwise
	 * ShowTweetStatus fetches it and the callback adds the row later, possibly after the dialog is
	 * already on screen.
	 */
	private void setAddView(View view, long id) {

		for(TwitterStatus status : userPage.pageData.getList()){
			if(status.getStatusId() == id){
				setView(view, status.clone());
				// A tweet found locally needs no fetch, and the first match wins.
				return;
			}
		}
		new ShowTweetStatus(activity, id, userPage.pageData.listTwitter, new ShowTweetStatus.StatusGetCallBack(){

			@Override
			public void getTweet(Status status) {
				// The row is dropped when the fetch gives no status or the page has no account
				// data to convert it with.
				if(status == null || userPage == null || userPage.pageData.listTwitter == null)
					return;
				// Converts the fetched status in the context of the page's account user id.
				TwitterStatus item = new MakeTwitterStatus(activity).GetTwitterStatus(
						status, activity, userPage.pageData.listTwitter.userId, true);
				setView(view, item);
			}

		}, false).execute();
	}

	/**
	 * Inserts at index 1, just under the main tweet row, so with several related tweets the one
	 * added last sits on top. The body text is capped at 8 lines.
	 */
	private void setView(View view, TwitterStatus item){
		View mView = viewMaker.getView(null, item);
		((TextView)mView.findViewById(R.id.bottomtext)).setMaxLines(8);
		LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// Same wrapping choice as the main row in show(), with its own RowOnListener for this
		// related tweet.
		if(isTweetMenuActions){
			final FrameLayout mLayout = new FrameLayout(activity);
			mLayout.setBackgroundResource(R.drawable.icon_data);

			RowOnListener mlistener = new RowOnListener(mLayout, activity,
					item, userPage, viewMaker);
			mLayout.setOnTouchListener(mlistener);
			mLayout.addView(mView);
			mLayout.setLayoutParams(pr);
			((LinearLayout) view).addView(mLayout, 1);
		}else{
	 		mView.setLayoutParams(pr);
			((LinearLayout) view).addView(mView,1);
		}
	}

	@SuppressWarnings("deprecation")
	private void setColor(View line, ListView mlistview, int num, boolean iswrite){
		try{
    		String text = new String();
	    	switch (num) {
			case 2:
				line.setBackgroundResource(R.color.rowd_red);
				mlistview.setBackgroundResource(R.color.row_red);
				if(iswrite)
					Toast.makeText(activity,"AllAccounts≡(　ε:)",Toast.LENGTH_SHORT).show();
				text = "All";
				break;
			case 3:
				line.setBackgroundResource(R.color.rowd_green);
				mlistview.setBackgroundResource(R.color.row_green);
				if(iswrite)
					Toast.makeText(activity,"SelectAccounts≡(　ε:)",Toast.LENGTH_SHORT).show();
				text = "Select";
				break;
			default:
				line.setBackgroundResource(R.color.rowd_blue);
				mlistview.setBackgroundResource(R.color.row_blue);
				if(iswrite)
					Toast.makeText(activity,"MainAccount≡(　ε:)",Toast.LENGTH_SHORT).show();
				text = "Main";
				break;
			}
	    	// show() always passes false, so opening the menu never changes the saved mode.
	    	if(iswrite){
	    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		    	Editor editor = sp.edit();
		    	editor.putInt(LINEMODE, num);
				editor.apply();
	    	}
	    	if(activity instanceof TwitterProjectActivity){
	    		TextView modeText = (TextView) activity.findViewById(R.id.Main_textView_mode);
				modeText.setText(text);
		    }
    	}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the saved mode when it is BLUE or GREEN; a missing key reads as BLUE. Any other
	 * value, for example a saved RED (2), is overwritten with BLUE and BLUE (1) is returned.
	 */
	private int getModeNum(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		int modenum = sp.getInt(LINEMODE, GetTweetItemView.BLUE);
		if(modenum == GetTweetItemView.BLUE | modenum == GetTweetItemView.GREEN )
    		return modenum;
    	else{
    		Editor editor = sp.edit();
    		editor.putInt(LINEMODE, GetTweetItemView.BLUE);
			editor.apply();
    		return GetTweetItemView.BLUE;
    	}
	}

	/**
	 * Maps one menu item number to zero or more rows, appending the label to alist and its action
	 * code to plist in the same step. Some items add nothing for certain tweets: retweet and copy
	 * for protected tweets, save when readAfter is set, and conversation when there is no reply.
	 * Items that list entities (users, hashtags, URLs, media) add one row per entity with a shared
	 * code, and the listener later works out which entity was tapped from the row's position.
	 */
	private void setRowItem(TwitterStatus item, int num, ArrayList<DialogStatus> alist,
			ArrayList<Integer> plist, MenuText menu, ArrayList<TargetUser> userList){
		switch (num) {
			case 1:
				// Favorite
				alist.add(new DialogStatus(R.drawable.favorite, menu.Favorite, 1));
				plist.add(0);
				break;

			case 2:
				// ReTweet
				if (!item.getIsProtected()) {
					alist.add(new DialogStatus(R.drawable.retweet, menu.Retweet, 2));
					plist.add(2);
				}
				break;

			case 3:
				// Shown only for retweets and runs code 14, the retweeted-by list.
				if (item.getRetweet()){
					alist.add(new DialogStatus(R.drawable.retweet, menu.RetweetedByUser, 2));
					plist.add(14);
				}
				break;

			case 4:
				// Reply
				alist.add(new DialogStatus(R.drawable.reply, menu.Reply, 4));
				plist.add(3);
				break;

			case 5:
				// InReply
				alist.add(new DialogStatus(R.drawable.inreply, menu.Quote, 4));
				plist.add(4);
				break;

			case 6:
				// URLQuote
				alist.add(new DialogStatus(R.drawable.url, menu.URLQuote, 6));
				plist.add(18);
				break;

			case 7:
				// Copy
				if (!item.getIsProtected()) {
					alist.add(new DialogStatus(R.drawable.copy, menu.Copy, 4));
					plist.add(5);
				}
				break;

			case 9:
				//TofuBuster
				alist.add(new DialogStatus(R.drawable.kai, menu.TofuBuster, 9));
				plist.add(13);
				break;

			case 10:
				// ReadAfter
				if (!readAfter) {
					alist.add(new DialogStatus(R.drawable.saves, menu.SaveTweet, 11));
					plist.add(16);
				}
				break;

			case 11:
				// AddUserPage
				alist.add(new DialogStatus(R.drawable.user, "@" + item.getScreenName(), 5));
				plist.add(6);
				// userList entries are appended in the same order as the code-6 rows, which the
				// listener's count-from-the-end lookup relies on.
				userList.add(new TargetUser(item.getScreenName(), item.getUserId()));
				if (item.getRetweetToScreenName() != null) {
					TargetUser tu = new TargetUser(item.getRetweetToScreenName(),item.getRetweetUserId());
					// indexOf compares with TargetUser's equals, so a user already listed, such as
					// a mention of the author, gets no second row.
					if(userList.indexOf(tu) == -1){
						alist.add(new DialogStatus(R.drawable.user, "@" + item.getRetweetToScreenName(), 5));
						plist.add(6);
						userList.add(tu);
					}
				}
				if(item.getuserMentionEntity() != null &&
						item.getuserMentionEntity().length > 0){
					for(UserMentionEntity um : item.getuserMentionEntity()){
						TargetUser tu = new TargetUser(um.getScreenName(), um.getId());
						if(userList.indexOf(tu) == -1){
							alist.add(new DialogStatus(R.drawable.user, "@" + um.getScreenName(), 5));
							plist.add(6);
							userList.add(tu);
						}
					}
				}

				break;

			case 12:
				//Message
				alist.add(new DialogStatus(R.drawable.email, menu.DirectMessage, 7));
				plist.add(17);
				break;

			case 13:
				// Share
				alist.add(new DialogStatus(R.drawable.url2, menu.Share, 7));
				plist.add(12);
				break;

			case 14:
				// Conversation
				if (item.getReplyId() != -1 && item.getReplyScreenName() != null) {
					alist.add(new DialogStatus(R.drawable.comv, menu.Conversation, 7));
					plist.add(7);
				}
				break;

			case 15:
				// Hashtag
				if (item.getHashtagEntity() != null && item.getHashtagEntity().length > 0){
					// Each hashtag gets a code-8 row; the listener finds the tag by the row's
					// offset from the first code-8 row.
					for (HashtagEntity tag : item.getHashtagEntity()){
						alist.add(new DialogStatus(R.drawable.url2, String
								.format("#%s", tag.getText()), 10));
						plist.add(8);
					}
				}
				break;

			case 16:
				// Delete
				try {
					// Shown for the default account's own tweets, or for retweets whose screen
					// name is the default screen name. An exception, such as a null retweet
					// screen name, just leaves the row out.
					if (item.getUserId() == mdata.twitterArray
							.getDefaultUserId()
							|| (item.getRetweet() && item.getRetweetToScreenName()
									.equals(mdata.twitterArray.getDefaultScreenName()))) {
						alist.add(new DialogStatus(R.drawable.delete, menu.Delete, 8));
						plist.add(9);
					}
					break;
				} catch (Exception e) {

				}
				break;

			case 17:
				// URL
				if (item.getURLEntities() != null) {
					URLEntity[] urlentity = item.getURLEntities();
					// URL rows come before media rows; each group shares one code and is decoded
					// by counting back from its last row.
					for (URLEntity urlent : urlentity) {
						alist.add(new DialogStatus(R.drawable.url, urlent.getDisplayURL()
								.toString(), 6));
						plist.add(10);
					}
				}
				if (item.getMediaEntity() != null) {
					MediaEntity[] mediaEntity = item.getMediaEntity();
					for (MediaEntity mediaent : mediaEntity) {
						alist.add(new DialogStatus(R.drawable.media, mediaent
								.getDisplayURL().toString(), 6));
						plist.add(11);
					}
				}
				break;

			case 18:
				// ColorLavel
				alist.add(new DialogStatus(R.drawable.label, menu.color, 3));
				plist.add(19);
				break;

			case 19:
				// SetMute
				alist.add(new DialogStatus(R.drawable.bomb, menu.Mute, 3));
				plist.add(20);
				break;

			case 20:
				// Favstar
				alist.add(new DialogStatus(R.drawable.favstar, menu.favstar, 3));
				plist.add(21);
				break;

			case 21:
				// TwitMemo
				alist.add(new DialogStatus(R.drawable.list, menu.matome, 3));
				plist.add(22);
				break;
			default:
				break;
		}
	}



	/** Whether the menu for the status is the single-tweet one: nothing checked, or only the status itself. */
	private boolean isSingleTweetMenu(TwitterStatus status) {
		// For example, a map holding only some other tweet has size 1 but lacks this status,
		// giving false, while an empty map gives true.
		return userPage.checkedmap.size() <= 1
				&& !(userPage.checkedmap.size() == 1 && (!userPage.checkedmap.containsValue(status)));
	}

	/**
	 * One listener serves every row of one menu. The clicked view's id minus one is taken as the
	 * row's index within its column.
	 */
	public class MyDialogOnClickListener implements View.OnClickListener, View.OnLongClickListener{
		private TwitterArray twitter; // アカウントホルダー
		private TwitterStatus twitterstatus; // データの行
		/**
		 * Set from outside through setRightTouch; when true, the click is counted in the right
		 * column.
		 */
		private boolean rightTouch = false; // 右タッチの判定
		private ArrayList<Integer> plist;
		private ArrayList<TargetUser> userList;
		/**
		 * True only while onLongClick runs onClick. Many actions then favorite the tweets first
		 * and still run their normal action.
		 */
		private boolean isLongClick;

			public MyDialogOnClickListener(TwitterArray twitter,
				TwitterStatus twitterstatus, ArrayList<Integer> plist,
				ArrayList<TargetUser> userList) {
			this.twitterstatus = twitterstatus;
			this.twitter = twitter;
			this.plist = plist;
			this.userList = userList;
		}

		public synchronized void setRightTouch(boolean rightTouch) {
			this.rightTouch = rightTouch;
		}

		@Override
		public void onClick(View v) {
			// For example, with 7 rows the right column starts at index (7+1)/2 = 4, so view id 2
			// touched on the right gives 1 + 4 = 5.
			int which = (v.getId()-1);
			if(plist != null){
				if (rightTouch) // 右側の列なら後半の項目
					which+= (plist.size() +1)/2;
				// Indexes outside plist are ignored, and this return leaves the dialog open and
				// the selection unchanged.
				if(which >= plist.size() | which < 0)
					return;
				// Builds the tweets to act on: the menu's tweet first unless it is already
				// checked, then every checked tweet, so it appears once. For example, two other
				// checked tweets give three entries.
				ArrayList<TwitterStatus> arrayList = new ArrayList<TwitterStatus>();
				if (userPage.checkedmap.size() > 0) {
					if (!userPage.checkedmap.containsValue(twitterstatus)) {
						arrayList.add(twitterstatus);
					}
				} else if (userPage.checkedmap.size() == 0) {
					arrayList.add(twitterstatus);
				}

				// マップ
				Collection<TwitterStatus> tslist = userPage.checkedmap.values();
				if (tslist != null) {
					for (TwitterStatus ts : tslist) {
						arrayList.add(ts);
					}
				}

				// 選択処理
				if (isSingleTweetMenu(twitterstatus)) {
					// Single-tweet menu: the row's plist code picks the action, not its position.
					int lp = plist.get(which);
					switch (lp) {
							case 0:// favorite
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										twitterstatus);
							break;

						case 1: {
							// Favoritedby

							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);

							// Builds a user list dialog for the tweet's favoriters, loaded by
							// GetUserList with mode 3. Taps in it go to UserOnItemClickListener.
							final ListView listView = new ListView(activity);
							final ArrayList<UserStatus> list = new ArrayList<UserStatus>();
							final UserAdapter adapter = new UserAdapter(activity,
									R.layout.twitter_user_row, list, true);
							final UserListStatus uls = new UserListStatus();
							listView.setAdapter(adapter);
							listView.setScrollingCacheEnabled(false);
							listView.setOnItemClickListener(new UserOnItemClickListener(adapter,
									twitterstatus.getStatusId(), uls));
							new GetUserList(activity, adapter, twitterstatus.getStatusId(), uls)
									.execute(3);
							// This local dialog hides the field only inside this block, so the
							// dismissal at the end still closes the menu and not this list.
							MyAlertDialog dialog = new MyAlertDialog(activity);
							dialog.setIcon(R.drawable.favorite);
							dialog.setTitle("Favorited By" + twitterstatus.getScreenName());
							dialog.setView(listView);
							dialog.show();

							break;
						}

						case 2:
							// reTweet
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity).retweet(
									userPage.pageData.listTwitter.twitter, twitter, userPage,
									twitterstatus);
							break;

						case 3:
							// reply
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity).reply(twitterstatus, arrayList,
									userPage);
							break;

						case 4:
							// Quote
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity).inReply(twitterstatus, userPage,
									arrayList);
							break;

						case 5:
							// copy
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity).Copy(userPage, twitterstatus,
									mdata.twitterArray, arrayList);
							break;

						case 6:
							// Add User
							// ユーザーを複数配列にして追加

							if (userList != null) {
								// Counts forward over the run of code-6 rows to find how many rows
								// follow this one. For example, user rows at indexes 4 to 6 with
								// three users: a tap on 5 ends the count at 7, giving position 3 -
								// (7 - 5) = 1.
								int usercount = which;
								while (usercount < plist.size() && plist.get(usercount) == 6)
									usercount++;
								final int position = userList.size() - (usercount - which);
								if (position >= 0 && position < userList.size()) {
									UserIntentHolder.intentUserActivity(activity,
											userList.get(position),
											userPage.pageData.listTwitter);
								}
							}
							break;

						case 7:
							// 会話する
							mdata.arraylist = arrayList;
							// The selected tweets are stored in the shared holder's arraylist
							// before the conversation opens.
							new TwitterButtonActions(activity).Conversation(twitterstatus,
									userPage);
							break;

						case 8:
							// Hashtag
							HashtagEntity[] hash = twitterstatus.getHashtagEntity();
							if (hash != null) {
								try {
									// The tag index is the row's offset from the first code-8 row.
									// For example, hashtag rows at 6 and 7: a tap on 7 reads
									// hash[1]. A bad index shows the error toast.
									final String tag = "#"
											+ hash[which - plist.indexOf(8)].getText();
									// A long click asks what to do with the tag: the positive
									// choice tweets with it, the negative one adds it as a mute
									// word.
									if (isLongClick)
										new MySetDialog(activity).ShowMyDialog(tag,
												activity.getString(R.string.hashtagActionMessage),
												activity.getString(R.string.hashtagActionMessage_yes),
												activity.getString(R.string.hashtagActionMessage_no),
												R.drawable.media,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														new TwitterButtonActions(activity)
																.tagTweet(userPage, twitterstatus, tag);
													}
												}, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														mdata.getTwitterOption().setMuteWord(
																activity, tag, 1);
													}
												});
									else {
										final Intent hintent = new Intent(activity,
												TwitterSearchActivity.class);
										hintent.putExtra("STRING", tag);
										// A plain tap searches for the tag in
										// TwitterSearchActivity, started with request code 9.
										activity.startActivityForResult(hintent, 9);
									}
								} catch (IndexOutOfBoundsException e) {
									Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT)
											.show();
								}
							}
							break;

						case 9:
							// ツイートの削除
							try {
								new TwitterAction(activity, userPage).AsyncDelete(
										twitter.getDefaultTwitter(), twitterstatus);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
							break;

						case 10:
							// URL Join
							try {
								URLEntity[] URLentity = twitterstatus
										.getURLEntities();
								// Same count-from-the-end lookup as the user rows. For example, 2
								// URL entities on rows 3 and 4: a tap on 3 counts to 5, giving
								// position 2 - (5 - 3) = 0.
								int urlcount = which;
								while (urlcount < plist.size()
										&& plist.get(urlcount) == 10)
									urlcount++;
								final int position = URLentity.length - (urlcount - which);
								final String urlString = URLentity[position].getExpandedURL()
										.toString();

								final String imageString = (RegexUtil.imageUrlExtractMatchString(
										urlString, false));
								final Long statusId = RegexUtil.statusUrlExtractMatchString(urlString);

								// Image links open the download dialog and return at once,
								// skipping the selection reset and dismissal below. Tweet links
								// load that tweet, and anything else opens in a viewing app.
								if ((imageString != null)) {

									new DialogOfDownloadTask(activity, imageString, urlString)
											.showDialog();
									return;

								} else if (statusId != null) {
									new LoadTweetStatus(activity, statusId, userPage.pageData.listTwitter).execute();
								} else {
									Uri uri = Uri.parse(urlString);
									activity.startActivity(new Intent(
											android.content.Intent.ACTION_VIEW, uri));
								}
							} catch (Exception e) {
								Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
							break;

						case 11:
							// Media
							try {
								MediaEntity[] mediaentity = twitterstatus
										.getMediaEntity();
								int urlcount = which;
								while (urlcount < plist.size()
										&& plist.get(urlcount) == 11)
									urlcount++;
								// The media position is found the same way as for URLs. This
								// branch always returns before the reset below, except when an
								// exception is caught.
								final int position = mediaentity.length - (urlcount - which);
								new DialogOfDownloadTask(activity, mediaentity)
										.showDialog(position);
								return;
							} catch (Exception e) {
								Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
							break;

						case 12:
							// Share
							new TwitterButtonActions(activity).Share(twitterstatus);
							break;

						case 13:
							// TofuBuster
							new TwitterButtonActions(activity).TofuBuster(twitterstatus);

							break;

						case 14: {
							// RetweetedBy
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);

							final ListView listView = new ListView(activity);
							final ArrayList<UserStatus> list = new ArrayList<UserStatus>();
							final UserAdapter adapter = new UserAdapter(activity,
									R.layout.twitter_user_row, list, true);
							final UserListStatus uls = new UserListStatus();
							listView.setAdapter(adapter);
							listView.setScrollingCacheEnabled(false);
							listView.setOnItemClickListener(new UserOnItemClickListener(adapter,
									twitterstatus.getStatusId(), uls));
							// Same as the favorited-by list but loaded with mode 2, for the users
							// who retweeted the tweet.
							new GetUserList(activity, adapter, twitterstatus.getStatusId(), uls)
									.execute(2);
							final MyAlertDialog dialog = new MyAlertDialog(activity);
							dialog.setIcon(R.drawable.retweet);
							dialog.setTitle("Retweeted By" + twitterstatus.getScreenName());
							dialog.setView(listView);
							dialog.show();

							break;
						}

						case 16:
							// Read After
							new TwitterButtonActions(activity).ReadAfter(arrayList);
							break;

						case 17:
							// DirectMessage
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							SetPost.setDM(activity, twitterstatus.getScreenName(),
									userPage.pageData.listTwitter.userId);
						break;

						case 18:
							// URLQuote
							mdata.arraylist = arrayList;
							new TwitterButtonActions(activity).URLReply(arrayList, twitterstatus,
									userPage);
							break;

						case 19:
							// ColorLavel
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity).ColorLavel(arrayList, userPage);

							break;

						case 20:
							// SetMute
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							new TwitterButtonActions(activity)
									.setMute(twitterstatus, userPage);
						break;

						case 21:
							// Favstar
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							// Opens the tweet's page on that site through a view intent built from
							// the status id.
							activity.startActivity(
									new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
											"http://favstar.fm/t/" + twitterstatus.getStatusId())));
							break;

						case 22: {
							// TwitMemo
							if (isLongClick)
								new TwitterButtonActions(activity).favorite(
										userPage.pageData.listTwitter.twitter, twitter, userPage,
										arrayList);
							// Only the menu's own tweet is shown here, whereas the multi-tweet
							// menu passes every selected tweet.
							final ArrayList<TwitterStatus> statuses = new ArrayList<TwitterStatus>();
							statuses.add(twitterstatus);
							new ShowTweetsDialog(activity, userPage.pageData.listTwitter)
									.ShowDialog(statuses);
							break;
						}
					}
			} else {
				// Multi-tweet menu: the position itself is the action, matching the fixed row
				// order built in show().
				switch (which) {
					case 0:
						// A long click on the first row skips the favorite and only runs the reset
						// below.
						if (!isLongClick)
							new TwitterButtonActions(activity).favorite(
									userPage.pageData.listTwitter.twitter, twitter, userPage,
									arrayList);
					break;
					case 1:
						// reTweet
						new TwitterButtonActions(activity).retweet(
								userPage.pageData.listTwitter.twitter, twitter, userPage,
								arrayList);
					break;
					case 2:
						// reply
						mdata.arraylist = arrayList;
						new TwitterButtonActions(activity).reply(twitterstatus, arrayList,
								userPage);
					break;

					case 3:
						// URLReply
						mdata.arraylist = arrayList;
						new TwitterButtonActions(activity).URLReply(arrayList, twitterstatus,
								userPage);
					break;

					case 4:
						// Read After
						new TwitterButtonActions(activity).ReadAfter(arrayList);
					break;

					case 5:
						// Color Lavel
						new TwitterButtonActions(activity).ColorLavel(arrayList, userPage);
					break;

					case 6:
						// TwitMemo
						new ShowTweetsDialog(activity, userPage.pageData.listTwitter)
								.ShowDialog(arrayList);
						break;

					default:
						// Reached by the Deselect row at index 7. The reset below does the actual
						// clearing.
						Toast.makeText(activity, "解除したよっ！≡(　ε:)", Toast.LENGTH_SHORT)
								.show();
						break;
				}
			}

			// Unchecks each selected tweet, refreshes the page's list and empties the map, so the
			// page shows no selection afterwards.
			if (tslist != null) {
				for (TwitterStatus ts : tslist) {
					ts.setIsChecked(false);
				}
			}
			userPage.adapter.notifyDataSetChanged(); // 全部Reflesh
			userPage.checkedmap.clear(); // 全部からに
			// Also reset in onLongClick's finally, so an exception above cannot leave the flag
			// set.
			isLongClick = false;
			// Refers to the outer field, not the local list dialogs of codes 1 and 14.
			if(dialog != null)
				dialog.dismiss();
			dialog = null;
			}
	}

		/**
		 * Handles taps in the favorited-by and retweeted-by lists. A position at or past the
		 * adapter's count asks GetUserList for more with mode 2. Any other position opens the
		 * tapped user's UserTabActivity with request code 7.
		 */
		private class UserOnItemClickListener implements AdapterView.OnItemClickListener {

			private UserAdapter adapter;
			private long target;
			private UserListStatus uls;

			public UserOnItemClickListener(UserAdapter adapter, long target,
					UserListStatus uls) {
				this.adapter = adapter;
				this.target = target;
				this.uls = uls;
			}

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				if (position >= adapter.getCount()) {
					GetUserList gu = new GetUserList(activity, adapter, target, uls);
					gu.execute(2);
				} else {
					// 押したときの処理
					// ユーザーリストから選択した人のアクティビティを開く
					UserStatus user = adapter.getItem(position);
					final Intent intent = new Intent(activity, UserTabActivity.class);
					intent.putExtra("STATUSNAME", user.getUser().getScreenName());
					intent.putExtra("USERID", user.getUser().getId());
					intent.putExtra("TWITTERUSER", user.getUser()); // parcelableを使ったデータの転送
					// With automatic account change on, the page's column user id is passed too.
					if (MySettings.isAccountTweetAutoChange(activity)) {
						intent.putExtra("ColumnUserId", userPage.pageData.userId);
					}
					activity.startActivityForResult(intent, 7);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			isLongClick = true;
			try {
				onClick(v);
			} catch (Exception e) {

			} finally {
				isLongClick = false;
			}

			return true;
		}

	}

}
