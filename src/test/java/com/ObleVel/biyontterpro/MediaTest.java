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
}
