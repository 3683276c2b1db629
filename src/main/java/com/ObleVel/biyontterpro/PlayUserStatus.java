/*
 * Holds one battle participant's stats, with maximum HP, MP and skill points derived from the
 * level, and for the local player (isMine) loads and saves current values through the default
 * SharedPreferences. The create*String methods spend MP, persist it and return comma-separated
 * action messages, or null when the player is down or MP is short. HitPoint(int) is the single
 * path for HP changes: a value of zero or less runs the defeat sequence and then refills HP. When
 * isEnable is set, a MyHandler posts itself every INTERVAL seconds to regenerate HP and MP.
 * isEnable is static, so every instance shares it.
 */
package com.ObleVel.biyontterpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

import twitter4j.TwitterException;

public class PlayUserStatus {
	public static final String HIT = "HITPOINT";
	private static final String MAGIC = "MAGICPOINT";
	private static final String ATTACK = "ATTACKPOINT";
	private static final String DEFENSE = "DEFENSEPOINT";
	private static final String SPEED = "SPEEDPOINT";
	private static final String DATE = "LASTDATE";
	/**
	 * Static, so it is shared across all instances and also read by every MyHandler to decide
	 * whether to reschedule.
	 */
	private static boolean isEnable = false;
	private static final String Intro = "Intro";
	public static final String ISLOCK = "TwitterMatchIsLock";
	public static final String ISENABLED = "TwitterMatchEnabled";
	private static int TIMEOUT_MESSAGE = 1;
	private static int INTERVAL = 120;

	private int hitPoint = 0;
	private int magicPoint = 0;
	private int attackPoint = 0;
	private int defensePoint = 0;
	private int speedPoint = 0;
	private String name = new String();

	private int hitNow = 0;
	private int magicNow = 0;
	private int exDefensePoint = 0;
	private int exSpeedPoint = 0;
	private int skillPoint = 0;
	private boolean isMine = false;

	private ProgressBar bar = null;
	private TextView textView = null;
	private Context context;
	private boolean isLock = false;
	private Handler handler;
	private View v = null;
	private boolean deadflag = false;

	PlayUserStatus(Context context, boolean isMine) {
		this.context = context;
		this.isMine = isMine;
		// The maxima must be computed before reading preferences, because they are the defaults
		// for a missing HIT or MAGIC value.
		if (isMine) {
			getSkillPointValue();
			getHitPointValue();
			getMagicPointValue();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			hitNow = sp.getInt(HIT, hitPoint);
			magicNow = sp.getInt(MAGIC, magicPoint);
			attackPoint = sp.getInt(ATTACK, 0);
			defensePoint = sp.getInt(DEFENSE, 0);
			speedPoint = sp.getInt(SPEED, 0);
			long lastDate = sp.getLong(DATE, 0);
			isEnable = sp.getBoolean(ISENABLED, false);
			// Starts the regen loop; the first message only schedules the next one, so the first
			// regen comes INTERVAL seconds later.
			if (isEnable){
				handler = new MyHandler();
				handler.sendEmptyMessage(TIMEOUT_MESSAGE);
			}
			// The exception is swallowed and name stays empty if any link in the TwitterHolder
			// chain is null.
			try{
				name(TwitterHolder.getInstance(context).twitterArray
						.getDefaultScreenName());
			}catch(NullPointerException e){}
		}
	}
	public void setView(View v){
		this.v = v;
	}

	public boolean getIsEnabled() {
		return isEnable;
	}

	public void setIsEnabled(boolean isEnable) {
		PlayUserStatus.isEnable = isEnable;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(ISENABLED, isEnable).commit();
		// The old handler's pending message is removed first, so two loops do not run at once;
		// disabling only stops rescheduling at the next tick.
		if (isEnable){
			if (handler != null)
				handler.removeMessages(TIMEOUT_MESSAGE);
			handler = new MyHandler();
			handler.sendEmptyMessage(TIMEOUT_MESSAGE);
		}
	}

	/**
	 * Succeeds with probability floor(log10(num+1)*10) percent: for num=9 that is 10%, and for
	 * num=99 it is 20%.
	 */
	public boolean speedTh(int num) {
		int sNum = new Random().nextInt(100);
		if (sNum < (int) (Math.log10(num + 1) * 10))
			return true;
		else
			return false;
	}

	public boolean getIsLockFlag() {
		return isLock;
	}

	public void setIsLockFlag(boolean isLock) {
		this.isLock = isLock;
	}

	public void setHitPointBar(ProgressBar bar, TextView textView) {
		this.bar = bar;
		this.textView = textView;
	}

	public ProgressBar getHitProgress() {
		return bar;
	}

	public TextView getHitTextView() {
		return textView;
	}

