/*
 * Shows one Twitter user list passed in the "USERLISTDATA" intent extra. It fills a header with
 * the list's name, owner, counts, description and owner image, and shows a two-page ViewPager:
 * members on page 0 and subscribers on page 1. Each page is filled a batch at a time by
 * GetListMemberTask, which keeps its cursor in the page's listStatus and uses -2 to mark that
 * nothing more is left. The userList field is shared by every task: ListDataTask replaces it after
 * an edit, and the other tasks read its id. Clicks, long clicks and the options menu open dialogs
 * that start AsyncTasks to edit the list, follow or unfollow it, remove a member or delete the
 * list.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

/**
 * UserのListsを表示するクラスです
 *
 *
 */
public final class ShowUserListActivity extends Activity implements OnItemClickListener, OnItemLongClickListener,
        View.OnClickListener {

	/** プロパティテレコードID */
	private static final String ID = "30";

	/** プロパティテレコードNAME */
	private static final String NAME = "UserList";

	/** 自分のコンテクスト */
	private final Activity activity = this;

	/**
	 * Holds the default account's Twitter client, ids and settings; it is set at the start of
	 * onCreate, before any other member uses it.
	 */
	private MyTwitterData mdata;

	/**
	 * Index matches the ViewPager position: 0 is members and 1 is subscribers. onCreate fills both
	 * entries before the adapter is attached, because the adapter reads them by position.
	 */
	private final ArrayList<PageView<UserStatus, UserAdapter>> pageList = new ArrayList<PageView<UserStatus, UserAdapter>>();

	/** ユーザーリスト */
	private UserList userList = null;

	/** ViewPager */
	private ViewPager mViewPager;

	/** GetMoreタスクの実行状態を保持します。 */
	private boolean isGet = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
		// 内部変数の初期化
		mdata = TwitterHolder.getInstance(activity);

	    // テーマを設定する
		mdata.setTheme(activity, MySettings.isTheme_white(activity));

        // The theme is applied above this call and before setContentView, since Android reads the
        // theme when the views are created.
        super.onCreate(savedInstanceState);

		// ユーザーリストを取得
		userList = (UserList) getIntent().getSerializableExtra("USERLISTDATA");
		if (userList == null) {
			// Without the extra the activity closes at once, with no layout, pages or analytics
			// set up.
			finish();
		}
		else {

			setContentView(R.layout.userlists);

			// Must follow setContentView because setUserList looks up the header views by id.
			setUserList(userList);

			// 初期化
			pageList.add(new PageView<UserStatus, UserAdapter>());
			// Both pages point at the same list and the default account's id and screen name; only
			// the name differs, and getPageTitle shows that name as the tab title.
			pageList.add(new PageView<UserStatus, UserAdapter>());
			pageList.get(0).listStatus.name = "ListMembers";
			pageList.get(1).listStatus.name = "ListSubscriber";
			pageList.get(0).listStatus.userList = userList;
			pageList.get(1).listStatus.userList = userList;
			pageList.get(0).listStatus.userId = mdata.twitterArray.getDefaultUserId();
			pageList.get(1).listStatus.userId = mdata.twitterArray.getDefaultUserId();
			pageList.get(0).listStatus.userScreenName = mdata.twitterArray.getDefaultScreenName();
			pageList.get(1).listStatus.userScreenName = mdata.twitterArray.getDefaultScreenName();
			// Runs after both PageView entries exist, since instantiateItem and onPageSelected
			// call pageList.get(position).
			setMyPager();
			// 解析
			AnalyticsUtils.sendLog(activity, ID, NAME, "UserListPV");
		}
	}

	/**
	 * UserListの情報をセットしていくメソッド
	 *
	 * @param userList
	 */
	private void setUserList(final UserList userList) {

		// Each header field is set in its own try, so a NullPointerException, for example from a
		// list with no owner user, leaves only that field unset. ListDataTask calls this again
		// after an edit to redraw the header.
		final TextView listName = (TextView) findViewById(R.id.lists_name);
		final TextView userName = (TextView) findViewById(R.id.lists_makeUserName);
		final TextView listData = (TextView) findViewById(R.id.lists_listdatas_text);
		final TextView introduction = (TextView) findViewById(R.id.lists_intro_text);
		final ImageView userImage = (ImageView) findViewById(R.id.lists_makeUserImage);
		final Button listEditButton = (Button) findViewById(R.id.lists_edit_button);

		try {
			listName.setText(userList.getName());
		} catch (final NullPointerException e) {
		}
		try {
			userName.setText(String.format("%s @%s", userList.getUser().getName(),
					userList.getUser().getScreenName()));
		} catch (final NullPointerException e) {
		}
		try {

			// The marker depends on whether the user follows the list. For example, 12 members, 3
			// subscribers and following gives "Member：12人,Follow:3人 あなた：Follow○".
			String str = " あなた：Follow×";
			if (userList.isFollowing()) {
				str = " あなた：Follow○";
			}
			listData.setText(String.format("Member：%d人,Follow:%d人", userList.getMemberCount(),
					userList.getSubscriberCount()) + str);
		} catch (final NullPointerException e) {
		}
		try {
			introduction.setText("Description：" + userList.getDescription());
		} catch (final NullPointerException e) {
		}
		try {
			// If the owner's image is not in ImageCache, a placeholder is shown and DownloadTask
			// fetches the image into userImage. Otherwise the cached bitmap is shown directly.
			if (!ImageCache.isImage(userList.getUser().getBiggerProfileImageURL())) {
				userImage.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(activity, userList.getUser().getBiggerProfileImageURL(),
						userImage, userName, userList.getUser().getScreenName(), true, false, false);
			}
			else {
				userImage.setImageBitmap(ImageCache.getImage(userList.getUser().getBiggerProfileImageURL()
						.toString()));
			}
		} catch (final NullPointerException e) {
		}
		try {
			// Both branches show the button and route it to onClick. Only lists owned by someone
			// else get the "Follow" label, and onClick decides between edit and follow.
			if (userList.getUser().getId() == mdata.twitterArray.getDefaultUserId()) {

				listEditButton.setVisibility(View.VISIBLE);
				listEditButton.setOnClickListener(this);
			}
			else {
				listEditButton.setVisibility(View.VISIBLE);
				listEditButton.setText("Follow");
				listEditButton.setOnClickListener(this);
			}
		} catch (final NullPointerException e) {
		}
	}

	/**
	 * ViewPagerを設定するメソッド
	 */
	private void setMyPager() {

		mViewPager = (ViewPager) findViewById(R.id.lists_viewpager);

		final PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.lists_pager_tab_strip);

		// タブの下線を全幅で表示する
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(Color.WHITE);

		// テーマにあった色にしていきます
		final String color = MySettings.isMainLineColor(activity);
		// A null setting keeps the layout's background. Only a value that contains "Red" or
		// "Green" changes it.
		if (color != null) {
			if (color.contains("Red")) {
				pagerTabStrip.setBackgroundResource(R.color.row_red);
			}
			else if (color.contains("Green")) {
				pagerTabStrip.setBackgroundResource(R.color.row_green);
			}
		}

		final PagerAdapter mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				super.onPageSelected(position);
				// リストのセットができていなかったらセットします。
				if ((position == 1) && (pageList.get(position).getItemSize() == 0)) {
					// Subscribers are loaded lazily, the first time page 1 is selected while it
					// has no items. Page 0 is loaded from instantiateItem instead.
					new GetListMemberTask(position, pageList.get(position)).execute();
				}
			}
		});
	}

	/**
	 * ViewPagerの PagerAdapter
	 *
	 *
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(final int position) {
			// Falls back to PagerAdapter's default title when the position has no entry or its
			// status is null.
			try {
				return pageList.get(position).listStatus.name;
			} catch (final IndexOutOfBoundsException e) {
			} catch (final NullPointerException e) {
			}
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			final LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new ListView is built each time the pager instantiates the page. The adapter stays
			// on the PageView, so items already loaded survive when the view is destroyed and
			// rebuilt.
			final PageView<UserStatus, UserAdapter> page = pageList.get(position);

			page.listView = new ListView(activity);
			// The footer is kept on the page so GetListMemberTask can find its progress bar and
			// text. As the last row, it sits at a position equal to the item count, which
			// onItemClick treats as "get more".
			page.footer = mInflater.inflate(R.layout.footer_row, null);
			page.listView.addFooterView(page.footer);
			page.listView.setOnItemClickListener(ShowUserListActivity.this);
			page.listView.setOnItemLongClickListener(ShowUserListActivity.this);
			page.listView.setOnScrollListener(new UserScrollListener(position));

			if (page.adapter == null) {
				page.adapter = new UserAdapter(activity, R.layout.twitter_user_row,
						page.pageData.getList(), false);
			}
			page.listView.setAdapter(page.adapter);

			// Page 0 starts a fetch each time it is instantiated, continuing from its stored
			// cursor, so new users are appended to the existing ones.
			if (position == 0) {
				new GetListMemberTask(position, page).execute();
			}

			container.addView(page.listView);
			return page.listView;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Fixed at two, matching the two entries in pageList.
			return 2;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			// instantiateItem returns the ListView itself as the key object, so the key is
			// compared with the view directly.
			return view.equals(object);
		}
	}

	/**
	 * Handles the header button. Editing is offered only when page 0 is showing and the list's
	 * owner is the default account; in every other case, including the owner on page 1, the follow
	 * dialog is shown.
	 */
	@Override
	public void onClick(final View v) {
		// 自分のListなら編集、それ以外ならFollow/UnFollowを選択させる
		if ((mViewPager.getCurrentItem() == 0)
				&& (userList.getUser().getId() == mdata.twitterArray.getDefaultUserId())) {
			// One MyAlertDialog is shared by both edit choices. Each choice puts in its own
			// EditText and buttons before showing it.
			final AlertDialog dialog = new MyAlertDialog(activity);
			dialog.setTitle("Edit≡(　ε:)");
			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog1, final int which) {
					final EditText et = new EditText(activity);
					try {
						et.setText(userList.getName());
					} catch (final NullPointerException e) {
					}
					dialog.setView(et);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// ListDataTaskで処理を行う
							new ListDataTask(mdata.twitterArray.getDefaultTwitter(), et.getText()
									.toString(), userList.getDescription(), userList.isPublic())
									.execute();
						}
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
					dialog.show();
				}
			};
			final OnClickListener listener2 = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog1, final int which) {
					final EditText et = new EditText(activity);
					try {
						et.setText(userList.getDescription());
					} catch (final NullPointerException e) {
					}
					dialog.setView(et);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// ListDataTaskで処理を行う
							new ListDataTask(mdata.twitterArray.getDefaultTwitter(), userList.getName(),
									et.getText().toString(), userList.isPublic()).execute();
						}
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
					dialog.show();
				}
			};
			final MySetDialog setdialog = new MySetDialog(activity);
			setdialog.ShowMyDialog("Edit", "選択してください", "Title", "Description", R.drawable.comv,
					listener, listener2);
		}
		else {

			// The first choice subscribes to the list (true) and the second unsubscribes (false).
			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {

					// ListFollowTaskで処理を行う
					new ListFollowTask(mdata.twitterArray.getDefaultTwitter(), true).execute();
				}
			};
			final OnClickListener listener2 = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// ListFollowTaskで処理を行う
					new ListFollowTask(mdata.twitterArray.getDefaultTwitter(), false).execute();
				}
			};
			final MySetDialog dialog = new MySetDialog(activity);
			dialog.ShowMyDialog("Follow", "選択してください", "Follow", "UnFollow",
					R.drawable.comv, listener, listener2);

		}
	}

	/**
	 * A position below the page's item count opens that user in UserTabActivity. A higher position
	 * can only be the footer row, which fetches the next batch for the current page.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {

		// getCountとpositionが同じ場合はさらに読み込む。
		if (position < pageList.get(mViewPager.getCurrentItem()).getItemSize()) {
			final UserStatus item = pageList.get(mViewPager.getCurrentItem()).getItem(position);
			final Intent intent = new Intent(activity, UserTabActivity.class)
					.putExtra("STATUSNAME", item.getUser().getScreenName())
					.putExtra("USERID", item.getUser().getId()).putExtra("TWITTERUSER", item.getUser());
			activity.startActivityForResult(intent, 7);
		}
		else {
			// GetMoreをする
			new GetListMemberTask(mViewPager.getCurrentItem(), pageList.get(mViewPager.getCurrentItem()))
					.execute();
		}
	}

	/**
	 * Removal is offered only for page 0 of a list owned by the default account. Returning true in
	 * every case consumes the long press, so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {

		// 自分のList
		if ((mViewPager.getCurrentItem() == 0)
				&& (userList.getUser().getId() == mdata.twitterArray.getDefaultUserId())) {
			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// このListからメンバーを削除する
					new ListMemberDeleteTask(mdata.twitterArray.getDefaultTwitter(),
							pageList.get(mViewPager.getCurrentItem()), pageList.get(mViewPager.getCurrentItem())
									.getItem(position), userList.getId()).execute();
				}
			};
			final MySetDialog dialog = new MySetDialog(activity);
			dialog.ShowMyDialog("消去", "このUserをリストから消去します", R.drawable.delete, listener, null);
		}
		return true;
	}

	// メニュー作成
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Menu ids are 0 for back, 1 for delete list (added in onPrepareOptionsMenu), 2 for
		// friendship and 3 for the list timeline. Item 3 is added only when getPro is true.
		menu.add(0, 0, 0, R.string.Back).setIcon(R.drawable.reply);
		menu.add(0, 2, 0, "GetFriendship").setIcon(R.drawable.bomb);
		if (mdata.getPro()) {
			menu.add(0, 3, 0, "ShowListTimeLine").setIcon(R.drawable.bomb);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// メニュー動的表示
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// 自分のListの場合のみ削除メニューを追加する
		menu.removeItem(1);
		// Item 1 is removed above and added again only for the owner, so repeated prepare calls
		// never add it twice.
		if (mdata.twitterArray.getDefaultTwitterUser().userId.equals(userList.getUser().getId())) {
			menu.add(0, 1, 0, "DeleteList").setIcon(R.drawable.delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// メニューの選択処理
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
		case 0:
			finish();
			ret = true;
			break;
		case 1:
			final MySetDialog dialog = new MySetDialog(activity);
			dialog.ShowMyDialog("確認", "このリストを消去しますか？", R.drawable.delete,
					new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							new DeleteUserListTask().execute();
						}
					}, null);
			ret = true;
			break;
		case 2:
			// Passes the PageView of the page currently showing to GetFriendShipTask.
			new GetFriendShipTask(activity, TwitterHolder.getInstance(activity).twitterArray
					.getDefaultTwitter(), pageList.get(mViewPager.getCurrentItem())).execute();
			ret = true;
			break;
		case 3:
			final Intent intent = new Intent(activity, MyUserListTimelineActivity.class);
			intent.putExtra("BiyonListsTimeline", userList);
			startActivity(intent);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Fetches one cursor page of members or subscribers for a page and appends it to that page's
	 * data.
	 */
	public final class GetListMemberTask extends AsyncTask<Void, Void, ArrayList<UserStatus>> {

		private final PageView<UserStatus, UserAdapter> page;

		private final int position;

		private final ProgressBar bar;

		private final TextView textView;

		public GetListMemberTask(final int position, final PageView<UserStatus, UserAdapter> page2) {
			this.position = position;
			page = page2;
			// A page without a footer gets null views, and onPreExecute and onPostExecute then
			// skip the footer updates.
			if (page2.footer != null) {
				bar = (ProgressBar) page2.footer.findViewById(R.id.progressBar_footer);
				textView = (TextView) page2.footer.findViewById(R.id.fut_bottomtext);
			}
			else {
				bar = null;
				textView = null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Get中にします
			setIsGet(true, 0);
			super.onPreExecute();
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
				textView.setText(R.string.footer_busy);
			}
		}

		@Override
		protected ArrayList<UserStatus> doInBackground(final Void... params) {

			final ArrayList<UserStatus> userList = new ArrayList<UserStatus>();

			try {
				PagableResponseList<User> muserList;
				// Position 0 asks for members and any other position for subscribers, both from
				// the page's stored cursor.
				if (position == 0) {
					muserList = mdata.twitterArray.getDefaultTwitter().getUserListMembers(
							page.listStatus.userList.getId(), page.listStatus.getNextCursor());
				}
				else {
					muserList = mdata.twitterArray.getDefaultTwitter().getUserListSubscribers(
							page.listStatus.userList.getId(), page.listStatus.getNextCursor());
				}
				if (muserList != null) {
					// Saves the cursor so the next run continues after this batch.
					page.listStatus.setNextCursor(muserList.getNextCursor());
				}

				for (int i = 0; i < muserList.size(); i++) {
					userList.add(new UserStatus(muserList.get(i)));
				}

				// 空だった場合はこれ以上読み込まない印にする
				if ((muserList != null) && (muserList.size() == 0)) {
					// An empty batch sets the cursor to -2, which the scroll listener checks
					// before starting another fetch.
					page.listStatus.setNextCursor(-2);
				}
			} catch (final TwitterException e) {
				e.printStackTrace();
			}
			// On a TwitterException the list built so far is returned, so onPostExecute still
			// resets the footer and the busy flag.
			return userList;
		}

		@Override
		protected void onPostExecute(final ArrayList<UserStatus> result) {
			if (result != null) {
				// The adapter was built on this same list in instantiateItem, so adding here and
				// notifying updates the rows.
				page.pageData.getList().addAll(result);
				page.adapter.notifyDataSetChanged();
			}
			if (bar != null) {
				bar.setVisibility(View.INVISIBLE);
				textView.setText(R.string.footer);
			}
			// 読み込みが終了したことを記録
			setIsGet(false, 0);
		}
	}

	/**
	 * Listのメンバーを消すためのクラス
	 *
	 */
	public final class ListMemberDeleteTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * On success onPostExecute removes this user from the page's adapter. The list id is
		 * passed in separately from the user.
		 */
		private final UserStatus user;

		private final PageView<UserStatus, UserAdapter> page;

		private final Twitter twitter;

		private final long listNum;

		/**
		 * コンストラクタ
		 *
		 * @param userStatus
		 *            消したいユーザー
		 */
		public ListMemberDeleteTask(final Twitter twitter, final PageView<UserStatus, UserAdapter> page,
				final UserStatus userStatus, final long listNum) {
			user = userStatus;
			this.listNum = listNum;
			this.twitter = twitter;
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				twitter.destroyUserListMember(listNum, user.getUser().getId());
				return true;
			} catch (final Exception e) {
				// Any exception gives false, and onPostExecute then does nothing and shows no
				// message.
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				page.adapter.remove(user);
				Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Subscribes to or unsubscribes from the list held in the userList field, depending on
	 * isFollow.
	 */
	public final class ListFollowTask extends AsyncTask<Void, Void, Boolean> {

		private final boolean isFollow;

		private final Twitter twitter;

		public ListFollowTask(final Twitter twitter, final boolean isFollow) {
			this.isFollow = isFollow;
			this.twitter = twitter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				if (isFollow) {
					twitter.createUserListSubscription(userList.getId());
				}
				else {
					twitter.destroyUserListSubscription(userList.getId());
				}

				return true;
			} catch (final Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
				final TextView listData = (TextView) findViewById(R.id.lists_listdatas_text);
				try {

					String str = " あなた：Follow×";
					// The marker follows the action just taken. The counts come from userList as
					// it was last loaded.
					if (isFollow) {
						str = " あなた：Follow○";
					}
					listData.setText(String.format("Member：%d人,Follow:%d人", userList.getMemberCount(),
							userList.getSubscriberCount()) + str);
				} catch (final NullPointerException e) {
				}
			}
		}
	}

	/**
	 * Sends a new title, description and flag for the current list. Callers pass
	 * userList.isPublic() as isProtect, and it is sent unchanged as updateUserList's third
	 * argument.
	 */
	public final class ListDataTask extends AsyncTask<Void, Void, Boolean> {

		private final boolean isProtect;

		private final String description;

		private final String title;

		private final Twitter twitter;

		public ListDataTask(final Twitter twitter, final String title, final String description,
				final boolean isProtect) {
			this.twitter = twitter;
			this.description = description;
			this.title = title;
			this.isProtect = isProtect;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {

			try {
				// Replaces the shared userList with the server's answer. onPostExecute then
				// redraws the header from it on the main thread.
				userList = twitter.updateUserList(userList.getId(), title, isProtect, description);
				return true;
			} catch (final Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {

			if (result) {
				Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
				setUserList(userList);
			}
		}
	}

	/**
	 * Listを削除するためのクラス
	 *
	 *
	 */
	public class DeleteUserListTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * A spinner shown while the list is deleted; a touch outside it does not dismiss it.
		 */
		private ProgressDialog waitDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Updating...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
			waitDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				mdata.twitterArray.getDefaultTwitter().destroyUserList(userList.getId());
				return true;
			} catch (final TwitterException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Only success closes the activity, while the wait dialog is dismissed on success and
			// on failure.
			if (result != null && result) {
				Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
				finish();
			}
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
	}

	/**
	 * Loads the next batch automatically near the end of a page, with a limit. Triggers are
	 * counted in a 3-second window started by the first one. The trigger that finds the count at 3
	 * still fetches, but it also sets flag, which stops automatic loading for 30 seconds.
	 */
	public class UserScrollListener implements OnScrollListener {

		private int count = 0;

		private boolean flag = false;

		private final int position;

		public UserScrollListener(final int position) {
			this.position = position;
		}

		/**
		 * The count is read and changed under a lock, because the 3-second timer resets it from
		 * its own callback.
		 */
		private synchronized int getCount() {
			return count;
		}

		private synchronized void addCount() {
			count++;
		}

		private synchronized void initCount() {
			count = 0;
		}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {

		}

		/**
		 * Triggers when the last visible row is within 8 of the total. For example, total 28,
		 * first visible 15 and visible 5 gives 20 ≥ 20. A trigger also needs no fetch running, the
		 * auto-load setting on, at least 20 rows (the footer included) and no active pause.
		 */
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {

			// 下の方にスクロールしたとき(残り8個になったら)、次のデータ取得
			// またGetMoreを押されたか否か判断してNextカーソルがあるかどうかも判断
			if (((totalItemCount - 8) <= (firstVisibleItem + visibleItemCount)) && !setIsGet(true, 1)
					&& MySettings.isNext(activity) && (totalItemCount >= 20) && !flag) {
				// スクロールした回数を数えるint
				// まず3秒スクロールしたのかとカウントします
				if (getCount() == 0) {
					// Starts the 3-second window. When it ends the count returns to 0, so only
					// rapid repeated triggers reach the pause.
					new CountDownTimer(3000, 3000) {

						@Override
						public void onTick(final long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							initCount();
						}
					}.start();
					addCount();
				} else if (getCount() < 3) {
					addCount();
				} else {
					// 30秒間は自動読み込みを止めます
					flag = true;
					// The pause lasts 30 seconds, after which onFinish clears flag.
					new CountDownTimer(30000, 30000) {

						@Override
						public void onTick(final long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							flag = false;
						}
					}.start();
				}
				// Skips the fetch once an empty batch has set the cursor to -2.
				if (pageList.get(position).listStatus.getNextCursor() != -2) {
					new GetListMemberTask(position, pageList.get(position)).execute();
				}
			}
		}
	}

	/**
	 * Key 0 writes mode and any other key only reads, so calls with key 1 test the flag without
	 * changing it. It is synchronized on the activity and returns the value after any write.
	 */
	private synchronized boolean setIsGet(final boolean mode, final int key) {
		if (key == 0) {

			isGet = mode;
		}
		return isGet;
	}
}
