package com.ObleVel.biyontterpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ObleVel.biyontterpro.TweetToDatabase.ArrayDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Test helpers: a device with free storage, accounts on it, and the app's singletons cleared. */
public final class TestApp {
	private TestApp() {
	}

	/** A new process: storage with room, and no static state left from an earlier test. */
	public static void reset() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		org.robolectric.Robolectric.setupContentProvider(Pictures.class, android.provider.MediaStore.AUTHORITY);
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		clear(TwitterHolder.class, "mData");
		clear(ArrayDatabaseAdapter.class, "mArrayDatabaseAdapter");
		clear(ImageDatabaseAdapter.class, "mImageDatabaseAdapter");
		clear(TwitterPost.class, "waitDialog");
		for (String count : new String[] { "exp", "level", "nextLevelExp" }) {
			Field f = Biyooooon.class.getDeclaredField(count);
			f.setAccessible(true);
			f.set(null, -1);
		}
		clear(Biyooooon.class, "myPlayer");
		Field colours = com.ObleVel.biyontterpro.Util.UserColorCache.class.getDeclaredField("cache");
		colours.setAccessible(true);
		colours.set(null, new java.util.HashMap<>());
		for (String flag : new String[] { "isOAuth", "isUse" }) {
			Field f = TwitterProjectActivity.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	/**
	 * The host's picture store (MediaStore), which Robolectric lacks: a picture inserted is kept in a
	 * file, and read back by its content URI with its id and path.
	 */
	public static final class Pictures extends android.content.ContentProvider {
		private final java.util.List<java.io.File> files = new java.util.ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			files.add(new java.io.File(getContext().getCacheDir(), "picture" + (files.size() + 1) + ".jpg"));
			return android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(files.get((int) android.content.ContentUris.parseId(uri) - 1),
					android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { "_id", "_data" };
			android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
			for (int id = 1; id <= files.size(); id++) {
				if (!uri.getLastPathSegment().matches("\\d+") || android.content.ContentUris.parseId(uri) == id) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						row[c] = columns[c].equals("_id") ? (Object) id : columns[c].equals("_data") ? files.get(id - 1).getPath() : null;
					}
					rows.addRow(row);
				}
			}
			return rows;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		/** A photo of the given size written where the URI points, as a camera or gallery app writes it. */
		public static android.net.Uri write(android.net.Uri uri, int width, int height) throws Exception {
			try (java.io.OutputStream out = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
				android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			return uri;
		}

		/** The pictures stored. */
		public static java.util.List<java.io.File> stored() {
			return ((Pictures) org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
					.acquireContentProviderClient(android.provider.MediaStore.AUTHORITY).getLocalContentProvider()).files;
		}
	}

	/**
	 * The host's process (robolectric.properties names it): when a test ends, the screens still open
	 * are destroyed, as when Android ends the process, so that their streams and tasks stop there.
	 */
	public static final class Process extends android.app.Application {
		@Override
		public void onTerminate() {
			ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
			for (Stage stage : new Stage[] { Stage.PRE_ON_CREATE, Stage.CREATED, Stage.STARTED, Stage.RESTARTED,
					Stage.RESUMED, Stage.PAUSED, Stage.STOPPED }) {
				for (android.app.Activity screen : monitor.getActivitiesInStage(stage)) {
					try {
						InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			super.onTerminate();
		}
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The first ListView under view, or null. */
	public static ListView findList(View view) {
		return find(view, ListView.class);
	}

	/** The first view of the type under view, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row whose text is label in the newest open dialog list that has it, once it is there. */
	public static void clickDialogRow(String label) throws Exception {
		final ListView[] found = new ListView[1];
		final int[] row = new int[1];
		waitFor(() -> {
			java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
			for (int d = shown.size() - 1; d >= 0; d--) {
				java.util.List<ListView> lists = new java.util.ArrayList<>();
				if (shown.get(d).isShowing()) {
					collect(shown.get(d).getWindow().getDecorView(), ListView.class, lists);
				}
				for (ListView list : lists) {
					for (int i = 0; i < list.getAdapter().getCount(); i++) {
						Object item = list.getAdapter().getItem(i);
						String text = item instanceof DialogStatus ? ((DialogStatus) item).getText().toString() : String.valueOf(item);
						if (text.equals(label)) {
							found[0] = list;
							row[0] = i;
							return true;
						}
					}
				}
			}
			return false;
		});
		found[0].performItemClick(null, row[0], row[0]);
	}

	/** The views of the type under view, in layout order. */
	private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds; its clock stands still. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, java.time.Duration.ZERO);
	}

	/**
	 * The same, with the looper's clock going on by step each round, so delayed tasks run too. Once
	 * the condition holds, the app's background tasks are let finish, so that none ends in the next
	 * test.
	 */
	public static void waitFor(Callable<Boolean> condition, java.time.Duration step) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(20);
		}
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long stop = System.currentTimeMillis() + 3000; System.currentTimeMillis() < stop;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				break;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
