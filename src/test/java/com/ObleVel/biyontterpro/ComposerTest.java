package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The composer's own tools: pictures (P4), camera (P5), voice (P6), Finger templates (P7, P8), trends (P9), location (P10), recent names (P12), drafts (P13), tag mode (P14), TofuBuster (P15), clear (P16). */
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

	/** P14: a typed tag is kept as the mode, and typed again it is listed once. */
	@Test
	public void aTypedTagIsKeptAndListedOnce() throws Exception {
		for (int i = 0; i < 2; i++) {
			TwitterPost post = composer();
			shadowOf(post).clickMenuItem(1);
			TestApp.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("biyonclub");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(" #biyonclub", text(composer()).getText().toString());
		assertEquals(1, new com.ObleVel.biyontterpro.Util.FileReadWrite(main).readTagSerializeData().size());
	}

	@Test
	public void clearEmptiesTheText() {
		TwitterPost post = composer();
		text(post).setText("Never mind");
		shadowOf(post).clickMenuItem(0);
		assertEquals("", text(post).getText().toString());
	}

	/** Sends the composer's text and gives the tweet as the service has it. */
	private twitter4j.Status send(TwitterPost post, String text) throws Exception {
		text(post).setText(text);
		post.findViewById(R.id.button_tweet).performClick();
		twitter4j.Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		twitter4j.Status[] sent = new twitter4j.Status[1];
		TestApp.waitFor(() -> (sent[0] = alice.getUserTimeline().get(0)).getText().startsWith(text));
		return sent[0];
	}

	/** The width of the tweet's one picture, as the service keeps it. */
	private static int pictureWidth(twitter4j.Status tweet) {
		assertEquals(1, tweet.getMediaEntities().length);
		return tweet.getMediaEntities()[0].getSizes().get(twitter4j.MediaEntity.Size.LARGE).getWidth();
	}

	/** P4: a picture picked in the gallery goes out with the tweet. */
	@Test
	public void aPickedPictureIsPosted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		TwitterPost post = composer();
		post.findViewById(R.id.button_postPicture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		android.net.Uri picture = TestApp.Pictures.write(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues()), 320, 240);
		shadowOf(post).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(320, pictureWidth(send(post, "A picked picture")));
	}

	/** P5: a photo taken with the camera goes out with the tweet. */
	@Test
	public void aPhotoTakenIsPosted() throws Exception {
		TwitterPost post = composer();
		post.findViewById(R.id.button_postPicture).performLongClick();
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		TestApp.Pictures.write((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), 200, 300);
		shadowOf(post).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
		assertEquals(200, pictureWidth(send(post, "A photo just taken")));
	}

	/** P6: words recognised from the voice go into the text. */
	@Test
	public void spokenWordsAreTyped() throws Exception {
		TwitterPost post = composer();
		text(post).setText("Said:");
		post.findViewById(R.id.button_voice).performLongClick();
		Intent voice = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		shadowOf(post).receiveResult(voice, android.app.Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, new java.util.ArrayList<>(java.util.List.of("good evening", "good heaven"))));
		assertEquals("Said: good evening", text(post).getText().toString());
	}

	/** P9: a trend picked from the hash button's list is added to the text. */
	@Test
	public void aTrendIsAddedToTheText() throws Exception {
		TwitterPost post = composer();
		text(post).setText("Today:");
		post.findViewById(R.id.button_hash).performClick();
		TestApp.clickDialogRow("#sunset");
		assertEquals("Today: #sunset", text(post).getText().toString());
	}

	/** P12: a name the account wrote to lately, picked from the list of the post button's long press. */
	@Test
	public void aRecentNameIsInserted() throws Exception {
		Device.home(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		TestApp.waitFor(() -> true);
		TwitterPost post = composer();
		post.findViewById(R.id.imageButton_postmyid).performLongClick();
		TestApp.clickDialogRow("carol");
		assertEquals("@carol ", text(post).getText().toString());
	}

	/** P15: the text handed to TofuBuster; an empty text is refused. */
	@Test
	public void theTextGoesToTofuBuster() {
		TwitterPost post = composer();
		text(post).setText("");
		post.findViewById(R.id.textView_textCount).performClick();
		for (Intent started; (started = shadowOf(post).getNextStartedActivity()) != null;) {
			org.junit.Assert.assertNotEquals("com.product.kanzmrsw.tofubuster.ACTION_SHOW_TEXT", started.getAction());
		}
		text(post).setText("Read me aloud");
		post.findViewById(R.id.textView_textCount).performClick();
		Intent tofu = shadowOf(post).getNextStartedActivity();
		assertEquals("com.product.kanzmrsw.tofubuster.ACTION_SHOW_TEXT", tofu.getAction());
		assertEquals("Read me aloud", tofu.getStringExtra("text"));
	}

	/** P7: a Finger template within the level is applied; one above it is refused. */
	@Test
	public void aFingerTemplateWithinTheLevelIsApplied() throws Exception {
		TwitterPost post = composer();
		text(post).setText("unchanged");
		post.findViewById(R.id.button_voice).performClick();
		TestApp.clickDialogRow(String.format(post.getString(R.string.finger_2), 5));
		assertEquals("unchanged", text(post).getText().toString());
		TestApp.clickDialogRow(post.getString(R.string.finger_biyon));
		// the pattern may have a face put in at random, even inside one of its copies
		String shown = text(post).getText().toString();
		String biyon = shown.replace("(っ'ヮ'c)", "");
		org.junit.Assert.assertTrue(shown, biyon.contains("≡(　ε:)") && !biyon.contains("unchanged") && shown.length() <= 140);
	}

	/** P8: the own Finger template is saved, with the count's place added when it has none. */
	@Test
	public void theOwnFingerTemplateIsSaved() throws Exception {
		TwitterPost post = composer();
		shadowOf(post).clickMenuItem(6);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.find(dialog.getWindow().getDecorView(), EditText.class).setText("Poke");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Poke(%d)", android.preference.PreferenceManager.getDefaultSharedPreferences(post).getString("TwitterBiyonFingerString", null));
	}

	/** P10: the place of the device's fix goes into the text and out with the tweet (the host's geocoder knows no address). */
	@Test
	public void theLocationGoesOutWithTheTweet() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager locations = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		TwitterPost post = composer();
		post.findViewById(R.id.button_geo).performClick();
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(35.66);
		fix.setLongitude(139.70);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.junit.Assert.assertTrue(text(post).getText().toString(), text(post).getText().toString().contains("35.660000, 139.700000"));
		twitter4j.Status sent = send(post, "Here now");
		assertEquals(35.66, sent.getGeoLocation().getLatitude(), 0.001);
		assertEquals(139.70, sent.getGeoLocation().getLongitude(), 0.001);
	}
}
