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
		main.findViewById(R.id.Main_imageButton_Search).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.Play_checkBox)).setChecked(true);
		PlayUserStatus me = Biyooooon.getMyPlayer();
		int before = me.HitPoint();
		int power = me.DefensePoint() + me.getExDefensePoint() + 5;

		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		String attack = encryption.encrypt(MatchPlayer.Key, "S,bob," + power + "," + System.currentTimeMillis() + ",E");
		Device.postAs("bob", MatchPlayer.Play + attack);
		TestApp.waitFor(() -> me.HitPoint() != before);
		assertEquals(before - 5, me.HitPoint());
	}
}
