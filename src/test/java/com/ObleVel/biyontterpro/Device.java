package com.ObleVel.biyontterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.TwitterStandIn;

/**
 * Plays the parts around the app that Android and a person would: starts the launcher, the
 * Twitter stand-in and the activities the app asks for, and stands in for the browser on the
 * sign-in page.
 */
public final class Device {
	public static final int PORT = 18080;

	private Device() {
	}

	public static void startStandIn() throws Exception {
		TwitterStandIn.startOnce(PORT);
	}

	/** A new process, the stand-in at its seed, and the seeded users' accounts signed in on the device. */
	public static void withAccounts(String... screenNames) throws Exception {
		TestApp.reset();
		startStandIn();
		addSeededAccounts(screenNames);
	}

	/** The same, with the main screen started. */
	public static TwitterProjectActivity mainWith(String... screenNames) throws Exception {
		withAccounts(screenNames);
		return Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
	}

	/** A new install, the stand-in at its seed, signed in as the user through the sign-in pages; the main screen. */
	public static TwitterProjectActivity signedIn(String screenName) throws Exception {
		TestApp.reset();
		startStandIn();
		return signInFresh(screenName).get();
	}

	/** The main screen's home column of the signed-in user, once it shows tweets. */
	public static PageView<TwitterStatus, TwitterAdapter> home(TwitterProjectActivity main) throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = column(main,
				"MU(TL):" + TwitterHolder.getInstance(main).twitterArray.getDefaultScreenName());
		TestApp.waitFor(() -> home.adapter.getCount() > 0);
		return home;
	}

	/** The next activity the given one started, created and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** The next screen of the class that the activity started for a result, passing over others. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null;) {
			if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
				return next.intent;
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no " + screen.getSimpleName());
	}

	/** Waits for the next activity the given one starts. */
	public static Intent awaitStart(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		TestApp.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * A new install: the launcher opens the account screen, which opens the sign-in; the browser
	 * approves as the given user and hands the callback back; the token reaches the account screen,
	 * which saves the account and opens the main screen. Returns the main screen.
	 */
	public static ActivityController<TwitterProjectActivity> signInFresh(String screenName) throws Exception {
		ActivityController<TwitterProjectActivity> first = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		ActivityController<DragnDropAccountActivity> accounts = next(first.get());
		ActivityController<TwitterOauth> oauth = next(accounts.get());
		Intent browser = awaitStart(oauth.get());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getData() + "&screen_name=" + screenName).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		Intent token = awaitStart(oauth.get());
		accounts.newIntent(token);
		Intent main = awaitStart(accounts.get());
		return Robolectric.buildActivity(TwitterProjectActivity.class, main).setup();
	}

	/** Pulls a list down from its top and lets go, as a finger would. */
	public static void pull(com.woozzu.android.widget.RefreshableListView list) {
		long now = android.os.SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { android.view.MotionEvent.ACTION_DOWN, 10 }, { android.view.MotionEvent.ACTION_MOVE, 400 },
				{ android.view.MotionEvent.ACTION_UP, 400 } }) {
			android.view.MotionEvent ev = android.view.MotionEvent.obtain(now, now, step[0], 50, step[1], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	/** The main screen's column of the given name. */
	@SuppressWarnings("unchecked")
	public static PageView<TwitterStatus, TwitterAdapter> column(TwitterProjectActivity main, String name) throws Exception {
		java.lang.reflect.Field f = TwitterProjectActivity.class.getDeclaredField("pageList");
		f.setAccessible(true);
		for (PageView<TwitterStatus, TwitterAdapter> page : (List<PageView<TwitterStatus, TwitterAdapter>>) f.get(main)) {
			if (page.listStatus.name.equals(name)) {
				return page;
			}
		}
		throw new AssertionError("no column " + name);
	}

	/** The texts of the tweets a column shows, top first. */
	public static List<String> tweets(PageView<TwitterStatus, TwitterAdapter> page) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < page.adapter.getCount(); i++) {
			out.add(page.adapter.getItem(i).getText().toString());
		}
		return out;
	}

	/**
	 * Signs in seeded users, in the given order, as the sign-in does: the account screen gets the
	 * token intent that TwitterOauth sends (a token from the stand-in), saves the account and is left.
	 * The screen puts each new account first and keeps the first one added as the default.
	 */
	public static void addSeededAccounts(String... screenNames) throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		for (String name : screenNames) {
			Intent token = new Intent(app, DragnDropAccountActivity.class).putExtra("TWITTEROAUTH", true)
					.putExtra("ACCESS", TwitterStandIn.tokenFor(name)).putExtra("ACCESSSECRET", "secret")
					.putExtra("CONSUMER", "YOUR_CONSUMER_KEY").putExtra("CONSUMERSECRET", "YOUR_CONSUMER_SECRET");
			ActivityController<DragnDropAccountActivity> accounts = Robolectric.buildActivity(DragnDropAccountActivity.class, token).setup();
			TestApp.waitFor(() -> name.equals(TwitterHolder.getInstance(app).twitterArray.get(0).screenName));
			accounts.get().finish();
			accounts.pause().stop().destroy();
		}
	}

	/**
	 * The user screen that the app starts for the author of a tweet, found as a user would: the
	 * main screen's search, the tweet's row tapped at its centre (the tweet menu), the author's entry.
	 * Returns the intent the app started UserTabActivity with.
	 */
	public static Intent userScreen(TwitterProjectActivity main, String tweet, String screenName) throws Exception {
		android.widget.ListView results = search(main, tweet);
		tap(results, results.getHeaderViewsCount(), CENTRE);
		pickFromMenu("@" + screenName);
		Intent intent = shadowOf((Activity) results.getContext()).getNextStartedActivityForResult().intent;
		if (!UserTabActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return intent;
	}

	/** The results of the main screen's search for the words, once there are some. */
	public static android.widget.ListView search(TwitterProjectActivity main, String words) throws Exception {
		main.findViewById(R.id.Main_imageButton_Search).performClick();
		TwitterSearchActivity search = (TwitterSearchActivity) Robolectric.buildActivity(TwitterSearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		((android.widget.EditText) search.findViewById(R.id.editText_sliding)).setText(words);
		search.findViewById(R.id.Button_sliding).performClick();
		android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.Search_pull_refresh_list);
		TestApp.waitFor(() -> results.getAdapter().getCount() > results.getHeaderViewsCount() + results.getFooterViewsCount());
		return results;
	}

	/**
	 * A tab of the user screen that the app started with the given intent. Robolectric can't create
	 * UserTabActivity (TabActivity's TabHost is never set up there: NPE in clearAllTabs), so the tab
	 * is opened with the extras that UserTabActivity.createTabSpec gives it from that intent; where
	 * the intent has no user, the tab fetches it itself, as UserTabActivity's GetProfile would first.
	 */
	public static <T extends Activity> T tab(Intent userScreen, Class<T> tab) {
		String name = userScreen.getStringExtra("STATUSNAME");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), tab).putExtra("SCREENNAME", name)
				.putExtra("TARGETNAME", name).putExtra("USERID", userScreen.getLongExtra("USERID", -1))
				.putExtra("TWITTERUSER", userScreen.getSerializableExtra("TWITTERUSER"))
				.putExtra("ColumnUserId", userScreen.getLongExtra("ColumnUserId", -1));
		return Robolectric.buildActivity(tab, intent).setup().get();
	}

	/** The profile tab of the author of a tweet, opened from the main screen, once it shows the user. */
	public static Activity profileTab(TwitterProjectActivity main, String tweet, String screenName) throws Exception {
		Activity profile = tab(userScreen(main, tweet, screenName), MyUserProfileStateActivity.class);
		TestApp.waitFor(() -> texts(profile.getWindow().getDecorView()).contains(screenName));
		return profile;
	}

	/** The tweet menu's labels in the language the app shows. */
	public static com.ObleVel.biyontterpro.Util.MenuText menuText(android.content.Context context) {
		return com.ObleVel.biyontterpro.settings.MySettings.isJapanese(context) ? new com.ObleVel.biyontterpro.Util.MenuText_ja()
				: new com.ObleVel.biyontterpro.Util.MenuText();
	}

	/** Picks an entry of the open tweet menu, as a finger taps its cell. */
	public static void pickFromMenu(String entry) {
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((View) textView(menu.getWindow().getDecorView(), entry).getParent()).performClick();
	}

	/** Holds a finger on an entry of the open tweet menu (its long-press action). */
	public static void holdInMenu(String entry) {
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((View) textView(menu.getWindow().getDecorView(), entry).getParent()).performLongClick();
	}

	/** The TextView under view that shows exactly the text, or null. */
	private static TextView textView(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static final float LEFT = 0.05f;
	public static final float CENTRE = 0.5f;
	public static final float RIGHT = 0.95f;

	/**
	 * A finger's tap on a list's row at a point across it (LEFT, CENTRE, RIGHT), where the gesture
	 * settings act: the touch reaches the list's touch listener, then the row is clicked.
	 */
	public static void tap(android.widget.ListView list, int position, float across) {
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP,
				at[0] + list.getWidth() * across, at[1] + 1, 0);
		list.dispatchTouchEvent(up);
		up.recycle();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the row of a column that shows the tweet. */
	public static void tap(PageView<TwitterStatus, TwitterAdapter> page, String tweet, float across) {
		tap(page.listView, tweets(page).indexOf(tweet) + page.listView.getHeaderViewsCount(), across);
	}

	/** A seeded user's own client of the stand-in: another user, or the same user elsewhere. */
	public static twitter4j.Twitter as(String screenName) {
		twitter4j.Twitter twitter = new twitter4j.TwitterFactory(new twitter4j.conf.ConfigurationBuilder()
				.setOAuthConsumerKey("other").setOAuthConsumerSecret("other").build()).getInstance();
		twitter.setOAuthAccessToken(new twitter4j.auth.AccessToken(TwitterStandIn.tokenFor(screenName), "secret"));
		return twitter;
	}

	/** A user's new screen name, set on the service's web settings. */
	public static void rename(String screenName, String newName) throws Exception {
		HttpURLConnection web = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/1.1/account/settings.json?screen_name=" + newName)
				.openConnection();
		web.setRequestMethod("POST");
		web.setRequestProperty("Authorization", "OAuth oauth_token=\"" + TwitterStandIn.tokenFor(screenName) + "\"");
		if (web.getResponseCode() != 200) {
			throw new AssertionError("rename refused: " + web.getResponseCode());
		}
	}

	/** Posts as a seeded user straight to the stand-in, as another client would. */
	public static twitter4j.Status postAs(String screenName, String text) throws Exception {
		return as(screenName).updateStatus(text);
	}

	/** The texts of the visible TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
