/*
 * Keeps the user's mute rules (per user id, per client name, per text regex) and a character-count
 * filter, and applies them to each incoming status in judgeMute. The first three rule sets are
 * saved together to one private serialized file: the constructor loads them, and the set, remove
 * and clear methods rewrite the whole file after they change anything. judgeMute returns true when
 * a status should be hidden. Along the way it may favorite, retweet or post a copy of the status
 * text through the default account. The copy cooldown flag and the auto-favorite account are
 * static, so every instance shares them.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.NumberOfCharacterData;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import twitter4j.TwitterException;
import twitter4j.UserMentionEntity;

public class TwitterOption {
	private final Context context;
	private TwitterAction twitterAction = null;
	/**
	 * Kept in insertion order, and add does not check for duplicates, so the same pattern can be
	 * stored twice.
	 */
	private ArrayList<MuteWordID> muteWord = new ArrayList<MuteWordID>();
	/**
	 * Keyed by client name, so muting a client again replaces its earlier rule and mode.
	 */
	private HashMap<String, MuteClientID> muteClient = new HashMap<String, MuteClientID>();
	/**
	 * Keyed by user id, so setting a new rule for a user replaces the old one.
	 */
	private HashMap<Long, MuteNameID> mute = new HashMap<Long, MuteNameID>();
	private static final String SaveData = "TwitterBiyonSaveMuteData.dat";
	private NumberOfCharacterData[] numberFilter = null;
	/**
	 * Shared by all instances. While non-null, judgeMute favorites every status not posted by the
	 * default user through this account.
	 */
	private static TwitterUser myEFB = null;

	/**
	 * Stays true for three seconds after a copy rule fires. judgeMute seeds its local copy flag
	 * from it, so no second copy is posted in that window.
	 */
	private static boolean isCopy = false;

	public TwitterOption(Context context) {
		this.context = context;
		readOptionData();
	}

	/**
	 * The write order is users, clients, words, and readOptionData must read them in that same
	 * order. Exceptions are only logged.
	 */
	public void saveOptionData() {
		try {
			context.deleteFile(SaveData);
			FileOutputStream fos = context.openFileOutput(SaveData,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mute.values().toArray(
					new MuteNameID[mute.size()]));
			oos.writeObject(muteClient.values().toArray(
					new MuteClientID[muteClient.size()]));
			oos.writeObject(muteWord.toArray(new MuteWordID[muteWord.size()]));
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
		}
	}

	/**
	 * Assigns new empty collections instead of clearing the old ones, so references returned
	 * earlier by the getters still hold the old rules.
	 */
	public void cleanOptionData() {
		muteWord = new ArrayList<MuteWordID>();
		muteClient = new HashMap<String, MuteClientID>();
		mute = new HashMap<Long, MuteNameID>();
		saveOptionData();
	}

	/**
	 * Any read or cast failure resets all three rule sets to empty. numberFilter is loaded from its
	 * own file either way.
	 */
	public void readOptionData() {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(SaveData);
			ObjectInputStream ois = new ObjectInputStream(fis);
			MuteNameID[] nameid = (MuteNameID[]) ois
					.readObject();
			MuteClientID[] client = (MuteClientID[]) ois
					.readObject();
			Object wordOrig = ois.readObject();
			MuteWordID[] word = null;
			// A third entry stored as MuteClientID[] is converted: each clientName is compiled as
			// a regex and its mode is kept.
			if (wordOrig instanceof MuteClientID[]) {
				word = new MuteWordID[((MuteClientID[]) wordOrig).length];
				for (int i = 0; i < ((MuteClientID[]) wordOrig).length; i++) {
					MuteClientID tmpid = ((MuteClientID[]) wordOrig)[i];
					word[i] = new MuteWordID(Pattern
							.compile(tmpid.clientName), tmpid.mode);
				}
			} else if (wordOrig instanceof MuteWordID[]) {
				wordOrig = (MuteWordID[]) wordOrig;
				word = (MuteWordID[]) wordOrig;
			}
			// The fields are replaced only after all three reads and casts succeed, so a partly
			// read file never leaves mixed state.
			muteClient = new HashMap<String, MuteClientID>();
			mute = new HashMap<Long, MuteNameID>();
			muteWord = new ArrayList<MuteWordID>();
			for (MuteNameID name : nameid)
				mute.put(name.userId, name);
			for (MuteClientID name : client)
				muteClient.put(name.clientName, name);
			// word stays null when the third entry is neither array type, and the word list is
			// then left empty.
			if (word != null) for (MuteWordID name : word)
				muteWord.add(name);
			ois.close();
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
			muteClient = new HashMap<String, MuteClientID>();
			mute = new HashMap<Long, MuteNameID>();
			muteWord = new ArrayList<MuteWordID>();
		} finally {
			if (fis != null) try {
				fis.close();
			} catch (Exception e) {}
		}
		this.numberFilter = Number_of_charactersDialog
				.readNumFilter(context);
	}

	/**
	 * On confirm it adds or replaces the rule for userId. In mode 1 it also drops that user's
	 * statuses, and retweets by that user, from the adapter.
	 */
	public void setMuteUser(final Activity activity, final long userId, final String screenName,
			final TwitterAdapter adapter, final int mode) {
		new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity
				.getString(R.string.Mute_Settings_Message)
				+ "\n" + getModeStrings(mode) + screenName, R.drawable.comv,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mute.put(userId, new MuteNameID(
								userId, screenName, mode));
						if (mode == 1) {
							try {
								// Walks backwards so that removing an item does not shift the
								// indices still to be visited.
								for (int index = adapter.getCount() - 1; index >= 0; index--) {
									TwitterStatus ts = adapter.getItem(index);
									if (ts.getUserId() == userId
											|| (ts.getRetweet()) && ts.getRetweetUserId() == userId)
										adapter.remove(ts);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {}
						}
						saveOptionData();
						Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
					}
				}, null);
	}

	public HashMap<Long, MuteNameID> getMuteUser() {
		return mute;
	}

	public boolean removeMuteUser(MuteNameID muteName) {
		if (mute.containsKey(muteName.userId)) {
			mute.remove(muteName.userId);
			saveOptionData();
			return true;
		} else return false;
	}

	public void clearMuteUser() {
		mute.clear();
		saveOptionData();
	}

	public void setMuteClient(final Activity activity, final String client, final TwitterAdapter adapter, final int mode) {
		new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity
				.getString(R.string.Mute_Settings_Message)
				+ "\n" + getModeStrings(mode) + client, R.drawable.comv,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						muteClient.put(client, new MuteClientID(
								mode, client));
						try {
							// Matches the client by substring here, while judgeMute looks the
							// client up by exact key. Items are removed only in mode 1.
							if (mode == 1) for (int index = adapter.getCount() - 1; index >= 0; index--) {
								TwitterStatus ts = adapter.getItem(index);
								if (ts.getVia().contains(client))
									adapter.remove(ts);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {}
						saveOptionData();
						Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
					}
				}, null);
	}

	public HashMap<String, MuteClientID> getMuteClient() {
		return muteClient;
	}

	public boolean removeMuteClient(String client) {
		if (muteClient.containsKey(client)) {
			muteClient.remove(client);
			saveOptionData();
			return true;
		} else return false;
	}

	public void clearMuteClient() {
		muteClient.clear();
		saveOptionData();
	}

	/**
	 * The word is compiled as a regex when the user confirms. An invalid pattern shows its
	 * description and nothing is added or saved. Unlike the user and client setters, it does not
	 * filter the adapter.
	 */
	public void setMuteWord(final Activity activity, final String word,
			final int mode) {
		new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity
				.getString(R.string.Mute_Settings_Message)
				+ "\n" + getModeStrings(mode) + word, R.drawable.comv,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						try {
							muteWord.add(new MuteWordID(
									Pattern.compile(word), mode));
						} catch (PatternSyntaxException e) {
							Toast.makeText(activity, e.getDescription(), Toast.LENGTH_SHORT).show();
							return;
						}
						saveOptionData();
						Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
					}
				}, null);
	}

	/**
	 * Maps a rule mode to the label shown in the confirm dialog. Any mode other than 2 to 5,
	 * including 1, is labelled as a plain mute.
	 */
	private String getModeStrings(int mode) {
		String modeString;
		switch (mode) {
		case 2:
			modeString = "Favorite:";
			break;
		case 3:
			modeString = "Retweet:";
			break;
		case 4:
			modeString = "Copy:";
			break;
		case 5:
			modeString = "RT Mute:";
			break;
		default:
			modeString = "Mute:";
			break;
		}
		return modeString;
	}

	public ArrayList<MuteWordID> getMuteWord() {
		return muteWord;
	}

	/**
	 * Removes the first element equal to word, and saves only if one was found.
	 */
	public boolean removeMuteWord(MuteWordID word) {
		if (muteWord.remove(word)) {
			saveOptionData();
			return true;
		} else return false;
	}

	public void clearMuteWord() {
		muteWord.clear();
		saveOptionData();
	}

	public boolean judgeMute(final Context activity,
			final PageView<TwitterStatus, TwitterAdapter> userPage,
			final TwitterArray twitterArray, final TwitterStatus ts,
			final boolean isStream, final int mode) {
		// Created once, with the userPage from the first call, and reused for every later call.
		if (twitterAction == null)
			twitterAction = new TwitterAction(context, userPage);
		boolean result = false;
		boolean ismine = false;
		boolean protect = false;
		boolean fav = false;
		boolean rt = false;
		boolean copy = false;

		// Statuses posted by the default user skip the character filter and get no automatic
		// favorite, retweet or copy.
		if (ts.getUserId() == twitterArray.getDefaultUserId()) ismine = true;
		// Sets fav even when the status is already favorited, so a client rule later does not
		// favorite it again.
		if (!ismine && myEFB != null) {
			fav = true;
			if (!ts.getFavorite()) try {
				twitterAction.AsyncFavorite(myEFB.twitter, ts, true);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}

		// Returns before any rule is checked. The auto-favorite above has already been sent by
		// then.
		if ((ts.getRetweet()) && MySettings.isHideRetweet(context)) return true;
		else {
			if (ts.getIsProtected()) protect = true;
			// A status with any mention is treated like a protected one, so retweet and copy
			// actions skip it.
			if (ts.getuserMentionEntity() != null
					&& ts.getuserMentionEntity().length > 0) {
				protect = true;
				if (!ismine && MySettings.isMuteOtherMention(context)) {
					boolean isOwnTweet = false;
					// ステータスの本文にList別IDの@があれば無視する
					for (UserMentionEntity entity : ts.getuserMentionEntity())
						try {
							// This is a substring test: if the list screen name is "bob", a
							// mention of "bobby" also counts as own, and the status is kept.
							if (entity.getScreenName().contains(
									userPage.listStatus.userScreenName))
								isOwnTweet = true;
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					if (!isOwnTweet) return true;
				}
			}
			copy = isCopy;
			if (this.numberFilter != null && !ismine)
				for (final NumberOfCharacterData data : this.numberFilter) {
					final int number = data.getNumber_of_characters();
					final boolean isMore = data.isMore();
					// With isMore and a number of 140, texts of 140 or more characters match.
					// Otherwise texts of 140 or fewer match. Action 0 returns at once (unless mode
					// is 40), which skips every later rule.
					if (isMore && ts.getText().length() >= number || !isMore && ts.getText().length() <= number)
						switch (data.getAction()) {
						case 0:
							if (mode != 40)
								return true;
							break;
						case 1:
							if (isStream && !ismine && !protect)
								try {
									twitterAction.AsyncRetweet(
											twitterArray.getDefaultTwitter(), ts);
								} catch (TwitterException e) {
									e.printStackTrace();
								}
							rt = true;
							break;
						case 2:
							if (isStream && !ismine)
								try {
									twitterAction.AsyncFavorite(twitterArray.getDefaultTwitter(), ts, true);
								} catch (TwitterException e) {
									e.printStackTrace();
								}
							fav = true;
							break;
						case 3:
							if (isStream && !ismine && !protect && !copy)
								tweetCopy(activity, twitterArray, ts.getText().toString());
							copy = true;
							break;
						}
				}

			try {
				// The author's rule is looked up first, and the retweeter's rule is used only if
				// the author has none. Mode 5 hides only retweets.
				if (mute.containsKey(ts.getUserId()) || mute.containsKey(ts.getRetweetUserId())) {
					MuteNameID nameId;
					if (mute.containsKey(ts.getUserId())) nameId = mute.get(ts.getUserId());
					else nameId = mute.get(ts.getRetweetUserId());
					switch (nameId.mode) {
					case 1:
						if (mode != 40)
							result = true;
						break;
					case 2:
						// Unlike the client and word rules, favorite and retweet here do not check
						// the fav or rt flags.
						if (isStream && !ismine)
							try {
								twitterAction.AsyncFavorite(twitterArray.getDefaultTwitter(), ts, true);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						fav = true;
						break;
					case 3:
						if (isStream && !ismine && !protect)
							try {
								twitterAction.AsyncRetweet(twitterArray.getDefaultTwitter(), ts);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						rt = true;
						break;
					case 4:
						if (isStream && !ismine && !protect && !copy)
							tweetCopy(activity, twitterArray, ts.getText()
									.toString());
						copy = true;
						break;
					case 5:
						if (mode != 40
						&& ts.getRetweet()) result = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Looked up by exact via string, while setMuteClient's adapter sweep uses a
				// substring match.
				if (muteClient.containsKey(ts.getVia()))
					switch (muteClient.get(ts.getVia()).mode) {
					case 1:
						if (mode != 40)
							result = true;
						break;
					case 2:
						if (isStream && !ismine && !fav)
							try {
								twitterAction.AsyncFavorite(twitterArray.getDefaultTwitter(), ts, true);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						fav = true;
						break;
					case 3:
						if (isStream && !ismine && !protect && !rt)
							try {
								twitterAction.AsyncRetweet(twitterArray.getDefaultTwitter(), ts);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						rt = true;
						break;
					case 4:
						if (isStream && !ismine && !protect && !copy)
							tweetCopy(activity, twitterArray, ts.getText().toString());
						copy = true;
						break;
					case 5:
						if (mode != 40
						&& ts.getRetweet()) result = true;
						break;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every matching pattern applies its own action. Word actions do not set fav, rt or
			// copy, so two matching patterns can each trigger the same action.
			for (MuteWordID word : muteWord) {
				try {
					if (!word.regex.matcher(ts.getText().toString()).find()) continue;
					switch (word.mode) {
					case 1:
						if (mode != 40)
							result = true;
						break;
					case 2:
						if (isStream && !ismine && !fav)
							try {
								twitterAction.AsyncFavorite(twitterArray.getDefaultTwitter(), ts, true);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						break;
					case 3:
						if (isStream && !ismine && !protect && !rt)
							try {
								twitterAction.AsyncRetweet(twitterArray.getDefaultTwitter(), ts);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						break;
					case 4:
						if (isStream && !ismine && !protect && !copy)
							tweetCopy(activity, twitterArray, ts.getText().toString());
						break;
					case 5:
						if (mode != 40
						&& ts.getRetweet()) result = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// copy is also true when a copy rule matched but its conditions blocked posting, so
			// the cooldown still starts.
			if (copy) EnabledUnCopy();
		}
		return result;
	}

	/**
	 * Starts the three-second window only if none is running, so repeated matches do not extend
	 * it.
	 */
	private static void EnabledUnCopy() {
		if (!isCopy) {
			isCopy = true;
			new CountDownTimer(3000, 3000) {
				public void onTick(long millisUntilFinished) {}

				public void onFinish() {
					isCopy = false;
				}
			}.start();
		}
	}

	/**
	 * Posts the text as a new status on a background thread. Any failure is silently ignored.
	 */
	private void tweetCopy(Context context, final TwitterArray twitterArray,
			final String text) {
		new Thread(new Runnable() {

			public void run() {
				try {
					twitterArray.getDefaultTwitter().updateStatus(text);
				} catch (Exception e) {}
			}
		}).start();
	}

	public boolean getEFB() {
		return (myEFB != null);
	}

	public void setEFB(TwitterUser twitterUser) {
		myEFB = twitterUser;
	}

	/**
	 * Replaces the filter loaded from file in memory only. Nothing here persists it.
	 */
	public void setNumberOfCharacterData(NumberOfCharacterData[] data) {
		this.numberFilter = data;
	}
}
