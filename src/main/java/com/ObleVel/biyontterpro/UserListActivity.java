/*
 * Shows two user lists for one screen name: Follow at index 0 and Follower at index 1. In
 * landscape both lists appear side by side; in portrait they are swipeable tabs. onCreate builds
 * both PageView entries and picks the account each page loads with. createView then gives each
 * ListView an adapter, footer and listeners and starts the first GetUserList load. More rows load
 * on scrolling near the bottom or tapping the footer, all through one shared UserListStatus.
 * Long-pressing a row runs the follow action for that user, fetching the relationship first when
 * needed.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.followMakeOnClickListener;
import com.ObleVel.biyontterpro.Util.GetTweetStatusRerationship;
import com.ObleVel.biyontterpro.Util.UserIntentHolder;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public class UserListActivity extends Activity {

	private final Activity activity = this;
	/**
	 * Backlight helper, switched on in onResume and off in onPause only when its flag is set.
	 */
	private MyBackLight light = new MyBackLight(activity);
	/**
	 * Shared by every GetUserList task of both pages; its temporary screen name is overwritten
	 * before each task is built, so it must be set right before construction.
	 */
	private UserListStatus uls = new UserListStatus();
	private ViewPager mViewPager;
	/**
	 * Index 0 is Follow and index 1 is Follower; the pager titles, the landscape ids, the load
	 * mode and the menu all rely on this order.
	 */
	private final ArrayList<PageView<UserStatus, UserAdapter>> pageList = new ArrayList<PageView<UserStatus, UserAdapter>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// テーマ設定
		TwitterHolder.getInstance(activity).setTheme(activity, MySettings.isTheme_white(activity));
		// The theme is applied before any content view exists so that it takes effect on the
		// layouts inflated below.
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before the first setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.view_pager);

		// デフォルト情報の受け取り
		final Intent intent = getIntent();

		String targetName = intent.getStringExtra("TARGETNAME");
		long targetId = intent.getLongExtra("USERID", -1);

		uls.settmpScreen(targetName);
		// A missing or empty TARGETNAME falls back to the default account's screen name, for both
		// the shared status and the pages.
		if (targetName==null || targetName.length() == 0) {
			targetName = TwitterHolder.getInstance(activity).twitterArray.getDefaultScreenName();
			uls.settmpScreen(targetName);
		}

		// デフォルト情報の設定
		pageList.add(new PageView<UserStatus, UserAdapter>());
		pageList.add(new PageView<UserStatus, UserAdapter>());
		long myUserId = intent.getLongExtra("ColumnUserId", -1);
		for (PageView<UserStatus, UserAdapter> pg : pageList) {
			pg.pageData.targetName = targetName;
			// An account is assigned when its userId equals targetId or myUserId. The loop keeps
			// going after a match, so the last matching account in the array wins. With no match,
			// listTwitter is left unchanged.
			for (TwitterUser tu : TwitterHolder.getInstance(activity).twitterArray) {
				if (tu.userId.equals(targetId)) {
					pg.pageData.listTwitter = tu;
					continue;
				}
				if (tu.userId.equals(myUserId)) {
					pg.pageData.listTwitter = tu;
					continue;
				}
			}
		}

		// すべての準備が終わってから UI を構築
		// 横
		Configuration config = getResources().getConfiguration();
		// Landscape builds both lists at once; portrait lets the pager create each list when its
		// tab is instantiated.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.listview_ndouble);
			setMyView();
		}
		// 縦
		else {
			setContentView(R.layout.view_pager);
			setMyPager();
		}
	}

	private void setMyPager() {
		mViewPager = (ViewPager)findViewById(R.id.ViewPager_viewpager);

		PagerAdapter mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

		PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.rowdw_blue));
	}

	private void setMyView() {
		// Ids follow pageList order, so list1 holds Follow and list2 holds Follower.
		int[] id = { R.id.ListView_list1, R.id.ListView_list2 };
		for (int i = 0; i < pageList.size(); i++) {
			createView(i, (ListView)findViewById(id[i]));
		}
		((TextView)findViewById(R.id.ListView_double_textView1)).setText("Follow");
		((TextView)findViewById(R.id.ListView_double_textView2)).setText("Follower");
	}

	/**
	 * Each call replaces the page's listView, adapter and footer and starts a fresh load, so a
	 * page recreated by the pager loads again.
	 */
	private ListView createView(int pos, ListView listView) {
		final LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pageList.get(pos).listView = listView;

		pageList.get(pos).adapter = new UserAdapter(activity, R.layout.twitter_user_row, pageList.get(pos).pageData.getList(), false);

		// The footer's progress bar starts hidden; the footer row also serves as a tap target for
		// loading more.
		pageList.get(pos).footer = mInflater.inflate(R.layout.footer_row, null);
		((ProgressBar)pageList.get(pos).footer.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);
		// The footer is added before setAdapter, which older Android releases require.
		pageList.get(pos).listView.addFooterView(pageList.get(pos).footer);

		pageList.get(pos).listView.setAdapter(pageList.get(pos).adapter);
		pageList.get(pos).listView.setOnScrollListener(new UserScrollListener(pos));
		GetUserList(pos);

		return pageList.get(pos).listView;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removing item 1 first keeps a single GetFriendship entry, since this runs each time the
		// menu is prepared.
		menu.removeItem(1);
		menu.add(0, 1, 0, "GetFriendship").setIcon(R.drawable.bomb);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;

		switch (item.getItemId()) {
		case 0:
			finish();
			ret = true;
			break;

		case 1:
			// In landscape mViewPager is never set, so the Follow page is used.
			GetFriendShipTask task = new GetFriendShipTask(activity, TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter(), pageList.get(mViewPager != null ? mViewPager.getCurrentItem() : 0));

			task.execute();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (light.getLightFlag()) light.lightOn(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (light.getLightFlag()) light.lightOff(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void GetUserList(int pos) {
		// The page's name goes into the shared status just before the task is built. Position 0
		// runs mode 0 and any other position runs mode 1.
		uls.settmpScreen(pageList.get(pos).pageData.targetName);
		GetUserList gu = new GetUserList(activity, pageList.get(pos), uls);

		if (pos == 0) gu.execute(0);
		else gu.execute(1);

		// One listener object type serves both tap and long-press for this page.
		pageList.get(pos).listView.setOnItemClickListener(new UserOnItemClickListener(pos));
		pageList.get(pos).listView.setOnItemLongClickListener(new UserOnItemClickListener(pos));
	}

	// フォロー・フォロワーのリストを生成するアダプター
	private class MyPagerAdapter extends PagerAdapter {

		// タブ名の指定
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			switch (position) {
			case 0:
				title = "Follow";
				break;
			case 1:
				title = "Follower";
				break;
			default:
				title = super.getPageTitle(position);
			}
			return title;
		}

		// Viewを追加
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds a new ListView through createView, which also triggers a load.
			final ListView lv = createView(position, new ListView(activity));
			container.addView(lv);

			return lv;
		}

		// 破棄する
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	/**
	 * Loads the next chunk when the list nears its bottom and throttles bursts of loads.
	 */
	public class UserScrollListener implements AbsListView.OnScrollListener {
		private GetUserList gu;
		private int mode = 0;
		/**
		 * Loads counted within the current 3-second window; accessed only through the synchronized
		 * helpers.
		 */
		private int count = 0;
		/**
		 * While true, scrolling starts no loads; a 30-second timer clears it.
		 */
		private boolean flag = false;

		private synchronized int getCount() {
			return count;
		}

		private synchronized void addCount() {
			count++;
		}

		private synchronized void initCount() {
			count = 0;
		}

		public UserScrollListener(int mode) {
			// フィールドにポジションをセット
			this.mode = mode;
			gu = new GetUserList(activity, pageList.get(mode), uls);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/*
		 * 最下部付近が見えたら次を読み込み
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Near-bottom test, footer included in totalItemCount. For example, 28 items with rows
			// 15 to 19 visible gives 20 <= 20, so loading is considered.
			if (totalItemCount - 8 <= firstVisibleItem + visibleItemCount) {
				if (!GetUserList.getflag()) {
					if (MySettings.isNext(activity)) {

						// Throttle trace: the first trigger starts a 3-second timer that resets
						// count, and the next two raise count to 3. The fourth trigger in that
						// window sets flag but still loads. After that, nothing loads for 30
						// seconds.
						if (totalItemCount >= 20 && !flag) {
							// 短時間に連続して読み込んだら一定時間読み込みを止める
							if (getCount() == 0) {
								addCount();
								new CountDownTimer(3000, 3000) {

									@Override
									public void onFinish() {
										initCount();
									}

									@Override
									public void onTick(long arg0) {
									}
								}.start();
							} else if (getCount() < 3) {
								addCount();
							} else {
								flag = true;
								new CountDownTimer(30000, 30000) {

									@Override
									public void onFinish() {
										flag = false;
									}

									@Override
									public void onTick(long arg0) {
									}
								}.start();
							}
							// Once this mode is marked ended, no further request is made.
							if (uls.isEnd(mode)) return;
							gu = new GetUserList(activity, pageList.get(mode), uls);
							gu.execute(mode);

						} else return;
					} else return;
				} else return;
			}
		}
	}

	private class UserOnItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private final PageView<UserStatus, UserAdapter> page;
		private final int listPosition;

		public UserOnItemClickListener(int pos) {
			page = pageList.get(pos);
			listPosition = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// footerがまだ読み込まれていなかったら次を読み込む
				if (position >= page.adapter.getCount()) {
					uls.settmpScreen(page.pageData.targetName);
					GetUserList gtl = new GetUserList(activity, page, uls);
					gtl.execute(listPosition);
					return;
				}
			} catch (Exception e) {
				// Any failure while checking or starting the load is dropped silently.
				return;
			}

			final UserStatus user = (UserStatus)page.adapter.getItem(position);
			// Opens the user's screen using the account this page was loaded with.
			UserIntentHolder.intentUserActivity(activity, user, page.pageData.listTwitter);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			TwitterArray twArray = TwitterHolder.getInstance(activity).twitterArray;
			// Starts at the default account index and is replaced by the index of the page's
			// account when one is found.
			int arrayPos = twArray.getArrayDefaultPosition();
			try {
				for (int i = 0; i < twArray.size(); i++) {
					final TwitterUser find = twArray.get(i);
					if (page.pageData.listTwitter.equals(find)) {
						arrayPos = i;
						break;
					}
				}
			} catch (NullPointerException e) {
			} catch (Exception e) {// 未定義なエラー....
				Toast.makeText(activity, "Error!(UserList)" + e.getMessage(), Toast.LENGTH_LONG).show();
			}

			// Copied into a final local so the asynchronous callback below can use it.
			final int finalArrayPos = arrayPos;
			// Returning false on the footer leaves the long-press unconsumed.
			if (position >= page.adapter.getCount()) return false;
			final UserStatus target = page.adapter.getItem(position);
			
			
			try{
				target.getMyfollow();
				followMakeOnClickListener f = new followMakeOnClickListener(activity, TwitterHolder.getInstance(activity).twitterArray, page.adapter.getItem(position), arrayPos);
				f.onClick(view);
			}catch(NullPointerException n){
				
				// When a NullPointerException occurs, the relationship is fetched with the default
				// account. The follow action then runs in the callback, and the list is refreshed
				// afterwards.
				GetTweetStatusRerationship test = new GetTweetStatusRerationship(UserListActivity.this.activity,target ,
						twArray.getDefaultTwitterUser(), new GetTweetStatusRerationship.OnGetResults() {
					@Override
					public void GetTweetStatusRerationship_result(UserStatus ruser) {
						
						followMakeOnClickListener f = new followMakeOnClickListener(activity, TwitterHolder.getInstance(activity).twitterArray, page.adapter.getItem(position), finalArrayPos);
						f.onClick(view);
						
						try{
							((UserAdapter)page.adapter).notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
						
						
					}
				});
				test.execute();
			}
			
			// True consumes the long-press so no tap follows it.
			return true;
		}
	}

}
