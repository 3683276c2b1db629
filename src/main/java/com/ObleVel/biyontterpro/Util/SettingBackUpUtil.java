/*
 * Backs up and restores the app's state in a folder on external storage: an Exp record, the
 * default SharedPreferences with the column and tweet menu lists, and the account list. Each show
 * dialog lets the user pick a folder and stores it in root. It then offers one button per kind of
 * data plus a 全て button, and each button calls the matching save or read method. Exp is written
 * and read on the calling thread. Settings and accounts run in AsyncTasks whose doInBackground
 * reads root when it runs, so root must be set before a task starts. Every read goes through
 * BackupInputStream, which refuses classes outside a fixed list.
 */
package com.ObleVel.biyontterpro.Util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.ListStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.PlayUserStatus;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.file.DirSelectionDialog;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * バックアップ機能Util
 */
public class SettingBackUpUtil {

	private static final String BIYONEXPSAVE = "TwitterBiy0nDataSave";
	/**
	 * Folder that every save and read uses. Picking a folder in either show dialog replaces it.
	 * The inner tasks share it and read it when they run, not when they are created.
	 */
	private File root = new File(Environment.getExternalStorageDirectory() + "/TwitterBiyoon/");

	/**
	 * File names inside root for the preference map, the column list and the tweet menu item list.
	 * The Exp file name is written inline in saveExpData and readExpData, and the two must match.
	 */
	private static final String FileName = "SettingBackup.dat";
	private static final String Column = "ColumnList.dat";
	private static final String TweetItem = "TweetItemList.dat";

	private static final int REQUEST_PERMISSION = 1;

	/**パーミッションチェック付でバックアップダイアログの表示*/
	public void showBackupDialog(final Activity activity) {
		// The chosen folder replaces root before the export dialog is built, so the dialog's
		// message and every save point at that folder.
		new DirSelectionDialog(activity, new DirSelectionDialog.OnDirSelectListener() {
			@Override
			public void onDirSelect(File dir) {
				root = dir;
				showWirteDialog(activity);
			}
		}).show(new File(Environment.getExternalStorageDirectory() + "/TwitterBiyoon/"));
	}

