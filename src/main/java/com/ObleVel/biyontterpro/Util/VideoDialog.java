/*
 * Shows a video from a URL in a custom dialog with a title, a close button, a play/pause toggle, a
 * volume bar and a position bar. showVideoDialog builds the dialog, shows a loading spinner and
 * hands the URI to a VideoView. When the player is prepared, the prepared callback stores the
 * MediaPlayer in the shared field, sets looping and the saved volume, and starts MyRunnable, which
 * refreshes the time label and position bar every 500 ms. The volume level, a step from 0 to 10,
 * is kept in default SharedPreferences. Dismissing the dialog removes the pending runnable and
 * releases the player, which ends the refresh loop.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ObleVel.biyontterpro.R;

public class VideoDialog {

    private MediaPlayer mediaPlayer = null;
    /**
     * A Handler created without a Looper argument binds to the thread that constructs VideoDialog,
     * so the object must be made on a thread with a Looper, such as the main thread; every posted
     * refresh runs there.
     */
    private final Handler handler = new Handler();
    /**
     * A single refresh task is reused across reschedules so that removeCallbacks in the dismiss
     * listener matches the pending post.
     */
    private Runnable r = null;
    /**
     * Kept in a field because MyRunnable and the listeners look up views through it after
     * showVideoDialog returns.
     */
    private Dialog dialog = null;

    /**
     * Preference key for the volume, stored as an int step from 0 to 10 to match the volume bar's
     * max.
     */
    private static final String VOLUME_KEY = "appMovieVolumeKey";

    public VideoDialog(){

    }

    /**
     * Call on the main thread with a context that can host a dialog; each call replaces the dialog
     * field, so one instance drives one dialog at a time.
     */
    public void showVideoDialog(Context context, String videoUrl, String title) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        dialog = new Dialog(context, R.style.MyVideoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_dialog);
        // Initial wrap-content size; the width is replaced further down once the screen size is
        // known.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        //タイトルセット
        TextView titleTextView = (TextView) dialog.findViewById(R.id.textView_title);
        titleTextView.setText(title);
        //ビデオ
        final VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView);
        //シークバー
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        //閉じるボタン
        ImageButton button = (ImageButton) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //音量
        seekBar.setMax(10);
        // With no stored value the bar starts at 0, and the prepared callback applies the same
        // stored value, so playback starts muted until the user moves the bar.
        seekBar.setProgress(sp.getInt(VOLUME_KEY, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user drags change the volume; before preparation mediaPlayer is null, so
                // the change is neither applied nor saved. Example: progress 7 gives 7/10 = 0.7f
                // for both channels, and 7 is stored.
                if (fromUser && mediaPlayer != null) {
                    float vol = (float) i/10;
                    try {
                        mediaPlayer.setVolume(vol, vol);
                        sp.edit().putInt(VOLUME_KEY, i).apply();
                    } catch (IllegalStateException ex){
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //動画Set
        videoView.setVideoURI(Uri.parse(videoUrl));
        //待機ダイアログ
        final ProgressDialog waitDialog = new ProgressDialog(context);
        waitDialog.setMessage("Loading...");
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner stays up until the prepared callback dismisses it; failures of that dismiss
        // are ignored there.
        waitDialog.show();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {

                }
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = new MediaPlayer();
                    }
                    mp.setLooping(true);
                    // Uses the same 0–10 step as the volume bar, e.g. a stored 4 gives 0.4f.
                    float vol = (float) sp.getInt(VOLUME_KEY, 0) / 10;
                    mp.setVolume(vol, vol);
                    mp.start();
                    // Publishing the player here enables the volume bar, the pause button and the
                    // refresh loop, which all check mediaPlayer for null.
                    mediaPlayer = mp;
                    TextView maxText = (TextView) dialog.findViewById(R.id.textView_time_max);
                    maxText.setText(timeToString(mediaPlayer.getDuration()));
                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar_seek);
                    // The position bar works in milliseconds, so progress, seekTo, getDuration and
                    // getCurrentPosition all share one unit.
                    seekBar.setMax(mp.getDuration());
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Only user drags seek; setProgress calls from MyRunnable arrive with
                            // fromUser false, which keeps the refresh from seeking the player onto
                            // its own position.
                            if (b && mediaPlayer != null) {
                                mediaPlayer.seekTo(i);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Reuses the single task object so the dismiss listener's removeCallbacks(r)
                    // refers to the same instance that was posted.
                    if (r == null) {
                        r = new MyRunnable();
                    }
                    handler.postDelayed(r, 500);
                    //スクリーンサイズ計算
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display disp = wm.getDefaultDisplay();
                    // After preparation the video height becomes 80% of the display width,
                    // replacing the 16:9 height set before showing; for example, a width of 1080
                    // gives 864 px.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (disp.getWidth() * 0.8f));
                    p.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //再生ボタン
        final ImageButton pauseButton = (ImageButton) dialog.findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before preparation the button does nothing; afterwards it toggles playback
                    // and swaps its icon to show the action the next tap will take.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pauseButton.setImageResource(android.R.drawable.ic_media_play);
                        } else {
                            mediaPlayer.start();
                            pauseButton.setImageResource(android.R.drawable.ic_media_pause);
                        }
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "何かがおかしいよ．", Toast.LENGTH_LONG).show();
                }
            }
        });
        //大きさ・位置計算
        WindowManager displayManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = displayManager.getDefaultDisplay();
        // This fallback size applies only when the API level is below 13 and the context is not an
        // Activity.
        int dispX = 240;//適当
        int dispY = 240;//適当
        // getSize(Point) needs API 13 (HONEYCOMB_MR2); older versions read the width and height
        // from the Activity's display instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point p = new Point();
            disp.getSize(p);
            dispX = p.x;
            dispY = p.y;
        }else if (context instanceof Activity) {//Android3.2以上じゃなかったら
            WindowManager wm = ((Activity) context).getWindowManager();
            Display dis = wm.getDefaultDisplay();
            dispX = dis.getWidth();
            dispY = dis.getHeight();
        }
        // The dialog width is 80% of the shorter screen side so it fits in either orientation; for
        // example, 1080×1920 gives 864.
        int size = (int)(Math.min(dispX,dispY)*0.8f);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = size;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        //動画Start
        videoView.start();
        videoView.requestFocus();
        // Sets an initial 16:9 video height from the dialog width, with integer division first:
        // 864/16 = 54, times 9 = 486.
        videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size/16*9));
        //Dismiss
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // The pending refresh is cancelled first so MyRunnable cannot touch a released
                    // player. If the dialog closes before preparation, mediaPlayer is null, so the
                    // NullPointerException is logged and the remaining steps are skipped.
                    handler.removeCallbacks(r);
                    mediaPlayer.release();
                    mediaPlayer=null;
                    videoView.stopPlayback();
                } catch (NullPointerException ex) {
                    Log.v("VideoView", "VideoView is Null!");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Formats milliseconds as zero-padded mm:ss and drops partial seconds; for example, 125900
     * gives 125 s, which is 2 min 5 s, printed as "02:05". Minutes are padded to two digits only,
     * so 100 minutes or more prints three digits.
     */
    private String timeToString(int time) {
        int seconds = time / 1000;
        int minutes = seconds / 60;
        int second = seconds - (minutes * 60);
        String dataString = "";
        if (minutes < 10) {
            dataString += "0";
        }
        dataString += minutes;
        dataString += ":";
        if (second < 10) {
            dataString += "0";
        }
        dataString += second;
        return dataString;
    }

    /**
     * Refresh period in milliseconds for MyRunnable's reschedule; the first post in the prepared
     * callback uses the literal 500.
     */
    private static final int DURTATION = 500;

    /**
     * Updates the current-time label and the position bar, then reposts itself. The loop stops
     * when the dialog or mediaPlayer is null at run time, or when the dismiss listener removes the
     * callback. An exception is printed and also ends the loop, because no repost happens.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            if (dialog != null && mediaPlayer != null) {
                try {
                    TextView currentTime = (TextView) dialog.findViewById(R.id.textView_time);
                    currentTime.setText(timeToString(mediaPlayer.getCurrentPosition()));
                    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar_seek);
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    if (r == null) {
                        r = new MyRunnable();
                    }
                    handler.postDelayed(r, DURTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
