/*
 * Saves and loads Java-serialized objects in the app's private file storage through the wrapped
 * Context. Text lists, tweet arrays, tab lists and user lists each go in their own file. Most
 * methods catch every exception, log it, and return null, false or an empty list instead of
 * throwing, so callers must check the result. Tweet text is written as plain strings by
 * writeSerializeData, and readSerializeData gives it back its mention spans through markUpTweets.
 * The user-list methods all share the fixed file SaveUserListData2.dat, and the tab methods share
 * SaveTagData.dat.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.ListStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import twitter4j.UserMentionEntity;

@SuppressWarnings({"unchecked", "unused"})
public class FileReadWrite {

	// Context used for every openFileOutput and openFileInput call; clearUserListSerializeData
	// uses its own parameter instead.
	private Context activity;

	public FileReadWrite(Context context) {
		activity = context;
	}

	public void userListWrite(
			ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList) {
		try {
			ArrayList<ListStatus> list = new ArrayList<ListStatus>();

			// Only each page's listStatus is collected; the pages and their adapters are not
			// written.
			for (int i = 0; i < pageList.size(); i++) {
				list.add(pageList.get(i).listStatus);
			}

			writeUserListSerializeData(list);
		} catch (Exception e) {
		}
	}

	public boolean userListWrite_rowData(ArrayList<ListStatus> list) {
		boolean ret = false;
		try {
			writeUserListSerializeData(list);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	public ArrayList<ListStatus> userListRead() {
		// Stays null when the file is missing, unreadable or does not hold an ArrayList.
		ArrayList<ListStatus> ret = null;
		try {
			ret = readUserListSerializeData();
		} catch (Exception e) {
		}
		return ret;
	}

	public void saveText(String fileName, ArrayList<String> screenList)
			throws IOException {
		FileOutputStream output = activity.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(output);
		// Stored as a String[] array, not as the list, so a file from saveText must be read with
		// loadText; readTextData casts to ArrayList and would fall back to an empty list.
		oos.writeObject(screenList.toArray(new String[screenList.size()]));
		oos.close();
	}

	public ArrayList<String> loadText(String fileName) throws IOException,
			ClassNotFoundException {
		// Unlike most methods here, IO and class errors reach the caller, including
		// FileNotFoundException when the file does not exist.
		FileInputStream input = activity.openFileInput(fileName);
		try {
			ObjectInputStream ois = new ObjectInputStream(input);
			ArrayList<String> screenList = new ArrayList<String>();
			String[] list = (String[]) ois.readObject();
			for (String str : list) {
				screenList.add(str);
			}
			ois.close();
			return screenList;
		} finally {
			input.close();
		}
	}

	/**
	 * テキストリストを保存するメソッド
	 */
	public void writeTextData(String TagName, ArrayList<String> adapter) {
		try {
			// ".dat" is appended to TagName, so readTextData must be given the same name without
			// the suffix.
			FileOutputStream fos = activity.openFileOutput(TagName + ".dat",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(adapter);
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
		}
	}

	public boolean writeDataObject(String name, Object obj) {
		boolean ret = false;
		try {
			FileOutputStream fos = activity.openFileOutput(name,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.close();
			ret = true;
		} catch (Exception e) {
			Log.d("FileDataObjectSave", e.getMessage() + e.toString());
		}
		return ret;
	}

	public Object readDataObject(String name) {
		Object ret = null;
		try {
			// Any failure, including a missing file or a class that no longer deserializes, yields
			// null; readTagSerializeData and readUserListSerializeData rely on this and then check
			// the type.
			FileInputStream fis = activity.openFileInput(name);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				ret = ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			Log.d("FileDataObjectRead", e.getMessage() + e.toString());
			ret = null;
		}
		return ret;
	}

	/**
	 * テキストリストを読み込むメソッド
	 */

	public ArrayList<String> readTextData(String TagName) {
		ArrayList<String> ret = null;
		try {
			FileInputStream fis = activity.openFileInput(TagName + ".dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			ret = (ArrayList<String>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
			// On failure an empty list is returned rather than null, so callers can iterate
			// without a check.
			ret = new ArrayList<String>();
		}
		return ret;

	}

	/**
	 * シリアライズされたデータを保存するメソッド
	 * 
	 * @param adapter
	 *            シリアライズするデータ
	 */
	public void writeSerializeData(String filename,
			ArrayList<TwitterStatus> adapter, int saveNum) {
		try {
			int size = adapter.size();
			// Only the first saveNum entries are written: with 50 tweets and saveNum 30, indexes 0
			// to 29 are cloned. A negative saveNum throws at the array allocation and ends in the
			// catch below.
			int save = Math.min(size, saveNum);
			TwitterStatus[] saveStatus = new TwitterStatus[save];
			for (int i = 0; i < save; i++) {
				// Working on clones means the text replacement below changes the copies, not the
				// items still held in adapter.
				saveStatus[i] = adapter.get(i).clone();
			}
			FileOutputStream fos = activity.openFileOutput(filename,
					Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				for (TwitterStatus data : saveStatus) {
					// Text is reduced to its plain String form, dropping any spans, before
					// writing; readSerializeData restores mention styling through markUpTweets.
					data.setText(data.getText().toString());
				}

				oos.writeObject(saveStatus);
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
			Log.v("FileDataSave", "かきこめねーし");
			e.printStackTrace();
		}
	}

	// Rebuilds the tweet text as a SpannableStringBuilder and styles each mentioned screen name
	// with R.style.MyTextAppearance, matching case-insensitively. Each search starts where the
	// previous match ended, so repeated names map to successive occurrences.
	public void markUpTweets(TwitterStatus ts) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(ts.getText());
		UserMentionEntity[] umh = ts.getuserMentionEntity();
		if (umh != null) {
			int position = 0;
			String str = ts.getText().toString().toLowerCase();
			for (UserMentionEntity um : umh) {
				try {
					// Example: for "hi @Bob and @amy" with mentions Bob then amy, the first search
					// finds index 3, styles 3 to 7 and moves position to 7; the second search
					// starts at 7, finds 12 and styles 12 to 16.
					position = str.indexOf(
							"@" + um.getScreenName().toLowerCase(), position);
					if (position == -1) {
						// The full-width at sign is searched from the start of the text, not from
						// position.
						position = str.indexOf(
								"＠" + um.getScreenName().toLowerCase(), 0);
					}
					TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(
							activity, R.style.MyTextAppearance);
					// If neither form is found, position is -1 and setSpan throws. The catch skips
					// that mention and leaves position at -1, which indexOf treats as 0 for the
					// next search.
					sb.setSpan(cyanTextAppearanceSpan, position, position + 1
							+ um.getScreenName().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					position += um.getScreenName().length() + 1;
				} catch (Exception e) {

				}
			}
		}
		// The text becomes a SpannableStringBuilder even when there are no mentions.
		ts.setText(sb);

	}

	/**
	 * シリアライズされたデータを読み込むメソッド
	 * 
	 * @return 読み込んだデータ
	 */
	public ArrayList<TwitterStatus> readSerializeData(String filename) {
		ArrayList<TwitterStatus> list = null;
		try {
			FileInputStream fis = activity.openFileInput(filename);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				TwitterStatus[] tsl = (TwitterStatus[]) ois.readObject();
				list = new ArrayList<TwitterStatus>();
				for (TwitterStatus ts : tsl) {
					// Each loaded tweet gets its mention spans back before it is added.
					markUpTweets(ts);
					list.add(ts);
				}
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
			Log.v("FileDataSave", "よみこめねーし");
			// Returns null rather than an empty list when reading fails.
			list = null;
		}
		return list;
	}

	/**
	 * タブをシリアライズして保存しておくメソッド
	 * 
	 * @param adapter
	 *            このアプリで使っているタブのアダプタのリスト内容
	 */
	public void writeTagSerializeData(ArrayList<DialogStatus> adapter) {
		try {
			FileOutputStream fos = activity.openFileOutput("SaveTagData.dat",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The caller's list is trimmed in place before writing. Entries from index 21 upward
			// are removed, so at most 21 remain: with 25 items, indexes 24 down to 21 go.
			if (adapter.size() > 20) {
				for (int i = adapter.size() - 1; i > 20; i--) {
					adapter.remove(i);
				}
			}

			oos.writeObject(adapter);
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
		}
	}

	/**
	 * シリアライズしたタブのデータを読み込むメソッド
	 * 
	 * @return シリアライズデータを解凍したタブのリスト内容
	 */
	public ArrayList<DialogStatus> readTagSerializeData() {
		Object ret = readDataObject("SaveTagData.dat");
		// Any content that is not a list yields null. The element type is not checked, so a wrong
		// element class fails only when an item is used.
		return ret instanceof ArrayList ? (ArrayList<DialogStatus>) ret : null;
	}

	/**
	 * データのリストをシリアライズして保存しておくメソッド
	 * 
	 * @param adapter
	 *            保存するデータのリスト
	 */
	public <T> void writeAllSerializeData(ArrayList<T> adapter, String name) {
		try {
			FileOutputStream fos = activity.openFileOutput(name,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Same in-place trimming to at most 21 items as writeTagSerializeData, whatever the
			// element type T.
			if (adapter.size() > 20) {
				for (int i = adapter.size() - 1; i > 20; i--) {
					adapter.remove(i);
				}
			}

			oos.writeObject(adapter);
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * シリアライズしたデータのリストを読み込むメソッド
	 * 
	 * @return シリアライズデータを解凍したデータのリスト内容
	 */
	public <T> ArrayList<T> readAllSerializeData(String name) {
		ArrayList<T> ret = null;
		try {
			FileInputStream fis = activity.openFileInput(name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The unchecked cast only fixes the list type; elements are not checked here.
			ret = (ArrayList<T>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * ユーザーリストをシリアライズして保存しておくメソッド
	 * 
	 * @param adapter
	 *            ユーザーリストのリスト
	 */
	public void writeUserListSerializeData(ArrayList<ListStatus> adapter) {
		try {
			FileOutputStream fos = activity.openFileOutput(
					"SaveUserListData2.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(adapter);
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
		}
	}

	public void clearUserListSerializeData(Activity activity) {
		try {
			// Deletes through the given activity, not the stored context. deleteFile reports an
			// absent file by returning false, and that result is ignored.
			activity.deleteFile("SaveUserListData2.dat");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ユーザーリストのシリアライズデータを読み込むメソッド
	 * 
	 * @return シリアライズデータを解凍したユーザーリストのリスト内容
	 */
	public ArrayList<ListStatus> readUserListSerializeData() {
		// Same null-on-failure and type-check pattern as readTagSerializeData.
		Object ret = readDataObject("SaveUserListData2.dat");
		return ret instanceof ArrayList ? (ArrayList<ListStatus>) ret : null;
	}
}