	/**
	 * Builds the export dialog: each of the three standard buttons saves one kind of data, and the
	 * extra 全て view saves all of them.
	 */
	private void showWirteDialog(final Activity activity) {
		// パーミッションチェック
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			//許可されていない
			String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
		}
		final MyAlertDialog mdialog = new MyAlertDialog(activity);
		mdialog.setTitle("ExportSettings");
		mdialog.setMessage(root.getAbsolutePath() + "\nこのフォルダに保存します");
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "経験値", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveExpData(activity);
			}
		});
		mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "認証情報", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAccountData(activity);
			}
		});
		mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "アプリ設定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAppSettingsData(activity);
			}
		});
		// The 全て button is a plain view rather than a dialog button, so it has to dismiss the
		// dialog itself after starting the export.
		Button bt = new Button(activity);
		bt.setText("全て");
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingAllExport(activity);
				mdialog.dismiss();
			}
		});
		mdialog.setView(bt);
		mdialog.show();
	}

	/**パーミッションチェック付でリストアダイアログの表示*/
	public void showRestoreDialog(final Activity activity) {
		new DirSelectionDialog(activity, new DirSelectionDialog.OnDirSelectListener() {
			@Override
			public void onDirSelect(File dir) {
				root = dir;
				showReadDialog(activity);
			}
		}).show(new File(Environment.getExternalStorageDirectory() + "/TwitterBiyoon/"));
	}

	/**
	 * Mirrors showWirteDialog for import: the same buttons call the matching read methods on this
	 * instance, whose root the folder chooser has just set.
	 */
	private void showReadDialog(final Activity activity) {
		// パーミッションチェック
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			//許可されていない
			String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
		}
		final MyAlertDialog dialog = new MyAlertDialog(activity);
		// Inside the anonymous listeners a bare this would mean the listener, so this instance is
		// captured here to reach its root and read methods.
		final SettingBackUpUtil backupUtils = this;
		dialog.setTitle("ImportSettings");
		dialog.setMessage(root.getAbsolutePath() + "\nこのフォルダから読み込みます");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "経験値", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backupUtils.readExpData(activity);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "認証情報", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backupUtils.readAccountData(activity);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "アプリ設定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backupUtils.readAppSettingsData(activity);
			}
		});
		Button bt = new Button(activity);
		bt.setText("全て");
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backupUtils.settingAllImport(activity);
				dialog.dismiss();
			}
		});
		dialog.setView(bt);
		dialog.show();
	}


	/**
	 * 全ての設定データを保存
	 */
	public void settingAllExport(Context context) {
		// Exp is saved on the calling thread before the two tasks start, so its toast comes first.
		// The settings task and the account task each report their own result later.
		saveExpData(context);
		new SettingSaveTask(context).execute();
		new AccountSettingSaveTask(context).execute();
	}

	/**
	 * 全ての設定データを読み込み
	 */
	public void settingAllImport(Context context) {
		readExpData(context);
		new SettingLoadTask(context).execute();
		new AccountSettingLoadTask(context).execute();
	}


	public void saveAccountData(Context context) {
		new AccountSettingSaveTask(context).execute();
	}

	/**
	 * 認証情報を読み込む
	 */
	public void readAccountData(Context context) {
		new AccountSettingLoadTask(context).execute();
	}

	/**
	 * アプリ設定を保存
	 */
	public void saveAppSettingsData(Context context) {
		new SettingSaveTask(context).execute();
	}

	/**
	 * アプリ設定を読み込む
	 */
	public void readAppSettingsData(Context context) {
		new SettingLoadTask(context).execute();
	}

	/**
	 * 経験値データを保存
	 */
	public void saveExpData(Context context) {
		try {
			// Joins the default account id, level, Exp and the attack, defense and speed points
			// with commas between "By:" and ",E". For example, id 123, level 5, Exp 40 and points
			// 10, 8, 7 give "By:123,5,40,10,8,7,E". The trailing ",E" lets importString cut every
			// one of the six values at a comma.
			String writeString = String.format("By:%d,%d,%d,%d,%d,%d,E",
					TwitterHolder.getInstance(context).twitterArray.getDefaultUserId(),
					Biyooooon.getLevel(), Biyooooon.getExp(),
					Biyooooon.getMyPlayer().AttackPoint(),
					Biyooooon.getMyPlayer().DefensePoint(),
					Biyooooon.getMyPlayer().SpeedPoint()
			);
			// Base64化
			writeString = Base64.encodeToString(writeString.getBytes(), Base64.DEFAULT);
			Log.v("backup", writeString);

			FileOutputStream fileOutput = new FileOutputStream(new File(root, "BiyooooonExpData.dat"));
			try {
				// The Base64 text is stored as one serialized String, and readExpData reads it
				// back with readObject.
				ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);

				objectOutput.writeObject(writeString);
				objectOutput.close();
			} finally {
				fileOutput.close();
			}

			Toast.makeText(context, "Exp Success!", Toast.LENGTH_SHORT).show();

		} catch (FileNotFoundException e) {
			Toast.makeText(context, "ファイルが見つかりません≡(　εX)", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 経験値データを読み込み
	 */
	public void readExpData(final Context context) {
		try {
			// A missing file goes to the FileNotFoundException branch. A stored object that is not
			// a String, or a class BackupInputStream refuses, fails in the inner catch with the
			// failure toast, and the streams are still closed.
			FileInputStream fileInput = new FileInputStream(new File(root, "BiyooooonExpData.dat"));
			try {
				ObjectInputStream objectInput = new BackupInputStream(fileInput);
				try {
					String readString = (String) objectInput.readObject();
					importString(readString, context);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
				}
				objectInput.close();
			} finally {
				fileInput.close();
			}

		} catch (FileNotFoundException e) {
			Toast.makeText(context, "ファイルが見つかりません≡(　εX)", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the text and checks the "By:" prefix, then splits out up to six comma-terminated
	 * values. They are applied only when the stored id belongs to a signed-in account; every other
	 * path ends in the failure toast.
	 */
	private void importString(String readString, Context context) {
		//Base64デコード
		String str = null;
		try {
			Log.v("restore", readString);
			// Invalid Base64 makes decode throw, so str stays null and the prefix check below
			// fails.
			str = new String(Base64.decode(readString, Base64.DEFAULT));
			Log.v("restore", str);
			str.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (str != null && str.startsWith("By:")) {
				//先頭の"By:"を除き、カンマ区切りの値を取り出す
				str = str.substring("By:".length());
				ArrayList<String> list = new ArrayList<String>();
				// Each pass cuts off one value that ends at a comma. With "123,5,40,10,8,7,E" the
				// six passes yield 123 through 7 and leave "E". If a comma is missing, indexOf
				// returns -1, substring throws, and the loop stops with fewer values.
				for (int i = 0; i < 6; i++) {
					try {
						int place = str.indexOf(",");
						list.add(str.substring(0, place));
						str = str.substring(place + 1);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

				// If the id, level or Exp is missing or not a number, the outer handler catches
				// the exception and nothing is applied.
				long userid = Long.parseLong(list.get(0));

				// The data is restored only onto a signed-in account with the saved id, so Exp
				// from any other account is refused.
				boolean isMine = false;
				for (TwitterUser twitter : TwitterHolder.getInstance(context).twitterArray) {
					if (twitter.userId.equals(userid)) {
						isMine = true;
						break;
					}
				}
				if (isMine) {
					int level;
					int exp;

					level = Integer.parseInt(list.get(1));
					exp = Integer.parseInt(list.get(2));
					// All three points are parsed before any setter runs. If one is missing or
					// malformed, none of the three is set, but level and Exp are still restored.
					try {
						int at = Integer.parseInt(list.get(3));
						int df = Integer.parseInt(list.get(4));
						int sp = Integer.parseInt(list.get(5));

						PlayUserStatus player = Biyooooon.getMyPlayer();
						player.AttackPoint(at);
						player.DefensePoint(df);
						player.SpeedPoint(sp);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Biyooooon.setExpLevel(context, exp, level);

					Toast.makeText(context, "Exp Success!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
	}


	/***
	 * Settings
	 *
	 */
	public class SettingLoadTask extends AsyncTask<Void, Void, Integer> {

		private final Context context;

		public SettingLoadTask(Context context) {
			this.context = context;
		}

		/**
		 * バックグラウンドの直前に呼ばれるメソッド
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 非同期で実行するメソッド
		 */
		@Override
		protected synchronized Integer doInBackground(Void... urls) {
			// Restores three files, each in its own try, so a missing or broken file does not stop
			// the others. result keeps the code of the last block that failed: -2 for a missing
			// file, -1 for any other error. For example, a missing column file followed by a bad
			// menu file gives -1, and a later success never clears an earlier failure.
			int result = 0;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				FileInputStream fileInput = new FileInputStream(new File(root, FileName));
				try {
				ObjectInputStream objectInput = new BackupInputStream(fileInput);
				Map<String, ?> data = (Map<String, ?>) objectInput.readObject();
				Set<String> keySet = data.keySet();
				// Each key is committed on its own, and a failing key does not stop the rest.
				// Values of types other than the five handled here are skipped. Keys that are
				// absent from the backup keep their current values.
				for (String key : keySet) {
					try {
						Object object = data.get(key);
						if (object instanceof Boolean) {
							sp.edit().putBoolean(key, (Boolean) object).commit();
						} else if (object instanceof Float) {
							sp.edit().putFloat(key, (Float) object).commit();
						} else if (object instanceof Integer) {
							sp.edit().putInt(key, (Integer) object).commit();
						} else if (object instanceof Long) {
							sp.edit().putLong(key, (Long) object).commit();
						} else if (object instanceof String) {
							sp.edit().putString(key, (String) object).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				objectInput.close();
				} finally {
					fileInput.close();
				}

			} catch (FileNotFoundException e) {
				result = -2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}

			//カラムの設定
			try {
				FileInputStream fileInput = new FileInputStream(new File(root, Column));
				try {
				ObjectInputStream objectInput = new BackupInputStream(fileInput);
				ArrayList<ListStatus> list = (ArrayList<ListStatus>) objectInput.readObject();
				ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
				// Builds one page per saved ListStatus and attaches the signed-in account with the
				// same userId. When no account matches, this loop leaves listTwitter as PageView
				// set it.
				for (int i = 0; i < list.size(); i++) {
					PageView<TwitterStatus, TwitterAdapter> p = new PageView<TwitterStatus, TwitterAdapter>();
					p.listStatus = list.get(i);
					for (TwitterUser twitter : TwitterHolder.getInstance(context).twitterArray) {
						if (p.listStatus.userId.equals(twitter.userId)) {
							p.pageData.listTwitter = twitter;
							break;
						}
					}
					pageList.add(p);
				}
				FileReadWrite fileReadWrite = new FileReadWrite(context);
				fileReadWrite.userListWrite(pageList);
				objectInput.close();
				} finally {
					fileInput.close();
				}
			} catch (FileNotFoundException e) {
				result = -2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}

			// ツイート項目の設定を読み込む
			try {
				FileInputStream fileInput = new FileInputStream(new File(root, TweetItem));
				try {
					ObjectInputStream objectInput = new BackupInputStream(fileInput);
					// Written back under the same key that SettingSaveTask reads the list from, so
					// a round trip restores the same menu items.
					ArrayList<Integer> list = (ArrayList<Integer>) objectInput.readObject();
					FileReadWrite fileReadWrite = new FileReadWrite(context);
					fileReadWrite.writeAllSerializeData(list, "TwitterBiyonMenuItemNum");
					objectInput.close();
				} finally {
					fileInput.close();
				}
			} catch (FileNotFoundException e) {
				result = -2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)
				Toast.makeText(context, "Settings Success!", Toast.LENGTH_SHORT).show();
			else if (result == -2)
				Toast.makeText(context, "ファイルが見つかりません≡(　εX)", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Settings Failure!", Toast.LENGTH_SHORT).show();
		}
	}

	public class SettingSaveTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context;

		public SettingSaveTask(Context context) {
			this.context = context;
		}

		/**
		 * バックグラウンドの直前に呼ばれるメソッド
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 非同期で実行するメソッド
		 */
		@Override
		protected Boolean doInBackground(Void... urls) {
			// Writes the preference map, the column list and the menu item list in that order. It
			// returns false at the first failure, and the files it has not reached yet keep their
			// earlier contents.
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				FileOutputStream fileOutput = new FileOutputStream(new File(root, FileName));
				try {
					ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);

					// getAll yields the whole default preference map, which SettingLoadTask reads
					// back as a Map and replays key by key.
					objectOutput.writeObject(sp.getAll());
					objectOutput.close();
				} finally {
					fileOutput.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			//カラムの設定
			try {
				FileOutputStream fileOutput = new FileOutputStream(new File(root, Column));
				try {
					ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);

					FileReadWrite fileReadWrite = new FileReadWrite(context);
					// The load side casts this object to a list of ListStatus, which is one of the
					// classes BackupInputStream accepts.
					objectOutput.writeObject(fileReadWrite.userListRead());
					objectOutput.close();
				} finally {
					fileOutput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			//ツイート項目の設定
			try {
				FileOutputStream fileOutput = new FileOutputStream(new File(root, TweetItem));
				try {
					ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);

					FileReadWrite fileReadWrite = new FileReadWrite(context);
					objectOutput.writeObject(fileReadWrite.readAllSerializeData("TwitterBiyonMenuItemNum"));
					objectOutput.close();
				} finally {
					fileOutput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				Toast.makeText(context, "Settings Success!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Settings Failure!", Toast.LENGTH_SHORT).show();
		}
	}


	public class AccountSettingSaveTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context;
		private ProgressDialog waitDialog;

		public AccountSettingSaveTask(Context context) {
			this.context = context;
		}

		/**
		 * バックグラウンドの直前に呼ばれるメソッド
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The spinner is shown on the UI thread before the background write. onPostExecute
			// dismisses it after choosing the result toast.
			waitDialog = new ProgressDialog(context);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		/**
		 * 非同期で実行するメソッド
		 */
		@Override
		protected Boolean doInBackground(Void... urls) {
			// The account array does the file writing into root, and its boolean decides which
			// toast is shown.
			return TwitterHolder.getInstance(context).twitterArray.fileWriteTwitterArray(root, context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				Toast.makeText(context, "Account Success!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Account Failure!", Toast.LENGTH_SHORT).show();
			waitDialog.dismiss();
		}
	}

	public class AccountSettingLoadTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context;
		private ProgressDialog waitDialog;

		public AccountSettingLoadTask(Context context) {
			this.context = context;
		}

		/**
		 * バックグラウンドの直前に呼ばれるメソッド
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			waitDialog = new ProgressDialog(context);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		/**
		 * 非同期で実行するメソッド
		 */
		@Override
		protected Boolean doInBackground(Void... urls) {
			return TwitterHolder.getInstance(context).twitterArray.fileReadTwitter(root, context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				Toast.makeText(context, "Account Success!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Account Failure!", Toast.LENGTH_SHORT).show();
			waitDialog.dismiss();
		}
	}

	/**
	 * Reads a file of the backup folder, which other apps can write too, and refuses every class
	 * that a backup does not hold: settings, columns with their twitter4j lists, menu items, Exp
	 * and accounts.
	 */
	public static class BackupInputStream extends ObjectInputStream {
		/**
		 * Names are checked after array brackets are stripped. ListStatus is allowed by its
		 * runtime name, and any class in the twitter4j package passes by its prefix.
		 */
		private static final Set<String> CLASSES = new HashSet<String>(Arrays.asList(
				"java.util.HashMap", "java.util.HashSet", "java.util.ArrayList", "java.util.Date",
				"java.lang.Number", "java.lang.Enum", "java.lang.Boolean", "java.lang.Integer",
				"java.lang.Long", "java.lang.Float", "java.lang.String", ListStatus.class.getName()));

		public BackupInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// An array is checked by its element type; a primitive one has a one-letter name.
			String name = desc.getName().replaceAll("^\\[+L?|;$", "");
			// The check runs before the class is resolved, so readObject fails with
			// InvalidClassException and the caller reports failure.
			if (name.length() > 1 && !name.startsWith("twitter4j.") && !CLASSES.contains(name)) {
				throw new InvalidClassException(desc.getName(), "not in a backup");
			}
			return super.resolveClass(desc);
		}
	}
}
