/*
 * Keeps one static experience score and level that rise or fall with the user's actions, together
 * with a player status. readExp loads the score from preferences, falling back to a private file
 * when the stored values are the defaults. It then derives the next-level threshold and creates
 * the player. returnExp changes nothing until readExp has run, because exp starts at -1. Changes
 * are pushed to a progress bar and level label registered by the UI, with a toast on each level
 * change once a context is set. makeBiyoooon is a separate text helper, and the tmp fields hold a
 * screen name, number and ID for later reads.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Biyooooon {

	public static final int TWEET = 1;
	public static final int FAVORITE = 2;
	public static final int REPLY = 3;
	public static final int RETWEET = 4;

	public static final int FAVOYOU = 5;
	public static final int REPYOU = 6;

	public static final int OUT = 7;
	public static final int SENDEN = 8;

	/**
	 * -1 marks values not loaded yet; readExp replaces them.
	 */
	private static int exp = -1;
	private static int level = -1;
	private static int nextLevelExp = -1;

	private static final String Key = new String("TwitterExp");
	private static final String LKey = new String("TwitterLevel");
	private static final String FILEBIYON = new String("BiyonExpData");

	private static PlayUserStatus myPlayer = null;

	private static ProgressBar expProgress = null;
	private static TextView levelLabel = null;

	private static Context appContext = null;

	private static String tmpScreen = null;
	private static int tmpNum = -1;
	private static long tmpId = -1;

	public static void setExpProgress(final ProgressBar Progress) {
		expProgress = Progress;
		expProgress.setFocusable(false);
	}

	public static void setContext(final Context context) {
		appContext = context;
	}

	public static PlayUserStatus getMyPlayer() {
		return myPlayer;
	}

	public static void setMyPlayer(final PlayUserStatus my) {
		myPlayer = my;
	}

	private static void setMaxProgress() {
		// View updates swallow exceptions, so a failing widget does not stop a score change.
		try {
			if (expProgress != null) {
				expProgress.setMax(nextLevelExp);
			}
		} catch (Exception e) {
		}
	}

	private static void setProgressValue() {
		try {
			if (expProgress != null) {
				expProgress.setProgress(exp);
			}
		} catch (Exception e) {
		}
	}

	public static void setLevelLabel(final TextView levelText) {
		levelLabel = levelText;
	}

	private static void setLevelLabelValue() {
		try {
			if (levelLabel != null) {
				levelLabel.setText(String.format("Lv.%d", level));
			}
		} catch (Exception e) {
		}
	}

	// ビヨンの計算をする
	public static synchronized String makeBiyoooon(final String target, final int maxLength) {

		String result_bi;
		try {

			final StringBuilder sb = new StringBuilder();
			sb.append(target);

			final Random rnd = new Random();
			final int add_num = (int) rnd.nextInt(25);
			// Inserts 0 to 24 extra copies of target. Each position is below the current length,
			// so no copy lands after the final character.
			for (int i = 0; i < add_num; i++) {

				sb.insert(rnd.nextInt(sb.length()), target);
			}

			final int hp = rnd.nextInt(50);

			// Two hp values out of fifty, a 4% chance, add the emoticon.
			if ((hp == 20) || (hp == 30)) {
				sb.insert(rnd.nextInt(sb.length()), "(っ'ヮ'c)");
			}

			if (sb.length() > maxLength) {
				result_bi = sb.substring(0, maxLength);
			} else {
				result_bi = new String(sb);
			}
		} catch (Exception e) {
			// An empty target makes nextInt(0) throw whenever an insert is tried, and that ends up
			// here.
			result_bi = new String("･ﾟ･(ﾉД`;)･ﾟ･");
		}

		return result_bi;
	}

	// getter
	public static int getExp() {
		return exp;
	}

	// setter
	public static void setExpLevel(final Context context, final int mexp, final int mlevel) {
		exp = mexp;
		level = mlevel;

		writeExp(context);
	}

	public static int readExp(final Context context) {

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		exp = sp.getInt(Key, 0);
		level = sp.getInt(LKey, 1);

		// The stored values are clamped to exp of at least 0 and level of at least 1. Exp 0 at
		// level 1 counts as nothing saved and triggers the file fallback.
		if (exp < 0) {
			exp = 0;
		}
		if (level < 1) {
			level = 1;
		}
		if ((exp == 0) && (level == 1)) {
			readFileExp(context);
		}

		// The threshold has to be computed before the progress maximum is set from it.
		getLevelExp();

		try {
			setMaxProgress();
			setLevelLabelValue();
		} catch (Exception e) {

		}
		try {
			myPlayer = new PlayUserStatus(context, true);
		} catch (Exception e) {

		}
		return exp;
	}

	static public void writeExp(final Context context) {

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(Key, exp).commit();
		sp.edit().putInt(LKey, level).commit();

	}

	static public int readFileExp(final Context context) {
		try {
			final FileInputStream fis = context.openFileInput(FILEBIYON + ".dat");

			final ObjectInputStream ois = new ObjectInputStream(fis);
			// The file holds exp and then level as two ints, the order writeFileExp uses. On a
			// read error the current values stay.
			exp = ois.readInt();
			level = ois.readInt();
			ois.close();

		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());

		}
		return exp;
	}

	public static void writeFileExp(final Context context) {
		try {
			final FileOutputStream fos = context.openFileOutput(FILEBIYON + ".dat", Context.MODE_PRIVATE);

			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(exp);
			oos.writeInt(level);
			oos.close();

		} catch (Exception e) {
			Log.d("ExpDataSave", e.getMessage() + e.toString());
		}
	}

	public static synchronized int returnExp(final int type) {
		int exOne = -1;
		if (exp != -1) {

			final Random rd = new Random();

			// sin of a whole number of radians lies between -1 and 1, so the random part is an
			// integer from -64 to 64 before the type's base is added. REPYOU keeps only the
			// absolute value, and an unknown type gets just the random part.
			exOne = (int) (64 * Math.sin(rd.nextInt(100)));
			switch (type) {
				case TWEET:
					exOne += 128;
					break;
				case FAVORITE:

					exOne += 64;
					if (myPlayer != null) {

						myPlayer.HitPoint(5 + myPlayer.HitPoint());

					}
					break;
				case REPLY:
					exOne += 256;
					break;
				case RETWEET:
					exOne += 192;
					if (myPlayer != null) {
						myPlayer.MagicPoint(3 + myPlayer.MagicPoint());
					}
					break;
				case FAVOYOU:
					exOne -= 16;
					break;
				case REPYOU:
					exOne = Math.abs(exOne);
					if (myPlayer != null) {
						myPlayer.HitPoint(5 + myPlayer.HitPoint());
						myPlayer.MagicPoint(3 + myPlayer.MagicPoint());
					}
					break;
				case OUT:
					exOne -= 512;
					break;
				case SENDEN:
					exOne += 1024;
					break;

			}
			exp += exOne;

			// Overflow carries into the next level, at most one level per call. At level 1 the
			// threshold is 256, so exp 300 becomes 44 at level 2.
			if (exp > nextLevelExp) {
				exp -= nextLevelExp;
				level++;
				getLevelExp();
				setMaxProgress();
				if (appContext != null) {
					Toast.makeText(appContext, "LvUP!!≡(\u3000ε:)", Toast.LENGTH_SHORT).show();
				}
				setLevelLabelValue();

			} else if (exp < 0) {
				level--;
				if (level < 1) {
					level = 1;
					exp = 0;
				} else {
					if (appContext != null) {
						Toast.makeText(appContext, "LvDOWN!!≡(\u3000εX)", Toast.LENGTH_SHORT).show();
					}
				}
				getLevelExp();
				if (exp < 0) {
					exp = Math.max(0, exp + nextLevelExp);
				}
				setMaxProgress();
				setLevelLabelValue();

			}
			setProgressValue();

		}
		return exOne;
	}

	public static int getLevel() {
		return level;
	}

	public static int getNextExp() {
		return nextLevelExp;
	}

	public static void setValue() {
		setMaxProgress();
		setProgressValue();
		setLevelLabelValue();
	}

	// レベルから次のレベルまでに必要なEXP (256 * level^1.5) を求める
	private static void getLevelExp() {
		if (level != -1) {
			// Truncated to an int: level 1 gives 256, level 2 gives 724 and level 4 gives 2048.
			nextLevelExp = (int) (256 * Math.pow(level, 1.5));
		}
	}

	public static synchronized void setScreenName(final String screenName, final int num, final long id) {
		tmpScreen = screenName;
		tmpNum = num;
		tmpId = id;
	}

	public static String getTmpScreenName() {
		return tmpScreen;
	}

	public static int getTmpNum() {
		return tmpNum;
	}

	public static long getTmpId() {
		return tmpId;
	}
}