	private void getSkillPointValue() {
		// Level 20 gives 40*log10(5)+20 = 47.96, truncated to 47.
		skillPoint = (int) (40.0 * Math.log10(0.2
				* Biyooooon.getLevel() + 1.0)
				+ Biyooooon.getLevel());
	}

	private void getHitPointValue() {
		// Level 0 gives 20 and level 20 gives 100*log10(5)+20+20, which truncates to 109.
		hitPoint = (int) (100.0 * Math.log10(0.2
				* Biyooooon.getLevel() + 1.0)
				+ Biyooooon.getLevel() + 20);
	}

	private void getMagicPointValue() {
		// Level 20 gives 50*log10(5)+20+5, which truncates to 59.
		magicPoint = (int) (50.0 * Math.log10(0.2
				* Biyooooon.getLevel() + 1.0)
				+ Biyooooon.getLevel() + 5);
	}

	public int getSkillPoint() {
		return skillPoint;
	}

	public int getHitPoint() {
		return hitPoint;
	}

	public int getMagicPoint() {
		return magicPoint;
	}

	/**
	 * The first field is the literal "Intro", then the name and the five stats, all separated by
	 * commas.
	 */
	public String createInvateString() {
		return String.format("%s,%s,%d,%d,%d,%d,%d", Intro, name, hitPoint,
				magicPoint, attackPoint, defensePoint, speedPoint);
	}

	/**
	 * Costs no MP; power is attackPoint plus 5..29, followed by the current epoch milliseconds and
	 * a trailing "E".
	 */
	public String createSmAttackString() {
		if (deadflag) {
			return null;
		} else {
			int ran = new Random().nextInt(25) + 5;
			return String.format("%s,%s,%d,%d,E", "S", name, attackPoint + ran,
					new Date().getTime());
		}
	}

	public String createKmAttackString() {
		if (deadflag || (magicNow < 10)) {
			return null;
		} else {
			// MP is deducted and committed before the message is built, so it is spent even if the
			// caller never sends the string.
			magicNow -= 10;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putInt(MAGIC, magicNow).commit();
			// The bonus is 15..44 for a 10 MP cost.
			int ran = new Random().nextInt(30) + 15;
			return String.format("%s,%s,%d,%d,E", "K", name, attackPoint + ran,
					new Date().getTime());
		}
	}

	public String createExAttackString() {
		if (deadflag || (magicNow < 25)) {
			return null;
		} else {
			magicNow -= 25;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putInt(MAGIC, magicNow).commit();
			// The bonus is 30..79 for a 25 MP cost.
			int ran = new Random().nextInt(50) + 30;
			return String.format("%s,%s,%d,%d,E", "E", name, attackPoint + ran,
					new Date().getTime());
		}
	}

	public String createDefenseString() {
		if (deadflag || (magicNow < 5)) {
			return null;
		} else {
			magicNow -= 5;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putInt(MAGIC, magicNow).commit();
			// The same 30..54 bonus is added to exDefensePoint and keeps accumulating until
			// clearExDefensePoint is called.
			int ran = new Random().nextInt(25) + 30;
			setExDefensePoint(ran);
			return String.format("%s,%s,%d,%d,E", "D", name,
					defensePoint + ran, new Date().getTime());
		}
	}

	public String createSpeedString() {
		if (deadflag || (magicNow < 5)) {
			return null;
		} else {
			magicNow -= 5;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putInt(MAGIC, magicNow).commit();
			// The bonus is 40..64, and it also accumulates into exSpeedPoint.
			int ran = new Random().nextInt(25) + 40;
			setExSpeedPoint(ran);
			return String.format("%s,%s,%d,%d,E", "H", name, speedPoint + ran,
					new Date().getTime());
		}
	}

	private void setExDefensePoint(int num) {
		exDefensePoint += num;
	}

	public int getExDefensePoint() {
		return exDefensePoint;
	}

	public void clearExDefensePoint() {
		exDefensePoint = 0;
	}

	public void clearExSpeedPoint() {
		exSpeedPoint = 0;
	}

	private void setExSpeedPoint(int num) {
		exSpeedPoint += num;
	}

	public int getExSpeedPoint() {
		return exSpeedPoint;
	}

