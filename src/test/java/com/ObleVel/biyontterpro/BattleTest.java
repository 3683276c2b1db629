/*
 * Tests for the battle game and its experience points. One user takes damage from an encrypted
 * attack that another user posts through the stream. Another raises and lowers stats in the battle
 * dialog, and the last checks that Exp and level survive a restart. Player state is read through
 * Biyooooon's static getters.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.ObleVel.biyontterpro.Util.encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * G2: a player who joined the battle from the main screen takes the damage of an attack that
 * another player's copy posts, encrypted with MatchPlayer's key, as the stream delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	@Test
	public void anAttackArrivingThroughTheStreamCostsHitPoints() throws Exception {
		TwitterProjectActivity main = Device.signedIn("alice");
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		// A long press on the search button opens the battle dialog. Idling the looper lets it
		// show before its checkbox is looked up.
		main.findViewById(R.id.Main_imageButton_Search).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.Play_checkBox)).setChecked(true);
		PlayUserStatus me = Biyooooon.getMyPlayer();
		int before = me.HitPoint();
		// The attack is five points above the player's full defence. For example, with defence 3
		// and extra defence 2 the power is 10, and the test expects a loss of 5 hit points.
		int power = me.DefensePoint() + me.getExDefensePoint() + 5;

		// The attack is posted only after the home column's stream is connected, because the test
		// relies on the stream to deliver it.
		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		// The fields are the marker S, the attacker's name, the power, the current time in
		// milliseconds, and the marker E, joined by commas and encrypted with MatchPlayer's key.
		String attack = encryption.encrypt(MatchPlayer.Key, "S,bob," + power + "," + System.currentTimeMillis() + ",E");
		Device.postAs("bob", MatchPlayer.Play + attack);
		TestApp.waitFor(() -> me.HitPoint() != before);
		assertEquals(before - 5, me.HitPoint());
	}

	/** M22: the battle dialog raises a stat with its UP button and lowers none below zero. */
	@Test
	public void aStatIsRaisedAndNoneGoesBelowZero() throws Exception {
		TwitterProjectActivity main = Device.mainWith("alice");
		main.findViewById(R.id.Main_imageButton_Search).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog battle = ShadowDialog.getLatestDialog();
		PlayUserStatus me = Biyooooon.getMyPlayer();
		int attack = me.AttackPoint();
		battle.findViewById(R.id.Play_button_UP_1).performClick();
		assertEquals(attack + 1, me.AttackPoint());
		assertEquals(String.valueOf(attack + 1), ((android.widget.TextView) battle.findViewById(R.id.Play_textView_Value_1)).getText().toString());
		// Clicks DOWN two more times than the speed value. For speed 4 that is 6 clicks, so the
		// value must stop at 0 instead of going negative.
		for (int clicks = me.SpeedPoint() + 2; clicks > 0; clicks--) {
			battle.findViewById(R.id.Play_button_DOWN_3).performClick();
		}
		assertEquals(0, me.SpeedPoint());
	}

	/** G1: the Exp a tweet earns, and the level, are kept for the next start. */
	@Test
	public void earnedExpIsKept() throws Exception {
		Device.withAccounts("alice");
		org.robolectric.android.controller.ActivityController<TwitterProjectActivity> main = org.robolectric.Robolectric
				.buildActivity(TwitterProjectActivity.class).setup();
		Device.home(main.get());
		int before = Biyooooon.getExp();
		int levelBefore = Biyooooon.getLevel();
		((android.widget.EditText) main.get().findViewById(R.id.Maina_editText_ex)).setText("Earning a little Exp");
		main.get().findViewById(R.id.Maina_button_ex).performClick();
		// Waits on both Exp and level, since posting may change either one.
		TestApp.waitFor(() -> Biyooooon.getExp() != before || Biyooooon.getLevel() != levelBefore);
		int earned = Biyooooon.getExp();
		int level = Biyooooon.getLevel();
		main.pause().stop().destroy();
		// After the main screen is destroyed, the reset stands for a new process. Values read
		// after the next setup must therefore come from storage.
		TestApp.reset();
		org.robolectric.Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		assertEquals(earned, Biyooooon.getExp());
		assertEquals(level, Biyooooon.getLevel());
	}
}
