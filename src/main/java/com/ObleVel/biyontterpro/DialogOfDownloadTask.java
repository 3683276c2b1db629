/*
 * Shows one or more images in a pager dialog, downloading each page's bitmap in the background and
 * offering open-in-browser, save, rotate and pinch-mode controls. The constructors turn their
 * input into parallel arrays: src holds what to load, origUrl the link the browser button opens,
 * and layouts and pictures are per-page slots filled by the pager adapter and the download task.
 * showDialog must run first because it sets rootView, which the tasks and every click listener use
 * to look up views. Pages load on demand: the starting page when the dialog is shown, others when
 * selected with an empty frame, and cached bitmaps are reused when the pager rebuilds a page.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.widget.MatrixImageView;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.SwichableViewPager;

import java.io.IOException;

import twitter4j.MediaEntity;

public final class DialogOfDownloadTask{

	/**
	 * Set once any DownloadTask is cancelled and never reset; after that, every task that finishes
	 * recycles its bitmap instead of showing it.
	 */
	private boolean cancelFlag = false;

	/**
	 * Preference key for whether pinch gestures also rotate; it is read when an image is set or a
	 * page is selected, and written by the rotate button.
	 */
	private static final String ROTATIONSTATE = "BiyonRotationState";
	private static final String ROTATEON = "ピンチ動作で拡大縮小(回転On)";
	private static final String ROTATEOFF = "ピンチ動作で拡大縮小(回転Off)";
	private final Context context;
	/**
	 * Indexed by pager position, as are origUrl, layouts and pictures.
	 */
	private final String[] src;
	private final String[] origUrl;
	/**
	 * Holds the frame of each page the pager currently has built, or null after the pager destroys
	 * it.
	 */
	private final FrameLayout[] layouts;
	/**
	 * Downloaded bitmaps by position, kept after a page is destroyed so it can be rebuilt without
	 * another download; finalize recycles them.
	 */
	private final Bitmap[] pictures;
	private String urls;

	/**
	 * Set by showDialog and null until then, so tasks and listeners that use it fail before the
	 * dialog exists.
	 */
	private View rootView = null;

	/**
	 * Used as the target size for decoding and resizing local images and as the minimum width and
	 * height of each image view.
	 */
	private static final int MIN = 750;

	public DialogOfDownloadTask(Context context, String src,String origUrl){
		this.context = context;
		this.src = new String[1];
		this.src[0] = src;
		this.origUrl = new String[1];
		this.origUrl[0] = origUrl;
		this.layouts = new FrameLayout[1];
		this.pictures = new Bitmap[1];
		Log.v("Dialog", "num : " + src);
	}

	public DialogOfDownloadTask(Context context,String[] src,String[] origUrl){
		this.context = context;
		this.src = src;
		this.origUrl = origUrl;
		// A null src still produces one-slot arrays.
		this.layouts = new FrameLayout[src == null ? 1 : src.length];
		this.pictures = new Bitmap[src == null ? 1 : src.length];
	}

	public DialogOfDownloadTask(Context context, MediaEntity[] mediaEntities){
		this.context = context;
		String[] src = new String[mediaEntities.length];
		String[] origUrl = new String[mediaEntities.length];
		for (int i = 0;i < mediaEntities.length;i++) {
			// The HTTPS media URL of each entity is what gets downloaded, while its expanded URL
			// is what the browser button opens.
			src[i] = mediaEntities[i].getMediaURLHttps().toString();
			origUrl[i] = mediaEntities[i].getExpandedURL().toString();
		}
		this.src = src;
		this.origUrl = origUrl;
		this.layouts = new FrameLayout[mediaEntities.length];
		this.pictures = new Bitmap[mediaEntities.length];
	}

	/**
	 * Loads the bitmap for one page. The position indexes layouts and pictures, so the frame
	 * filled at the end may be a different object from the one present when the task started.
	 */
	final class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

		private final String url;
		private final int position;

		public DownloadTask(String url, int position) {
			this.url = url;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the pager has not built this page yet, the adapter is asked to build it, which
			// also records it in layouts, so the spinner has a frame to go in.
			try {
				FrameLayout framelayout = layouts[position];
				if (framelayout == null) {
					ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
					framelayout = (FrameLayout) viewPager.getAdapter().instantiateItem(viewPager, position);
				}
				
				// Removes any old image so the spinner replaces it while loading.
				framelayout.removeAllViews();
				framelayout.setForegroundGravity(Gravity.CENTER);
				ProgressBar progress = new ProgressBar(context);
				framelayout.addView(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Bitmap doInBackground(Void... urls) {
			Bitmap image;

			// Tries three sources in turn: a network download; then the url as a local file path
			// decoded to about MIN by MIN; then, if that throws NullPointerException, the url as a
			// content URI read through MediaStore and resized to MIN.
			try {
				image = HttpClient.getImage(url);
			} catch (Exception e) {
				Log.v("ImageUrl", url);
				try {
					image = ImageUtils.decodeSampledBitmapFromFile(url, MIN, MIN);
				} catch (NullPointerException e1){
					if (url != null){
						try {
							image = ImageUtils.resizeBitmapToDisplaySize(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(url)),MIN);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							image = null;
						}
					}else{
						image = null;
					}
				}
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result means every source failed; only a toast is shown, and the spinner
			// stays in the frame.
			if (result == null) {
				Toast.makeText(context, "画像の取得に失敗しました", Toast.LENGTH_SHORT).show();
			}else{
				// Once any task has been cancelled, the bitmap is freed instead of being displayed
				// or cached.
				if (cancelFlag ){
					try {
						result.recycle();
						System.gc();
					}catch (Exception e) {
					}
				} else {
					Log.v("picture", "num : " + position + " url : "+url);
					try {
						// The slot is read again instead of reusing the frame from onPreExecute,
						// because the pager may have destroyed or rebuilt the page in the
						// meantime; a null slot throws here and is caught.
						FrameLayout framelayout = layouts[position];
						framelayout.removeAllViews();
						MatrixImageView imageView = new MatrixImageView(context);
						setImage(result,imageView);

						framelayout.addView(imageView);
						// Caching lets instantiateItem show this bitmap again later without a new
						// download.
						pictures[position] = result;
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelFlag = true;
		}

	}

	/**
	 * Each page is a bare FrameLayout, which is both the view added to the pager and the key
	 * object returned to it.
	 */
	final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return src.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FrameLayout frameLayout = new FrameLayout(context);
            // The frame is recorded so that tasks and listeners can find the page by its position.
            layouts[position] = frameLayout;

            // A cached bitmap that is still usable is shown at once; otherwise the frame stays
            // empty, which onPageSelected treats as needing a download.
            if (pictures[position] != null && !pictures[position].isRecycled()) {
            	MatrixImageView imageView = new MatrixImageView(context);
            	imageView.setImageBitmap(pictures[position]);
                frameLayout.addView(imageView);
            }

            container.addView(frameLayout);
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
            // Clearing the slot makes onPageSelected skip the download and makes onPostExecute
            // fail for this position until the page is rebuilt.
            layouts[position] = null;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Comparing the view with the key works because instantiateItem returns the frame
            // itself.
            return view.equals(o);
        }
    };

	/**
	 * Zero or a positive value moves back one page and a negative value moves forward one, clamped
	 * to the first and last pages. For example, with 3 pages and page 2 showing, moving forward
	 * gives min(3, 2) = 2, so the page stays.
	 */
	public void changeImage(int x) {
		try {
			SwichableViewPager viewPager = (SwichableViewPager)rootView.findViewById(R.id.viewpager);
			if(x >= 0){ // 前へ
				int pos = Math.max(viewPager.getCurrentItem() - 1, 0);
                 viewPager.setCurrentItem(pos, true);
            }else {
            	Log.v("pos", "current" + viewPager.getCurrentItem() +  " count" + viewPager.getAdapter().getCount());
                int pos = Math.min(viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount() - 1);
                viewPager.setCurrentItem(pos, true);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a downloaded bitmap in a new image view, sets its rotate mode from the stored
	 * preference and registers the rotate button listener again.
	 */
	private void setImage(final Bitmap image, final MatrixImageView imageView) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isRotate = prefs.getBoolean(ROTATIONSTATE, false);

        try {
			final TextView textView = (TextView)rootView.findViewById(R.id.PicDialog_textView);
			if (isRotate) {
				textView.setText(ROTATEON);
				imageView.setAngreRotate(true);
			}else {
				textView.setText(ROTATEOFF);
				imageView.setAngreRotate(false);
			}

			LinearLayout RotateButton = (LinearLayout)rootView.findViewById(R.id.PicDialog_Rotate);
			// This listener is registered again on every image set. It acts on the page currently
			// showing, and falls back to the image view from the latest set only when that page
			// holds no MatrixImageView.
			RotateButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					FrameLayout page = layouts[viewPager.getCurrentItem()];
					View current = page == null ? null : page.getChildAt(0);
					MatrixImageView target = current instanceof MatrixImageView ? (MatrixImageView) current : imageView;
					if (target.isAngleRotate()) {
						target.setAngreRotate(false);
						Toast.makeText(context, "Rotate Off≡(　ε:)",Toast.LENGTH_SHORT).show();
						textView.setText(ROTATEOFF);
						// commit writes synchronously, so the new mode is stored before the next
						// page selection reads it.
						PreferenceManager.getDefaultSharedPreferences(context)
						.edit()
						.putBoolean(ROTATIONSTATE, false)
						.commit();
					}else{
						target.setAngreRotate(true);
						Toast.makeText(context, "Rotate On≡(　ε:)",Toast.LENGTH_SHORT).show();
						textView.setText(ROTATEON);
						PreferenceManager.getDefaultSharedPreferences(context)
						.edit()
						.putBoolean(ROTATIONSTATE, true)
						.commit();
					}
				}
			});
		} catch (NullPointerException e) {
			// A missing view stops only the label and button setup; the image is still set below.
			e.printStackTrace();
			Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
		}

        imageView.setMinimumHeight(MIN);
        imageView.setMinimumWidth(MIN);
        imageView.setImageBitmap(image);

        // Fades the image in over 100 ms.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(100);
        imageView.startAnimation(anim);

	}

	public void showDialog(){
		showDialog(0);
	}

	/**
	 * Builds and shows the dialog starting at position, which must be a valid index into src.
	 */
	public void showDialog(final int position) {

		final LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.image_dialog, null);

		// This must be set before any DownloadTask runs or any listener fires, because they all
		// look up views through rootView.
		rootView = view;
		// テーマ色の取得
		final int themeColor = TwitterHolder.getInstance(context).getThemeColor();

		final RelativeLayout innerLayout = (RelativeLayout)view.findViewById(R.id.PicDialog_RelativeLayout);

		final TextView textView = (TextView)view.findViewById(R.id.PicDialog_textView);

		final Button next = (Button)view.findViewById(R.id.imagenext);
		final Button back = (Button)view.findViewById(R.id.imageback);
		// With one image the navigation buttons are hidden; otherwise next calls changeImage(-1)
		// and back calls changeImage(1).
		if (src.length == 1 ) {
			next.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		} else {
			next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeImage(-1);
				}
			});

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeImage(1);
				}
			});
		}

		ViewPager viewpager = (ViewPager)view.findViewById(R.id.viewpager);
		viewpager.setAdapter(pagerAdapter);

		// themeColor is used as a resource id here.
		innerLayout.setBackgroundResource(themeColor);

		// Set before the page listener is registered, so this first selection starts no download;
		// onShow starts that one.
		viewpager.setCurrentItem(position);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					// A download starts only for a page the pager has built that has no child yet;
					// a page that already holds a spinner or an image just gets focus.
					if (layouts[position] != null) {
						if (layouts[position].getChildCount() == 0) {
							new DownloadTask(src[position], position).execute();
						} else {
							layouts[position].getChildAt(0).requestFocus();
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
				}
				// The stored rotate mode is then applied again to the current page's image, if
				// that page already has one.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		        boolean isRotate = prefs.getBoolean(ROTATIONSTATE, false);

		        try {
					final TextView textView = (TextView)rootView.findViewById(R.id.PicDialog_textView);
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					View view = layouts[viewPager.getCurrentItem()].getChildAt(0);
					if (view instanceof MatrixImageView) {
						MatrixImageView imageView = (MatrixImageView)view;
						if (isRotate) {
							textView.setText(ROTATEON);
							imageView.setAngreRotate(true);
						}else {
							textView.setText(ROTATEOFF);
							imageView.setAngreRotate(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});

		final LinearLayout imageButton = (LinearLayout)view.findViewById(R.id.PicDialog_url);
		imageButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					// Uses the page currently displayed.
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					// Opens origUrl for the current page. An index past the end of origUrl shows
					// the generic error, while any other failure, such as no app to handle the
					// intent, shows the browser message.
					Uri uri = Uri.parse(origUrl[viewPager.getCurrentItem()]);
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Not Found Browser Error!",Toast.LENGTH_SHORT).show();
				}
			}});

		final LinearLayout SaveButton = (LinearLayout)rootView.findViewById(R.id.PicDialog_save);
		SaveButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try {
					// 拡大率を変更している場合
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					// The bitmap is copied through the view's image matrix so the saved file
					// matches the current zoom and rotation; a page that has not loaded yet gives
					// a null bitmap and ends in the NullPointerException toast.
					Bitmap image = pictures[viewPager.getCurrentItem()];
					View view = layouts[viewPager.getCurrentItem()].getChildAt(0);
					if (view instanceof MatrixImageView) {
						MatrixImageView imageView = (MatrixImageView)view;
						Matrix matrix = imageView.getImageMatrix();
						Bitmap Image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
						new ImageUtils().saveImage(context, Image);
					} else {
						new ImageUtils().saveImage(context, image);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}});

		TextView Right = (TextView)rootView.findViewById(R.id.PicDialog_Right);
		TextView Left = (TextView)rootView.findViewById(R.id.PicDialog_Left);

		Right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					View view = layouts[viewPager.getCurrentItem()].getChildAt(0);
					if (view instanceof MatrixImageView) {
						MatrixImageView imageView = (MatrixImageView)view;
						imageView.turnRight();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
					View view = layouts[viewPager.getCurrentItem()].getChildAt(0);
					if (view instanceof MatrixImageView) {
						MatrixImageView imageView = (MatrixImageView)view;
						imageView.turnLeft();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
		});


		try {
			// Touches outside the dialog do not close it.
			final MyAlertDialog Mdialog = new MyAlertDialog(context);
			Mdialog.setView(view);
			Mdialog.setCanceledOnTouchOutside(false);

			// Starts the download for the starting position once the dialog is visible;
			// onPreExecute builds the frame itself if the pager has not built it yet.
			Mdialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface arg0) {
					new DownloadTask(src[position], position).execute();
				}
			});
			Mdialog.show();
			Mdialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// This only asks for garbage collection; the cached bitmaps stay referenced
					// until finalize.
					System.gc();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Error≡(　εX)",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		try {
			for (Bitmap image : pictures) {
				if (image != null) {
					image.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView = null;
	}
}