	public void HitPoint(int point) {
		// Defeat path: point is replaced by the maximum, so hitNow is refilled, and the player
		// stays blocked by deadflag.
		if (point <= 0) {
			point = getHitPoint();
			String status = String.format("%sは倒れた≡(　εX)"+Biyooooon.returnExp(7), name);
			Biyooooon.writeExp(context);
			Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
			deadflag = true;
			try{
				// This throws if v was never set; the catch keeps the rest of the defeat sequence
				// running.
				setIsEnabled(false);
				((CheckBox)v.findViewById(R.id.Play_checkBox)).setChecked(false);
			}catch(Exception e){}
			// A single 90-second timer clears deadflag, which lets the create*String methods
			// return messages again.
			new CountDownTimer(90000, 90000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					deadflag = false;
				}
			}.start();
			// The status update runs on a new thread, keeping network I/O off the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						TwitterHolder.getInstance(context).twitterArray
								.getDefaultTwitter().updateStatus(status);
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// Values above the maximum are capped; for example, 150 with a maximum of 109 stores 109.
		hitNow = Math.min(point, getHitPoint());
		if (isMine)
			saveStatus();
		// The catch ignores a null bar or text view, which happens when setHitPointBar was not
		// called.
		try {
			bar.setProgress(hitNow);
			textView.setText(hitNow + "/" + getHitPoint());
		} catch (Exception e) {
		}
	}

	public void MagicPoint(int point) {
		magicNow = Math.min(point, getMagicPoint());
		if (isMine)
			saveStatus();
	}

	public void AttackPoint(int point) {
		// attack+defense+speed may not exceed skillPoint. With skill 47, defense 20 and speed 20,
		// attack 7 is accepted and 8 is rejected with a toast. Either way the status is saved.
		if ((skillPoint - (defensePoint + point + speedPoint)) >= 0) {
			attackPoint = point;
		} else {
			Toast.makeText(context, "≡(　εX)", Toast.LENGTH_SHORT).show();
		}
		if (isMine)
			saveStatus();
	}

	public void DefensePoint(int point) {
		if ((skillPoint - (attackPoint + point + speedPoint)) >= 0) {
			defensePoint = point;
		} else {
			Toast.makeText(context, "≡(　εX)", Toast.LENGTH_SHORT).show();
		}
		if (isMine)
			saveStatus();
	}

	public void SpeedPoint(int point) {
		if ((skillPoint - (attackPoint + defensePoint + point)) >= 0) {
			speedPoint = point;
		} else {
			Toast.makeText(context, "≡(　εX)", Toast.LENGTH_SHORT).show();
		}
		if (isMine)
			saveStatus();
	}

	public void name(String name) {
		this.name = name;
	}

	public int HitPoint() {
		return hitNow;
	}

	public int MagicPoint() {
		return magicNow;
	}

	public int AttackPoint() {
		return attackPoint;
	}

	public int DefensePoint() {
		return defensePoint;
	}

	public int SpeedPoint() {
		return speedPoint;
	}

	public String name() {
		return name;
	}

	/**
	 * Each key is committed separately, and the save time is stored under DATE.
	 */
	private void saveStatus() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(HIT, hitNow).commit();
		sp.edit().putInt(MAGIC, magicNow).commit();
		sp.edit().putInt(ATTACK, attackPoint).commit();
		sp.edit().putInt(DEFENSE, defensePoint).commit();
		sp.edit().putInt(SPEED, speedPoint).commit();
		sp.edit().putLong(DATE, new Date().getTime()).commit();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		private boolean first = false;

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == TIMEOUT_MESSAGE) {
				// The first message only arms the delay without regenerating.
				if (!first) {
					first = true;
					if (isEnable)
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, INTERVAL*1000);
				} else {
					// HP regains max/20+1 and MP regains max/10+1, both capped at the maximum. For
					// a maximum HP of 109 that is 6 per tick. hnum stays above zero, so a tick
					// does not reach the defeat path.
					int hnum = Math.min(getHitPoint() / 20 + HitPoint() + 1,
							getHitPoint());
					int mnum = Math.min(getMagicPoint() / 10 + MagicPoint()
									+ 1, getMagicPoint());
					HitPoint(hnum);
					MagicPoint(mnum);
					// Any missing view, including a null v, aborts the UI update silently, but the
					// next tick is still scheduled below.
					try {
						ProgressBar[] progressBar = new ProgressBar[2];
						TextView[] textView = new TextView[2];
						progressBar[0] = (ProgressBar) v
								.findViewById(R.id.Play_progressBar_HP);
						progressBar[1] = (ProgressBar) v
								.findViewById(R.id.Play_progressBar_MP);
						textView[0] = (TextView) v.findViewById(R.id.Play_textView_HP);
						textView[1] = (TextView) v.findViewById(R.id.Play_textView_MP);
						progressBar[0].setProgress(hnum);
						progressBar[1].setProgress(mnum);
						textView[0].setText(hnum + "/" + getHitPoint());
						textView[1].setText(mnum + "/" + getMagicPoint());
					} catch (Exception e) {
					}
					if (isEnable)
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, INTERVAL*1000);
				}
			} else {
				super.dispatchMessage(msg);
			}
		}
	}
}
