/*
 * Builds and shows a battle-status dialog for the stored player, wiring its bars, labels, stat
 * buttons, checkbox and five action buttons to one PlayUserStatus. showDialog fetches the player
 * from Biyooooon or creates and registers one, fills the views from it, and attaches listeners
 * that share the same ProgressBar and TextView arrays. An action click runs one MatchPlayer tweet
 * method, then locks the player and starts the static timer ct, whose onFinish clears the lock.
 * Stat clicks adjust attack, defense or speed and start a 30 s timer only when ct is null, and
 * stopTimer cancels ct and drops it.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import twitter4j.Twitter;

/**
 * 新しいバトルステータスです
 */
public class MatchPlayerDialog {
	/**
	 * Indexes into the progressBar and textView arrays built in showDialog: slots 0 and 1 hold HP
	 * and MP, slots 2 to 4 the three adjustable stats. SetValueOnClickListener uses the same value
	 * to pick both the stat and its views.
	 */
	private static final int hitPoint = 0;
	private static final int magicPoint = 1;
	private static final int attackPoint = 2;
	private static final int defensePoint = 3;
	private static final int speedPoint = 4;

	/**
	 * Fixed maximum for the attack, defense and speed bars; the HP and MP bars take their maximum
	 * from the player instead, and a ProgressBar shows any larger value as full.
	 */
	private static final int statusMaxNum = 250;

	private PlayUserStatus pus;
	private View v;
	/**
	 * Static, so one timer is shared by every dialog instance and by stopTimer; action clicks
	 * replace it, a stat click sets it only when null, and only stopTimer sets it back to null.
	 */
	private static CountDownTimer ct = null;
	/**
	 * Account list from the TwitterHolder data; supplies the default screen name for the title and
	 * the default Twitter client for each action.
	 */
	private final TwitterArray twitterArray;

	private Context context;

	MatchPlayerDialog(Context context) {
		this.context = context;
		MyTwitterData tdata = TwitterHolder.getInstance(context);
		this.twitterArray = tdata.twitterArray;
	}

