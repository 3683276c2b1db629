/*
 * Shows a dialog listing the accounts in a TwitterArray and acts on the row that was tapped. A tap
 * toggles that row's selection, opens that user's profile screen, or makes the account the
 * default. Which action runs depends on the left/right flags set through setLeft/setRight. The
 * listener is handed to MyOnTouchListener, which sets them before the item click arrives.
 * Switching the default rebinds multi-account pages in pageList, swaps their streams when the user
 * changes, saves the page list, updates the tweet-by label and compose hint, reloads the own-user
 * image and then runs the callback. The constructor used decides whether pages or a label are
 * updated.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.AccountDialogAdapter;
import com.ObleVel.biyontterpro.GetLateLimits;
import com.ObleVel.biyontterpro.MyUserProfileStateActivity;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Stream;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterPost;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

import twitter4j.User;

public class mySpaceButtonOnClickListener implements View.OnClickListener{

	private final TwitterCallBack callBack;
	private Activity activity;

	private final TextView userScreenName;
	private MyAlertDialog dialog;
	private TwitterArray twitterArray;

	private final ArrayList<PageView<TwitterStatus,TwitterAdapter>> pageList;

	/**
	 * Keeps pageList and leaves userScreenName null, so a default change updates pages but no
	 * label.
	 */
	public mySpaceButtonOnClickListener(Activity Activity, TwitterArray TwitterArray ,ArrayList<PageView<TwitterStatus,TwitterAdapter>> pagelist,TwitterCallBack TwitterCallBack){
		this.activity = Activity;
		this.twitterArray = TwitterArray;
		this.pageList = pagelist;
		this.userScreenName = null;
		this.callBack = TwitterCallBack;
	}

	/**
	 * pageList is null here, so a default change skips the page loop and the file write and only
	 * updates the label and hint.
	 */
	public mySpaceButtonOnClickListener(Activity Activity, TwitterArray TwitterArray ,TextView userScreenName,TwitterCallBack TwitterCallBack){
		this.activity = Activity;
		this.twitterArray = TwitterArray;
		this.pageList = null;
		this.callBack = TwitterCallBack;
		this.userScreenName = userScreenName;
	}

	@Override
	public void onClick(View v) {
		// With no accounts stored, a click does nothing and no dialog is shown.
		if (twitterArray.getArraySize() != 0) {
			AccountDialogAdapter accountAdapter = new AccountDialogAdapter(activity, R.layout.dialog_row, twitterArray,false);
			dialog = new MyAlertDialog(activity);
			dialog.setIcon(R.drawable.twitter_birds);
			dialog.setTitle(R.string.Dialog_myspace_title);
			ListView listView = new ListView(activity);
			listView.setAdapter(accountAdapter);
			listView.setScrollingCacheEnabled(false);
			// The same instance goes to the touch listener, so the flags it sets are the ones
			// onItemClick reads.
			MySpaceDialogOnClickListener listener = new MySpaceDialogOnClickListener(accountAdapter);
			listView.setOnItemClickListener(listener);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						 int position, long id) {
					// Starts GetLateLimits for the pressed position and returns true, which
					// consumes the long press so no item click follows it.
					new GetLateLimits(activity,position).execute();
					return true;
				}
			});
			listView.setOnTouchListener(new MyOnTouchListener(listener));
			dialog.setView(listView);
			dialog.show();
		}
	}

	public class MySpaceDialogOnClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Each flag is reset by the item click that reads it; when neither is set, a tap means
		 * make this the default account.
		 */
		private boolean isLeft =false;
		private boolean isRight=false;
		private final AccountDialogAdapter adapter;

		public MySpaceDialogOnClickListener(AccountDialogAdapter AccountAdapter){
			this.adapter=AccountAdapter;
		}

		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			if(isLeft){
				isLeft=false;
				TwitterUser tu = twitterArray.getIndexTwitterUser(which);
				try{
					// Selecting another account is refused once countSelect() is above 1, so at
					// most two can be selected; deselecting a row is always allowed.
					if(!tu.isSelect && (twitterArray.countSelect()>1)){
						Toast.makeText(activity, "これ以上選択できません", Toast.LENGTH_SHORT).show();
					}else{
						tu.isSelect=!tu.isSelect;
					}
				}catch(NullPointerException e){
					tu.isSelect=false;
				}
				adapter.notifyDataSetChanged();
				// The toggled state is written out straight away.
				twitterArray.writeTwitterArray(activity);
			}else if(isRight){
				isRight=false;
				Intent intent = new Intent(activity, UserTabActivity.class);
				intent.putExtra("STATUSNAME", twitterArray.getIndexScreenName(which));
				intent.putExtra("USERID", twitterArray.getIndexUserId(which));
				// A cached User is passed when one exists; otherwise an explicit null User is put,
				// so the extra is always present.
				if(UserCache.isUser(twitterArray.getIndexUserId(which))){
					intent.putExtra("TWITTERUSER", UserCache.getUser(twitterArray.getIndexUserId(which)));
				}else{
					intent.putExtra("TWITTERUSER", (User) null);
				}
				// Request code 7 lets the caller's onActivityResult recognise this launch.
				activity.startActivityForResult(intent, 7);
				// When already on a user screen, the current screen is finished after the new one
				// is started.
				if (activity instanceof UserTabActivity || activity instanceof MyUserProfileStateActivity) {
					activity.finish();
				}
				try{
					dialog.dismiss();
					dialog = null;
				}catch(Exception e){
					;
				}
			}else if (which == twitterArray.getArrayDefaultPosition()) {
				;
			} else {
				twitterArray.setDefaultNum(activity, which);
				Toast.makeText(activity,"Changed≡(　ε:)", Toast.LENGTH_SHORT).show();
				if (pageList != null) {
					activity.setTitle(String.format("By %s:%s",twitterArray.getDefaultScreenName(),activity.getResources().getString(R.string.hello)));
					for (PageView<TwitterStatus, TwitterAdapter> page : pageList){
						// Only multi-account pages follow the default account; other pages keep
						// their own user, apart from the mode 80 handling below.
						if (page.listStatus.getIsMulti()) {
							// Compared before userId is overwritten below; if the page already
							// belonged to the new default, its stream is left running.
							boolean isStreamChageFlag = page.listStatus.userId.equals(twitterArray.getDefaultUserId());
							String mode ="TL";
							// Maps the mode code to the tag used in the page name: 30 TL, 80 HT,
							// 20 MT, 70 SA. Any other code calls page.setMode(30) and keeps the TL
							// tag.
							switch(page.listStatus.getMode()){
							case 30:
								mode="TL";
								break;
							case 80:
								mode="HT";
								break;
							case 20:
								mode="MT";
								break;
							case 70:
								mode="SA";
								break;
							default:
								page.setMode(30);
							}
							page.pageData.listTwitter = twitterArray.getDefaultTwitterUser();
							page.listStatus.userId = twitterArray.getDefaultUserId();
							page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
							// For mode 20 and screen name abc, the name becomes MU(MT):abc.
							page.listStatus.name = String.format("MU(%s):%s",mode,page.listStatus.userScreenName);
							// The old timeline belonged to the previous account, so the list and
							// adapter are emptied and loading is marked not finished.
							page.pageData.getList().clear();
							try{
								page.adapter.clear();
								page.adapter.notifyDataSetChanged();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}
							page.setTimelineLoadFinished(false);
							if (!isStreamChageFlag){
								if (page.stream != null){
									page.stream = Stream.changeStream(page.stream, activity, twitterArray, page);
								}
							}
							// Deletes the save file keyed by the updated page name, except on mode
							// 80 pages.
							if (page.getMode() != 80) {
								activity.deleteFile(page.listStatus.name + "SaveData.dat");
							}
						}
						// Mode 80 pages are rebound to the default account whether or not they are
						// multi-account. Their stream is swapped even if the user did not change,
						// so a multi-account mode 80 page passes through both blocks.
						if (page.getMode() == 80) {
							page.pageData.listTwitter = twitterArray.getDefaultTwitterUser();
							page.listStatus.userId = twitterArray.getDefaultUserId();
							page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
							if (page.stream != null){
								page.stream = Stream.changeStream(page.stream, activity, twitterArray, page);
							}
						}
						try{
							page.adapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// Writes the rewritten page list so the new account binding is persisted.
					FileReadWrite readWrite = new FileReadWrite(activity);
					readWrite.userListWrite(pageList);
				}
				if (userScreenName!=null) {
					// Label and hint updates swallow any exception, so a missing view does not
					// stop the switch.
					try{
						userScreenName.setText(String.format("Tweet By %s", twitterArray.getDefaultScreenName()));
					}catch(Exception e){
						;
					}
					try{
						// The compose hint exists only on TwitterPost, where it becomes @name
						// followed by the hint string.
						if (activity instanceof TwitterPost) {
							EditText et = (EditText) activity.findViewById(R.id.editText_tweet);
							et.setHint(String.format("@%s %s", twitterArray.getDefaultScreenName(), activity.getString(R.string.hint)));
						}
					}catch(Exception e){
						;
					}
				}
				ImageTask image=new ImageTask(activity);
				image.LoadMyUserImage(twitterArray.getDefaultTwitterUser(),false);
				// The callback runs after every update above has been made.
				if (callBack!=null) {
					callBack.run();
					Log.v("callback","callbackMessage!3");
				}
				dialog.dismiss();
			}
		}
		/**
		 * The next onItemClick reads and resets this flag.
		 */
		public void setLeft(boolean b){
			this.isLeft=b;
		}
		public void setRight(boolean b){
			this.isRight=b;
		}
	}
}
