package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The composer's own tools: drafts (P13), tag mode (P14), clear (P16). */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest {
	private TwitterProjectActivity main;

	@Before
	public void setUp() throws Exception {
		main = Device.mainWith("alice");
	}

	/** A composer opened with the main screen's post button. */
	private TwitterPost composer() {
		main.findViewById(R.id.imageButton_post).performClick();
		return Robolectric.buildActivity(TwitterPost.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup().get();
	}

	private static EditText text(TwitterPost post) {
		return (EditText) post.findViewById(R.id.editText_tweet);
	}

	@Test
	public void aDraftIsSavedAndInsertedInAnotherComposer() throws Exception {
		TwitterPost first = composer();
		text(first).setText("Half a thought");
		first.findViewById(R.id.Post_imageView_save).performClick();
		TestApp.clickDialogRow(first.getString(R.string.Newly_saved));

		TwitterPost second = composer();
		text(second).setText("");
		second.findViewById(R.id.Post_imageView_save).performClick();
		TestApp.clickDialogRow("Half a thought");
		assertEquals("Half a thought", text(second).getText().toString());
	}

	@Test
	public void aTagPickedFromTheListIsAddedToEveryNewTweet() throws Exception {
		TwitterPost first = composer();
		shadowOf(first).clickMenuItem(1);
		EditText tag = TestApp.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
		tag.setText("biyonclub");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(first).clickMenuItem(1);
		TestApp.clickDialogRow("#biyonclub");

		TwitterPost second = composer();
		assertEquals(" #biyonclub", text(second).getText().toString());
	}

	@Test
	public void clearEmptiesTheText() {
		TwitterPost post = composer();
		text(post).setText("Never mind");
		shadowOf(post).clickMenuItem(0);
		assertEquals("", text(post).getText().toString());
	}
}
