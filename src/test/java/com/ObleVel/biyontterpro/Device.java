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
		addSeededAccounts(org.robolectric.RuntimeEnvironment.getApplication(), screenNames);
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

	/** Saves signed-in accounts of seeded users, as the sign-in would, the first the default. */
	public static void addSeededAccounts(android.content.Context context, String... screenNames) {
		TwitterArray array = new TwitterArray();
		for (String name : screenNames) {
			String token = TwitterStandIn.tokenFor(name);
			TwitterUser user = new TwitterUser();
			user.screenName = name;
			user.userId = Long.parseLong(token.substring(0, token.indexOf('-')));
			user.twitter = new twitter4j.TwitterFactory(new twitter4j.conf.ConfigurationBuilder()
					.setOAuthConsumerKey("YOUR_CONSUMER_KEY").setOAuthConsumerSecret("secret").build()).getInstance();
			user.twitter.setOAuthAccessToken(new twitter4j.auth.AccessToken(token, "secret"));
			array.add(user);
		}
		array.setDefaultNum(context, 0);
	}

	/** The profile tab as UserTabActivity opens it for a user the app has seen (and so passes along). */
	public static Activity profileTab(String screenName, long userId) throws Exception {
		twitter4j.Twitter account = TwitterHolder.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).twitterArray.getDefaultTwitter();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyUserProfileStateActivity.class)
				.putExtra("SCREENNAME", screenName).putExtra("TARGETNAME", screenName).putExtra("USERID", userId)
				.putExtra("TWITTERUSER", account.showUser(userId)).putExtra("ColumnUserId", -1L);
		Activity profile = Robolectric.buildActivity(MyUserProfileStateActivity.class, intent).setup().get();
		TestApp.waitFor(() -> Device.texts(profile.getWindow().getDecorView()).toString().contains("@" + screenName)
				|| Device.texts(profile.getWindow().getDecorView()).contains(screenName));
		return profile;
	}

	/** Posts as a seeded user straight to the stand-in, as another client would. */
	public static twitter4j.Status postAs(String screenName, String text) throws Exception {
		twitter4j.Twitter twitter = new twitter4j.TwitterFactory(new twitter4j.conf.ConfigurationBuilder()
				.setOAuthConsumerKey("other").setOAuthConsumerSecret("other").build()).getInstance();
		twitter.setOAuthAccessToken(new twitter4j.auth.AccessToken(TwitterStandIn.tokenFor(screenName), "secret"));
		return twitter.updateStatus(text);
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
