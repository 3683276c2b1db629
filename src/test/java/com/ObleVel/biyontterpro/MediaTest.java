package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ObleVel.biyontterpro.Listener.ImageOnClickListener;
import com.ObleVel.biyontterpro.widget.MatrixImageView;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.Status;
import twitter4j.Twitter;

/** T15 and T17: pictures of tweets viewed and saved, and tweets made a picture and posted. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private static final String PHOTO = "Look at this view #sunset pic/1001";
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> home;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
		home = Device.home(main);
	}

	/** The view under view whose tap the listener of the type takes, or null. */
	private static View tappable(View view, Class<?> listener) {
		if (listener.isInstance(shadowOf(view).getOnClickListener())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tappable(((ViewGroup) view).getChildAt(i), listener);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row that shows the tweet, scrolled into sight. */
	private View row(String tweet) {
		int position = Device.tweets(home).indexOf(tweet) + home.listView.getHeaderViewsCount();
		home.listView.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return home.listView.getChildAt(position - home.listView.getFirstVisiblePosition());
	}

	/** The picture a stored file holds. */
	private static java.awt.image.BufferedImage picture(File file) throws Exception {
		return ImageIO.read(file);
	}

	/** T17: the photo of a tweet opens in the picture dialog, whose Save stores it. */
	@Test
	public void aTweetsPhotoIsShownAndSaved() throws Exception {
		tappable(row(PHOTO), ImageOnClickListener.class).performClick();
		Dialog pictures = ShadowDialog.getLatestDialog();
		TestApp.waitFor(() -> {
			MatrixImageView shown = TestApp.find(pictures.getWindow().getDecorView(), MatrixImageView.class);
			return shown != null && shown.getDrawable() != null;
		});
		pictures.findViewById(R.id.PicDialog_save).performClick();
		assertEquals(1, TestApp.Pictures.stored().size());
		assertNotNull(picture(TestApp.Pictures.stored().get(0)));
	}

	/** T15: a tweet made a picture (the menu's Matome), saved, and posted from the composer with it. */
	@Test
	public void aTweetMadeAPictureIsPostedWithIt() throws Exception {
		row("Good morning everyone #biyon");
		Device.tap(home, "Good morning everyone #biyon", Device.CENTRE);
		Device.pickFromMenu(Device.menuText(main).matome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		java.awt.image.BufferedImage saved = picture(TestApp.Pictures.stored().get(0));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, intent).setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText("Morning, as a picture");
		post.findViewById(R.id.button_tweet).performClick();
		Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		Status[] posted = new Status[1];
		TestApp.waitFor(() -> (posted[0] = alice.getUserTimeline().get(0)).getText().startsWith("Morning, as a picture"));
		assertEquals(1, posted[0].getMediaEntities().length);
		assertEquals(saved.getWidth(), posted[0].getMediaEntities()[0].getSizes().get(twitter4j.MediaEntity.Size.LARGE).getWidth());
	}

	/** The address of the video the open video dialog plays, or null. */
	private static String playing() {
		Dialog shown = ShadowDialog.getLatestDialog();
		android.widget.VideoView video = shown == null ? null : TestApp.find(shown.getWindow().getDecorView(), android.widget.VideoView.class);
		return video == null ? null : shadowOf(video).getVideoURIString();
	}

	/** T17: a Vine link's picture shows in its row, and a tap plays the post's video. */
	@Test
	public void aVineLinkShowsItsPictureAndPlaysItsVideo() throws Exception {
		android.widget.ListView results = Device.search(main, "My first loop");
		android.widget.ImageView thumbnail = (android.widget.ImageView) tappable(results.getChildAt(results.getHeaderViewsCount()),
				ImageOnClickListener.class);
		TestApp.waitFor(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.update);
		thumbnail.performClick();
		TestApp.waitFor(() -> playing() != null);
		assertEquals("http://127.0.0.1:" + Device.PORT + "/video/vine-bxQ7eZ1.mp4", playing());
	}

	/** T17: a tweet's video plays its variant's address. */
	@Test
	public void aTweetsVideoPlays() throws Exception {
		android.widget.ListView results = Device.search(main, "Waves at the beach");
		tappable(results.getChildAt(results.getHeaderViewsCount()), ImageOnClickListener.class).performClick();
		TestApp.waitFor(() -> playing() != null);
		twitter4j.ExtendedMediaEntity video = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter().showStatus(109)
				.getExtendedMediaEntities()[0];
		assertEquals(video.getVideoVariants()[0].getUrl(), playing());
	}
}