	/**
	 * Inflates the layout, loads or creates the player, fills every view from it and shows the
	 * dialog. A player created here is stored with Biyooooon.setMyPlayer, so later calls reuse it
	 * rather than making a fresh one.
	 */
	public void showDialog() {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = factory.inflate(R.layout.twitter_play, null);
		pus = Biyooooon.getMyPlayer();
		if (pus == null) {
			pus = new PlayUserStatus(context, true);
			Biyooooon.setMyPlayer(pus);
		}
		final ProgressBar[] progressBar = new ProgressBar[5];
		final TextView[] textView = new TextView[5];
		final Button[] button_UP = new Button[3];
		final Button[] button_DOWN = new Button[3];
		progressBar[0] = (ProgressBar) v.findViewById(R.id.Play_progressBar_HP);
		progressBar[1] = (ProgressBar) v.findViewById(R.id.Play_progressBar_MP);
		progressBar[2] = (ProgressBar) v.findViewById(R.id.Play_progressBar_1);
		progressBar[3] = (ProgressBar) v.findViewById(R.id.Play_progressBar_2);
		progressBar[4] = (ProgressBar) v.findViewById(R.id.Play_progressBar_3);
		textView[0] = (TextView) v.findViewById(R.id.Play_textView_HP);
		textView[1] = (TextView) v.findViewById(R.id.Play_textView_MP);
		textView[2] = (TextView) v.findViewById(R.id.Play_textView_Value_1);
		textView[3] = (TextView) v.findViewById(R.id.Play_textView_Value_2);
		textView[4] = (TextView) v.findViewById(R.id.Play_textView_Value_3);
		button_UP[0] = (Button) v.findViewById(R.id.Play_button_UP_1);
		button_UP[1] = (Button) v.findViewById(R.id.Play_button_UP_2);
		button_UP[2] = (Button) v.findViewById(R.id.Play_button_UP_3);
		button_DOWN[0] = (Button) v.findViewById(R.id.Play_button_DOWN_1);
		button_DOWN[1] = (Button) v.findViewById(R.id.Play_button_DOWN_2);
		button_DOWN[2] = (Button) v.findViewById(R.id.Play_button_DOWN_3);

		// For HP and MP, getHitPoint/getMagicPoint give the bar maximum and HitPoint/MagicPoint
		// the current value, shown as current/max, e.g. 80/120.
		progressBar[hitPoint].setMax(pus.getHitPoint());
		progressBar[hitPoint].setProgress(pus.HitPoint());
		textView[hitPoint].setText(pus.HitPoint() + "/" + pus.getHitPoint());

		progressBar[magicPoint].setMax(pus.getMagicPoint());
		progressBar[magicPoint].setProgress(pus.MagicPoint());
		textView[magicPoint].setText(pus.MagicPoint() + "/" + pus.getMagicPoint());

		progressBar[attackPoint].setMax(statusMaxNum);
		progressBar[attackPoint].setProgress(pus.AttackPoint());
		textView[attackPoint].setText(String.valueOf(pus.AttackPoint()));
		// button_UP and button_DOWN indexes 0 to 2 map to attack, defense and speed; each listener
		// gets the shared arrays so it can redraw its own slot.
		button_UP[0].setOnClickListener(new SetValueOnClickListener(attackPoint, true, progressBar,
				textView));
		button_DOWN[0].setOnClickListener(new SetValueOnClickListener(attackPoint, false, progressBar,
				textView));

		progressBar[defensePoint].setMax(statusMaxNum);
		progressBar[defensePoint].setProgress(pus.DefensePoint());
		textView[defensePoint].setText(String.valueOf(pus.DefensePoint()));
		button_UP[1].setOnClickListener(new SetValueOnClickListener(defensePoint, true, progressBar,
				textView));
		button_DOWN[1].setOnClickListener(new SetValueOnClickListener(defensePoint, false, progressBar,
				textView));

		progressBar[speedPoint].setMax(statusMaxNum);
		progressBar[speedPoint].setProgress(pus.SpeedPoint());
		textView[speedPoint].setText(String.valueOf(pus.SpeedPoint()));
		button_UP[2].setOnClickListener(new SetValueOnClickListener(speedPoint, true, progressBar,
				textView));
		button_DOWN[2].setOnClickListener(new SetValueOnClickListener(speedPoint, false, progressBar,
				textView));

		// Gives the player the HP bar and its label, the same objects held in the arrays.
		pus.setHitPointBar(progressBar[0], textView[0]);

		TextView title = (TextView) v.findViewById(R.id.Play_textView_title);
		title.setText(twitterArray.getDefaultScreenName() + " α版");

		TextView exp = (TextView) v.findViewById(R.id.Play_textView_exp);
		// Remaining skill is the skill total minus the three spent stats; e.g. 30 - 10 - 5 - 5
		// shows Skill:10. SetValueOnClickListener recomputes it the same way after each change.
		exp.setText("Lv." + Biyooooon.getLevel() + " Skill:"
				+ (pus.getSkillPoint() - pus.AttackPoint() - pus.DefensePoint() - pus.SpeedPoint()));
		final CheckBox check = (CheckBox) v.findViewById(R.id.Play_checkBox);
		// The checkbox mirrors the player's enabled state; while the lock flag is set, a change is
		// answered with a toast and the box is set back to its previous state.
		check.setChecked(pus.getIsEnabled());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!pus.getIsLockFlag()) pus.setIsEnabled(isChecked);
				else {
					Toast.makeText(context, "変えられないよ≡(　εX)", Toast.LENGTH_SHORT).show();
					check.setChecked(!isChecked);
				}
			}
		});

		Button[] button = new Button[5];
		button[0] = (Button) v.findViewById(R.id.Play_button1);
		button[1] = (Button) v.findViewById(R.id.Play_button2);
		button[2] = (Button) v.findViewById(R.id.Play_button3);
		button[3] = (Button) v.findViewById(R.id.Play_button4);
		button[4] = (Button) v.findViewById(R.id.Play_button5);
		// The five action buttons map to the mode constants declared below, and all share the same
		// arrays and checkbox.
		button[0].setOnClickListener(new AttackOnClickListener(SAttack, progressBar, textView, check));
		button[1].setOnClickListener(new AttackOnClickListener(KAttack, progressBar, textView, check));
		button[2].setOnClickListener(new AttackOnClickListener(ExAttack, progressBar, textView, check));
		button[3].setOnClickListener(new AttackOnClickListener(Defense, progressBar, textView, check));
		button[4].setOnClickListener(new AttackOnClickListener(nigeru, progressBar, textView, check));

		MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setView(v);
		dialog.show();
		// The view is handed to the player only after the dialog is shown.
		pus.setView(v);
	}

	/**
	 * Action modes used by the switch in AttackOnClickListener; each picks a MatchPlayer call, an
	 * MP requirement and a lock duration.
	 */
	private static final int SAttack = 0;
	private static final int KAttack = 1;
	private static final int ExAttack = 2;
	private static final int Defense = 3;
	private static final int nigeru = 4;

	/**
	 * Runs one action when the player is not locked, then blocks further actions until the timer
	 * ends. Lock times: SAttack 2 s, KAttack 10 s, ExAttack 18 s, Defense and nigeru 2 s. MP must
	 * exceed 10 for KAttack, 50 for ExAttack and 5 for Defense and nigeru, while SAttack needs
	 * none. Too little MP, or an exception from the call, shows a toast and returns without
	 * locking or starting a timer.
	 */
	public class AttackOnClickListener implements View.OnClickListener {
		private int mode;
		private ProgressBar[] progress;
		private TextView[] textView;
		private CheckBox check;

		AttackOnClickListener(int mode, ProgressBar[] progress, TextView[] textView, CheckBox check) {
			this.mode = mode;
			this.progress = progress;
			this.textView = textView;
			this.check = check;
		}

		@Override
		public void onClick(View v) {
			if (!pus.getIsLockFlag()) {
				pus.setIsEnabled(true);
				MatchPlayer mp = new MatchPlayer(context);
				Twitter twitter = twitterArray.getDefaultTwitter();
				// Default lock time in ms; KAttack keeps it because its case does not override it.
				int time = 10000;
				try {
					switch (mode) {
						case SAttack:
							mp.s_AttackTweet(twitter);
							time = 2000;
							break;
						case KAttack:
							if (pus.MagicPoint() > 10) {
								mp.k_AttackTweet(twitter);
								// MP is read again after the call, so the bar shows whatever value
								// the player holds once the tweet method returns.
								progress[1].setProgress(pus.MagicPoint());
								textView[1].setText(pus.MagicPoint() + "/" + pus.getMagicPoint());
							} else {
								Toast.makeText(context, "MPたりないよ≡(　εX)", Toast.LENGTH_SHORT).show();
								return;
							}
							break;
						case ExAttack:
							if (pus.MagicPoint() > 50) {
								mp.ex_AttackTweet(twitter);
								progress[1].setProgress(pus.MagicPoint());
								textView[1].setText(pus.MagicPoint() + "/" + pus.getMagicPoint());
								time = 18000;
							} else {
								Toast.makeText(context, "MPたりないよ≡(　εX)", Toast.LENGTH_SHORT).show();
								return;
							}
							break;
						case Defense:
							if (pus.MagicPoint() > 5) {
								mp.DefenseTweet(twitter);
								progress[1].setProgress(pus.MagicPoint());
								textView[1].setText(pus.MagicPoint() + "/" + pus.getMagicPoint());
								time = 2000;
							} else {
								Toast.makeText(context, "MPたりないよ≡(　εX)", Toast.LENGTH_SHORT).show();
								return;
							}
							break;
						case nigeru:
							if (pus.MagicPoint() > 5) {
								mp.SpeedTweet(twitter);
								progress[1].setProgress(pus.MagicPoint());
								textView[1].setText(pus.MagicPoint() + "/" + pus.getMagicPoint());
								time = 2000;
							} else {
								Toast.makeText(context, "MPたりないよ≡(　εX)", Toast.LENGTH_SHORT).show();
								return;
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "エラー≡(　εX)", Toast.LENGTH_SHORT).show();
					return;
				}
				// If the box was unticked, ticking it runs the checkbox listener, which at this
				// point still sees the lock clear and so sets enabled. Setting the lock first
				// would make that listener toast and undo the tick.
				check.setChecked(true);
				pus.setIsLockFlag(true);
				pus.setIsEnabled(true);
				// The interval equals the duration, so onTick does nothing useful and only
				// onFinish releases the lock. The old timer is cancelled before it is replaced.
				if (ct != null) ct.cancel();
				ct = new AtCountDownTimer(time, time).start();
			} else Toast.makeText(context, "≡(　εX)", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds or subtracts one point from the stat chosen by mode, then redraws that stat's bar and
	 * number and the remaining-skill text. Decrements stop at 0 via Math.max, so 0 - 1 stays 0;
	 * this method sets no upper limit on increments.
	 */
	public class SetValueOnClickListener implements View.OnClickListener {
		private int mode;
		private boolean isPlus;
		private ProgressBar[] progress;
		private TextView[] textView;

		// コンストラクタ
		SetValueOnClickListener(int mode, boolean isPlus, ProgressBar[] progress, TextView[] textView) {
			this.mode = mode;
			this.isPlus = isPlus;
			this.progress = progress;
			this.textView = textView;
		}

		@Override
		public void onClick(View view) {
			int num = 0;
			switch (mode) {// ステータスを+1か-1して新しい値を取得
				case attackPoint:
					if (isPlus) pus.AttackPoint(pus.AttackPoint() + 1);
					else pus.AttackPoint(Math.max(pus.AttackPoint() - 1, 0));
					num = pus.AttackPoint();
					break;
				case defensePoint:
					if (isPlus) pus.DefensePoint(pus.DefensePoint() + 1);
					else pus.DefensePoint(Math.max(pus.DefensePoint() - 1, 0));
					num = pus.DefensePoint();
					break;
				case speedPoint:
					if (isPlus) pus.SpeedPoint(pus.SpeedPoint() + 1);
					else pus.SpeedPoint(Math.max(pus.SpeedPoint() - 1, 0));
					num = pus.SpeedPoint();
					break;
			}
			progress[mode].setProgress(num);
			textView[mode].setText(String.valueOf(num));
			// Reads from the field v, the layout inflated by the latest showDialog call on this
			// dialog object.
			TextView exp = (TextView) v.findViewById(R.id.Play_textView_exp);
			exp.setText("Lv." + Biyooooon.getLevel() + " Skill:"
					+ (pus.getSkillPoint() - pus.AttackPoint() - pus.DefensePoint() - pus.SpeedPoint()));
			// Because ct returns to null only in stopTimer, once any timer has been assigned,
			// later stat clicks start none until stopTimer runs.
			if (ct == null) ct = new AtCountDownTimer(30000, 30000).start();
		}
	}

	/**
	 * As an inner class, its onFinish acts on the pus field of the dialog object that created the
	 * timer.
	 */
	private class AtCountDownTimer extends CountDownTimer {
		public AtCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		/**
		 * 制限時間経過時にロックを解除します
		 */
		@Override
		public void onFinish() {
			if (pus != null) pus.setIsLockFlag(false);
		}
	}

	/**
	 * カウントダウンタイマを解除します
	 */
	public static void stopTimer(Context context) {
		if (ct != null) ct.cancel();// カウントダウンタイマ解除
		// Clearing ct lets the next stat click start a fresh 30 s timer.
		ct = null;
	}
}
