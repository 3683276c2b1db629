/*
 * Shows one Twitter user's profile and lets the acting account follow, block, report, reply, send
 * a direct message, browse lists or add a column for that user. onCreate reads the stored accounts
 * and the intent, then GetProfile runs in the background: it fetches the user when needed, picks
 * the acting account, loads the friendship and records the visit in history. setUserData then
 * fills the views and wires every button. The shared userData and the default account of
 * twitterArray link the tasks, dialogs and menu handlers. Block and spam tasks share queue, which
 * caps how many run at once.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.followMakeOnClickListener;
import com.ObleVel.biyontterpro.Listener.mySpaceButtonOnClickListener;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.GetPath;
import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import twitter4j.Category;
import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

/**
 * Activity for one profile, reached with a screen name and optionally a serialized User and an
 * acting account id. Inner classes reach the activity through the activity field and mutate
 * userData, so changes from one task are seen by later handlers and by the menu.
 */
public class MyUserProfileStateActivity extends Activity{

	/**
	 * Alias of this, so anonymous listeners and inner tasks can pass the activity as a Context
	 * without qualifying this.
	 */
	private Activity activity=this;
	/**
	 * File key under which FileReadWrite stores the serialized list of recently viewed users.
	 */
	private static final String USERHISTORY="BiyonUserHistory";
	/**
	 * Profile being shown, with its follow and block flags. It is filled from the intent or by
	 * GetProfile, and then read by setUserData, the menu and the block tasks.
	 */
	private UserStatus userData=new UserStatus();
	private TwitterArray twitterArray=null;
	/**
	 * Cache of the viewed user's lists. GetUserMakeLists fills it the first time the list dialog
	 * opens, and later opens reuse it. Dialog row positions index straight into it.
	 */
	private final ArrayList<UserList> userArrayList=new ArrayList<UserList>();
	/**
	 * Built with 5. A block task starts only while getTaskNum is below getMaxTask; otherwise its
	 * account and mode wait here as an ActionItem until a running task finishes.
	 */
	private ActionQueue<ActionItem> queue=new ActionQueue<ActionItem>(5);
	/**
	 * Account id requested by the caller. -1 means none, so GetProfile does not override the
	 * account chosen from the viewed user.
	 */
	private long myUserId=-1;
	/**
	 * Tracks whether the options menu is showing, so the menu image button can toggle it.
	 */
	private boolean isOpenMenu=false;

	/**
	 * Matches an @ followed by letters, digits or underscores; used to find mentions in the
	 * profile description.
	 */
	private static final String USER="@([a-zA-Z_0-9]+)";

	/**
	 * Prefix for the confirmation text when the action runs on the selected accounts rather than
	 * only the default one.
	 */
	public static final String ALL="選択アカで";
	public static final String BLOCKMAKE="ブロックします≡(　ε:)";
	public static final String BLOCKDELETE="ブロックを解除します≡(　ε:)";
	public static final String SPAMMAKE="スパム報告します≡(　ε:)";
	public static final String BLOCKTITLE="確認≡(　ε:)";


	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The theme is applied before super.onCreate and setContentView, because a theme set after
		// the views are inflated does not restyle them.
		TwitterHolder.getInstance(activity).setTheme(activity,MySettings.isTheme_white(activity));

		twitterArray=new TwitterArray(false);
		// When no stored accounts can be read, the activity ends without building any UI.
		if(!twitterArray.readTwitterArray(activity)){
			finish();
		}else{

			super.onCreate(savedInstanceState);

			Intent intent=getIntent();

			String ScreenName=intent.getStringExtra("SCREENNAME");
			User user=(User)intent.getSerializableExtra("TWITTERUSER");
			// Optional id of the account to act as; it defaults to -1 when the caller supplied
			// none.
			myUserId=intent.getLongExtra("ColumnUserId",-1);

			// A User passed in the intent lets GetProfile skip the showUser network lookup when
			// the screen names match.
			if(user!=null){
				userData.setUser(user);
			}

			// Android requires requestFeature to be called before setContentView, or it throws.
			this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

			setContentView(R.layout.user_profile);

			ImageView imageView=(ImageView)activity.findViewById(R.id.Profile_backGround_image);
			WindowManager wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			Display disp=wm.getDefaultDisplay();
			// The banner area is made half as tall as the display is wide, so a 1080-pixel-wide
			// screen gives a 540-pixel-high image.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,disp.getWidth()/2));
			
			activity.findViewById(R.id.imageButton_menus).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					// isOpenMenu is kept by onPrepareOptionsMenu and onOptionsMenuClosed, so the
					// same button opens or closes the menu.
					if(isOpenMenu){
						activity.closeOptionsMenu();
					}else{
						activity.openOptionsMenu();
					}
				}
			});

			// Without a screen name nothing is loaded, and the layout keeps its default contents.
			if(ScreenName!=null&&ScreenName.length()!=0){
				new GetProfile().execute(ScreenName);
			}
		}
	}

	//履歴を取得
	private ArrayList<UserStatus> getUserHistory(){
		// Never returns null: when nothing is stored yet, an empty list is returned, so callers
		// can add to it directly.
		ArrayList<UserStatus> userList=new FileReadWrite(activity).readAllSerializeData(USERHISTORY);
		if(userList==null){
			userList=new ArrayList<UserStatus>();
		}
		return userList;
	}

	private void addUserHistory(final ArrayList<UserStatus> userList,final UserStatus user){

		// Keeps the history as most-recent-first with no duplicate ids and at most 7 entries, then
		// writes the whole list back.
		if(userList!=null){
			//同じユーザの履歴あるなら削除
			for(UserStatus status:userList){
				// Only the first entry with the same id is removed. The break is needed because
				// removing during a for-each would throw ConcurrentModificationException on the
				// next iteration.
				if(status.getUser().getId()==user.getUser().getId()){
					//消す
					userList.remove(status);
					break;
				}
			}
			//追加
			userList.add(0, user);

			//7つを超えるなら削る
			if(userList.size()>7){
				// The list grows by at most one per call, so dropping the single oldest entry
				// keeps the size at 7. For example, 7 stored plus a new user gives 8, and the last
				// entry is dropped.
				userList.remove(userList.size()-1);
			}
			new FileReadWrite(activity).writeAllSerializeData(userList,USERHISTORY);
		}
	}

	/**
	 * Loads the profile and friendship off the UI thread behind a spinner. A null result closes
	 * the activity; any other result is passed to setUserData.
	 */
	class GetProfile extends AsyncTask<String,Void,UserStatus>{

		//ダイアログ
		private ProgressDialog waitDialog=null;

		@Override
		protected void onCancelled(){
			// A cancelled load leaves nothing to show, so the activity is closed.
			super.onCancelled();
			activity.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//progressDialog
			waitDialog = new ProgressDialog(activity);
			// The spinner cannot be dismissed by touching outside, so the user waits until the
			// load ends.
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.show();
		}

		@Override
		protected UserStatus doInBackground(String... params) {
			UserStatus status=null;
			try{
				// showUser is called only when no User came with the intent or its screen name
				// does not contain the requested one. Containment is a substring test, so a
				// request for "ab" reuses a passed user named "abc".
				if(userData.getUser()==null||!userData.getUser().getScreenName().contains(params[0])){
					Log.v("UnHitUser",params[0]);
					userData.setUser(twitterArray.getDefaultTwitterUser().twitter.showUser(params[0]));
				}

				//表示ユーザが自分のアカウントならそれを選択する
				int i=0;
				// When the viewed user is one of the stored accounts, that account becomes the
				// default, so a user viewing their own profile acts as themselves.
				for(i=0;i<twitterArray.getArraySize();i++){
					if(twitterArray.getIndexUserId(i)==userData.getUser().getId()){
						twitterArray.setDefaultNum(activity,i);
						break;
					}
				}

				// An explicit acting account from the caller runs second, so it overrides the
				// choice made by the loop above.
				if(myUserId!=-1){
					for(i=0;i<twitterArray.getArraySize();i++){
						if(twitterArray.getIndexUserId(i)==myUserId){
							twitterArray.setDefaultNum(activity,i);
							break;
						}
					}
				}

				//リレーション
				TwitterUser twitterUser=twitterArray.getDefaultTwitterUser();
				// The friendship source is the acting account and the target is the viewed screen
				// name. isFollow means the target follows the acting account, myfollow means the
				// acting account follows the target, and isBlock means the acting account blocks
				// the target.
				Relationship relationship=twitterArray.getDefaultTwitterUser().twitter.showFriendship(twitterUser.screenName,params[0]);

				userData.setIsfollow(relationship.isSourceFollowedByTarget());
				userData.setMyfollow(relationship.isTargetFollowedBySource());
				userData.setIsBlock(relationship.isSourceBlockingTarget());

				// History is written on this background thread because it reads and writes a file.
				addUserHistory(getUserHistory(),userData);

			}catch(TwitterException e){
				e.printStackTrace();
				// Any failure returns null, which makes onPostExecute close the activity.
				return status;
			}catch(Exception e){
				return status;
			}
			status=userData;
			return status;
		}

		@Override
		protected void onPostExecute(UserStatus result) {
			super.onPostExecute(result);
			try{
				//progressDialogを閉じる
				if(waitDialog!=null){
					// Dismissal is wrapped because the dialog's window may already be gone if the
					// activity was torn down during the load.
					waitDialog.dismiss();
				}
				waitDialog=null;
			}catch(Exception e){}
			if(result==null){
				finish();
			}else{
				setUserData(result);
			}
		}
	}

	private void setUserData(final UserStatus result){
		ImageView icon=(ImageView)activity.findViewById(R.id.user_profile_userIcon);
		TextView screen=(TextView)findViewById(R.id.user_profile_text_screen);
		TextView name=(TextView)findViewById(R.id.user_profile_text_name);
		TextView tweetNum=(TextView)findViewById(R.id.user_profile_text_sumtweet);
		TextView follow=(TextView)findViewById(R.id.user_profile_text_sumFollow);
		TextView follower=(TextView)findViewById(R.id.user_profile_text_sumFollower);
		TextView favorite=(TextView)findViewById(R.id.user_profile_text_sumFavorite);
		TextView profile=(TextView)findViewById(R.id.user_profile_text_description);
		TextView location=(TextView)findViewById(R.id.user_profile_text_place);
		TextView webSite=(TextView)findViewById(R.id.user_profile_text_web);

		LinearLayout followButton=(LinearLayout)findViewById(R.id.user_profile_button_follow);
		LinearLayout blockButton=(LinearLayout)findViewById(R.id.user_profile_button_block);
		LinearLayout spamButton=(LinearLayout)findViewById(R.id.user_profile_button_spam);
		LinearLayout userListButton=(LinearLayout)findViewById(R.id.user_profile_button_userlist);
		TextView isFollow=(TextView)findViewById(R.id.user_profile_text_meyou);
		TextView line=(TextView)findViewById(R.id.user_profile_line);
		Button locationButton=(Button)findViewById(R.id.user_profile_Button_location);
		Button websiteButton=(Button)findViewById(R.id.user_profile_Button_website);
		Button descriptionButton=(Button)findViewById(R.id.user_profile_Button_description);
		ImageView protect=(ImageView)findViewById(R.id.keyAccount);
		ImageView imageBlock=(ImageView)findViewById(R.id.user_profile_imageView_block);
		ImageButton userLists=(ImageButton)findViewById(R.id.imageButton_lists);
		TextView useUser=(TextView)findViewById(R.id.user_textView_useUser);

		//選択アカウント用
		String username=twitterArray.getDefaultScreenName();
		// Labels the screen with the account that the buttons act as.
		useUser.setText("By "+username);

		/*****************************
		 *ユーザーデータをセット
		 *****************************/

		if(result.getUser()!=null){
			//id
			try{
				// Each field is set inside its own try, so a missing value for one field does not
				// stop the rest from being filled.
				if(result.getUser().getScreenName()!=null){
					screen.setText(result.getUser().getScreenName());
				}
			}catch(NullPointerException e){

			}

			try{
				if(result.getUser().getName()!=null){
					name.setText(result.getUser().getName());
				}
			}catch(NullPointerException e){

			}

			try{
				tweetNum.setText(Integer.toString(result.getUser().getStatusesCount()));
			}catch(NullPointerException e){

			}

			try{
				follow.setText(Integer.toString(result.getUser().getFriendsCount()));
			}catch(NullPointerException e){

			}

			try{
				follower.setText(Integer.toString(result.getUser().getFollowersCount()));
			}catch(NullPointerException e){

			}

			try{
				favorite.setText(Integer.toString(result.getUser().getFavouritesCount()));
			}catch(NullPointerException e){

			}

			try{
				if(result.getUser().getDescription()!=null){
					MovementMethod mm = LinkMovementMethod.getInstance();
					profile.setMovementMethod(mm);

					Pattern pattern=Pattern.compile(USER);
					String [] users=RegexUtil.extract(pattern,result.getUser().getDescription());
					String [] urls=RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN,result.getUser().getDescription());
					String text=result.getUser().getDescription();
					if(users!=null&&users.length>0){
						for(String user:users){
							String scheme="https://twitter.com/"+user.replaceAll("@","");
							// String.replace swaps every occurrence, so a mention that appears
							// twice is linked in both places.
							text=text.replace(user,String.format("<a href=\"%s\">%s</a>",scheme,user));
						}
					}

					if(urls!=null&&urls.length>0){
						for(String url:urls){
							text=text.replace(url,String.format("<a href=\"%s\">%s</a>",url,url));
						}
					}
					profile.setText(Html.fromHtml(text));
				}
			}catch(NullPointerException e){

			}

			try{
				if(result.getUser().getLocation()!=null){
					location.setText(result.getUser().getLocation());
				}
			}catch(NullPointerException e){

			}

			try{
				if(result.getUser().getURL()!=null){
					webSite.setText(result.getUser().getURL().toString());
				}
			}catch(NullPointerException e){
			}

			try{
				// A protected account turns the separator red and shows the key icon.
				if(result.getUser().isProtected()){
					line.setBackgroundResource(R.color.rowd_red);
					protect.setVisibility(View.VISIBLE);
				}else{
					protect.setVisibility(View.GONE);
				}
			}catch(NullPointerException e){
			}

			try{
				// The block marker stays visible only when the acting account blocks this user.
				if(!result.getIsBlock()){
					imageBlock.setVisibility(View.GONE);
				}
			}catch(Exception e){

			}

			// The icon downloads asynchronously; on failure the placeholder stays.
			new DownloadTask(icon).execute(result.getUser().getOriginalProfileImageURLHttps());

			try{
				// On your own profile, the follow, block and list buttons are hidden, and name,
				// location, website and description become editable through UpdateProfileTask. On
				// any other profile, the edit buttons are hidden instead.
				if(userData.getUser().getId()==twitterArray.getDefaultUserId()){
					((LinearLayout)findViewById(R.id.user_profile_button_layout)).setVisibility(View.INVISIBLE);
					imageBlock.setVisibility(View.GONE);
					isFollow.setVisibility(View.GONE);
					//自分ならプロフィールを編集可能にする
					TwitterUser twitter=twitterArray.getDefaultTwitterUser();

					// Each editor holds a snapshot of all four profile fields taken from this User
					// and edits the one chosen by its mode.
					locationButton.setOnClickListener(new UpdateProfileTask(twitter.twitter,location,result.getUser(),UpdateProfileTask.LOCATION));
					websiteButton.setOnClickListener(new UpdateProfileTask(twitter.twitter,webSite,result.getUser(),UpdateProfileTask.WEBSITE));
					descriptionButton.setOnClickListener(new UpdateProfileTask(twitter.twitter,profile,result.getUser(),UpdateProfileTask.DESCRIPTION));
					name.setOnClickListener(new UpdateProfileTask(twitter.twitter,name,result.getUser(),UpdateProfileTask.NAME));
				}else{
					((LinearLayout)findViewById(R.id.user_profile_button_layout)).setVisibility(View.VISIBLE);
					isFollow.setVisibility(View.VISIBLE);
					locationButton.setVisibility(View.GONE);
					websiteButton.setVisibility(View.GONE);
					descriptionButton.setVisibility(View.GONE);
				}
				String str=null;
				try{
					// Maps the two follow flags onto four labels: both directions, only the acting
					// account follows, only the viewed user follows, and neither.
					if(result.getMyfollow()&&result.getIsfollow()){
						str=new String("相互");
					}else if(result.getMyfollow()&&!(result.getIsfollow())){
						str=new String("片思い");
					}else if(!(result.getMyfollow())&&result.getIsfollow()){
						str=new String("片思われ");
					}else{
						str=new String("無関心");
					}
					isFollow.setText(str);
				}catch(NullPointerException e){

				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			try{
				// The follow listener receives the default account's position, so it acts as the
				// account chosen by GetProfile.
				followButton.setOnClickListener(new followMakeOnClickListener(activity,twitterArray,userData,twitterArray.getArrayDefaultPosition()));

				// Block and spam share one listener class. The current block state decides between
				// unblock and block, and the spam flag matters only when the user is not blocked.
				blockButton.setOnClickListener(new blockMakeOnClickListener(result.getUser().getId(),result.getIsBlock(),false));

				spamButton.setOnClickListener(new blockMakeOnClickListener(result.getUser().getId(),result.getIsBlock(),true));

				userListButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						TwitterButtonActions buttonAction=new TwitterButtonActions(activity);
						buttonAction.listStatus(twitterArray.getDefaultTwitterUser(),result.getUser().getId(),true);
					}
				});

			}catch(NullPointerException e){
			}

			try{
				ImageButton twitter_bird=(ImageButton)findViewById(R.id.imageButton_userhomepage);
				twitter_bird.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens the user's web profile. A long press instead offers to save the
						// profile background image, and returns false when there is none so the
						// press is not consumed.
						Uri uri=Uri.parse("https://twitter.com/"+userData.getUser().getScreenName());
						Intent i=new Intent(Intent.ACTION_VIEW,uri);
						startActivity(i);
					}
				});
				twitter_bird.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						//背景画像保存
						if(result.getUser().getProfileBackgroundImageURL()==null){
							return false;
						}else{
							String imageURL=result.getUser().getProfileBackgroundImageURL();
							DialogOfDownloadTask download=new DialogOfDownloadTask(activity,imageURL,imageURL);
							download.showDialog();
						}
						return true;
					}
				});
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			icon.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Tapping the icon offers the full-size original image for download, when its
					// URL is known.
					if(result.getUser().getOriginalProfileImageURL()!=null){
						String imageURL=result.getUser().getOriginalProfileImageURL();
						DialogOfDownloadTask download=new DialogOfDownloadTask(activity,imageURL,imageURL);
						download.showDialog();
					}
				}
			});

			userLists.setOnClickListener(new MyOnClickListener(twitterArray.getDefaultTwitterUser()));
			userLists.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					TwitterCallBack callBack=new TwitterCallBack(){
						@Override
						public void run() {
							// After the account switch dialog runs, the new default account is
							// stored as myUserId, so the reload through GetProfile keeps it
							// selected instead of reverting to the viewed user's own account.
							myUserId=twitterArray.getDefaultUserId();
							new GetProfile().execute(result.getUser().getScreenName());
						}
					};
					(new mySpaceButtonOnClickListener(activity,twitterArray,(TextView)null,callBack)).onClick(null);
					Log.v("long", "Long");
					return true;
				}
			});

			((Button)findViewById(R.id.Button_reply)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the composer with "@name " prefilled, sent from the acting account.
					SetPost.setTweet(activity,String.format("@%s ",result.getUser().getScreenName()),twitterArray.getDefaultUserId());
				}
			});

			((Button)findViewById(R.id.Button_directmessage)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SetPost.setDM(activity,result.getUser().getScreenName(),twitterArray.getDefaultUserId());
				}
			});

			//背景画像を非同期で読み込み
			new BackDownloadTask().execute();
		}
	}

	/********************
	 *UserList表示リスナー
	 */
	public class MyOnClickListener implements OnClickListener{

		/**
		 * Account used to fetch the viewed user's lists on the first open.
		 */
		private final TwitterUser twitterUser;

		public MyOnClickListener(TwitterUser twitterUser){
			this.twitterUser=twitterUser;
		}
		@Override
		public void onClick(View v) {
			// Shows a dialog listing the viewed user's lists. Choosing a row opens
			// ShowUserListActivity with the matching UserList.
			final MyAlertDialog mdialog=new MyAlertDialog(activity);
			ArrayList<DialogStatus> alist=new ArrayList<DialogStatus>();
			DialogAdapter aa=new DialogAdapter(activity,R.layout.dialog_row,alist);
			mdialog.setIcon(R.drawable.user);
			mdialog.setTitle("リストを選択してください");

			ListView listView=new ListView(activity);
			listView.setAdapter(aa);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0,View arg1, int listPosition,long arg3){
					UserList ul=null;
					try{
						// The row position indexes userArrayList directly, so the adapter rows
						// must stay in the same order as the cache. Any failure here is ignored
						// and the dialog still closes.
						ul=userArrayList.get(listPosition);
						Intent intent=new Intent(activity,ShowUserListActivity.class);
						intent.putExtra("USERLISTDATA",ul);
						startActivity(intent);
					}catch(Exception e){
					}
					mdialog.dismiss();
				}
			});

			mdialog.setView(listView);
			mdialog.show();

			//npeもんだい
			if(userArrayList.size()==0&&(userData!=null&&userData.getUser()!=null)){
				// First open: the list is fetched in the background into both the adapter and the
				// cache. It is skipped when no user is loaded yet.
				new GetUserMakeLists(activity,twitterUser,aa,userArrayList,userData.getUser().getId()).execute();
			}else{

				// Later opens rebuild the rows from the cache without another network call.
				for(int i=0;i<userArrayList.size();++i){
					aa.add(new DialogStatus(R.drawable.user,userArrayList.get(i).getName(),0));
				}
				aa.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Downloads the mobile retina banner for the top image. The execute arguments are ignored; the
	 * URL is read from userData.
	 */
	public class BackDownloadTask extends AsyncTask<String,Void,Bitmap>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap=null;
			try{
				// Any failure, including a user with no banner, leaves bitmap null, and
				// onPostExecute then does nothing.
				bitmap=HttpClient.getImage(userData.getUser().getProfileBannerMobileRetinaURL());
			}catch(Exception e){
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				ImageView imageView=(ImageView)activity.findViewById(R.id.Profile_backGround_image);
				imageView.setImageBitmap(result);

				WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display disp=wm.getDefaultDisplay();
				// The half-width height is applied again after the bitmap is set, matching the
				// size used in onCreate.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,disp.getWidth()/2));
				imageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(userData.getUser().getProfileBannerRetinaURL()!=null){
							// Tapping the banner offers a download, passing both the mobile banner
							// URL and the full retina banner URL, and only when the full URL
							// exists.
							DialogOfDownloadTask download=new DialogOfDownloadTask(activity,userData.getUser().getProfileBannerMobileRetinaURL(),userData.getUser().getProfileBannerRetinaURL());
							download.showDialog();
						}
					}
				});
			}
		}
	}

	//ユーザーアイコン処理
	public class DownloadTask extends AsyncTask<String, Void, Bitmap> {


		/**
		 * View that receives the bitmap once the download finishes on the UI thread.
		 */
		private ImageView imageView;

		public DownloadTask(ImageView imageView){
			this.imageView=imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			try {
				// Only the first URL is used. Errors are swallowed, so a failed download returns
				// null and leaves the view unchanged.
				bitmap = HttpClient.getImage(urls[0]);
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				imageView.setImageBitmap(result);
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// The menu object persists between openings, so items 1 to 6 are removed before they are
		// added again; otherwise they would be duplicated each time.
		menu.removeItem(1);
		menu.removeItem(2);
		menu.removeItem(3);
		menu.removeItem(4);
		menu.removeItem(5);
		menu.removeItem(6);

		// Image change, list creation, suggestions and the Favstar page are offered only when the
		// viewed user is the acting account. History and AddColumn are offered on every profile.
		if(userData.getUser().getId()==twitterArray.getDefaultUserId()){
			menu.add(0,1,0,"ChangeUserImage").setIcon(R.drawable.bomb);
			menu.add(0,2,0,"MakeUserList").setIcon(R.drawable.list);
			menu.add(0,3,0,"SuggestionUser").setIcon(R.drawable.user);
			menu.add(0,4,0,"Favstar").setIcon(R.drawable.favstar);
		}
		menu.add(0,5,0,"History").setIcon(R.drawable.comv);
		menu.add(0,6,0,"AddColumn").setIcon(R.drawable.bomb);

		// Marks the menu as open for the toggle button; onOptionsMenuClosed clears it.
		isOpenMenu=true;

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu){
		isOpenMenu=false;
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=true;
		// Item ids match those added in onPrepareOptionsMenu. Unknown ids are passed to the base
		// class, and every handled id returns true.
		switch(item.getItemId()){
			case 0:
				finish();
				break;
			case 1:
				Intent intent=new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 5 routes the chosen image to onActivityResult, which previews it
				// and offers to upload it.
				startActivityForResult(intent,5);
				break;
			case 2:
				final MyAlertDialog dialog=new MyAlertDialog(activity);
				LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view=inflater.inflate(R.layout.create_userlists,null);
				dialog.setView(view);
				// The title names the account that will own the new list; MakeUserListTask creates
				// it with the default account.
				dialog.setTitle("NewUserList:By "+twitterArray.getDefaultScreenName());

				dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Make!",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						try{
							String title=((EditText)view.findViewById(R.id.createlist_editText_title)).getText().toString();
							String description=((EditText)view.findViewById(R.id.createlist_editText_description)).getText().toString();
							boolean isPublic=((CheckBox)view.findViewById(R.id.createlist_checkBox_ispublic)).isChecked();
							// The title, visibility and description are read when Make! is tapped,
							// and creation runs in the background.
							new MakeUserListTask(title,isPublic,description).execute();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
				dialog.show();
				break;

			case 3:
				//カテゴリ取得
				final ArrayList<Category> categorys=new ArrayList<Category>();
				// Suggestions work in two steps. A dialog of categories fills asynchronously;
				// picking one opens a second dialog of suggested users for that category.
				final TwitterUser twitter=twitterArray.getDefaultTwitterUser();

				OnItemClickListener listener=new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0,View arg1,final int position,long arg3){
						final ArrayList<UserStatus> list=new ArrayList<UserStatus>();
						OnItemClickListener listener=new OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1,int position, long arg3) {
								//次へ
								try{
									// Picking a suggested user opens that user's tabs and closes
									// this profile.
									UserStatus user=list.get(position);
									Intent intent=new Intent(activity,UserTabActivity.class);
									intent.putExtra("STATUSNAME",user.getUser().getScreenName());
									intent.putExtra("USERID",user.getUser().getId());
									intent.putExtra("TWITTERUSER",user.getUser());
									activity.startActivityForResult(intent,7);
									activity.finish();
								}catch(Exception e){
									e.printStackTrace();
									Toast.makeText(activity, "Error!:"+e.getMessage(),Toast.LENGTH_SHORT).show();
								}
							}
						};

						MySetDialog dialog2=new MySetDialog(activity);
						final UserAdapter adapter=dialog2.ShowMyDialogUser(activity,null,"SuggestionUser:"+twitter.screenName,list,listener);

						// The category position indexes categorys, which GetSuggestionCategoryTask
						// fills in the same order as the dialog rows.
						new GetSuggestionUserTask(activity,adapter,twitter,categorys.get(position)).execute();
					}
				};
				ArrayList<DialogStatus> list=new ArrayList<DialogStatus>();
				DialogAdapter dialogAdapter=(DialogAdapter)new MySetDialog(activity).ShowMyDialog(activity,null,list,listener).getAdapter();
				// Categories load into both the shared list and the dialog adapter, so the item
				// listener above can resolve a position.
				new GetSuggestionCategoryTask(activity,categorys,dialogAdapter,twitter).execute();
				break;
			case 4:
				// Opens the viewed user's recent page on favstar.fm in a browser.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(String.format("http://favstar.fm/users/%s/recent",userData.getUser().getScreenName()))));
				break;
			case 5:
				// Shows the stored history, most recent first. Choosing an entry opens that user's
				// tabs and finishes this activity.
				final ArrayList<UserStatus> historyArray=getUserHistory();
				MySetDialog mdialog=new MySetDialog(activity);
				mdialog.ShowMyDialogUser(activity,null,"UserHistory",historyArray,new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						try{
							UserStatus user=historyArray.get(position);
							Intent intent=new Intent(activity,UserTabActivity.class);
							intent.putExtra("STATUSNAME",user.getUser().getScreenName());
							intent.putExtra("USERID",user.getUser().getId());
							intent.putExtra("TWITTERUSER",user.getUser());
							activity.startActivityForResult(intent,7);
							activity.finish();
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(activity, "Error!:"+e.getMessage(),Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			case 6:
				ArrayList<ListStatus> mlist=new FileReadWrite(activity).userListRead();
				// Builds a timeline column for the viewed user, owned by the acting account, and
				// appends it to the stored columns.
				ListStatus listStatus=new ListStatus();
				listStatus.name=String.format("User:%s",userData.getUser().getScreenName());

				listStatus.userId=twitterArray.getDefaultUserId();
				listStatus.userScreenName=twitterArray.getDefaultScreenName();
				listStatus.setTargetScreenName(userData.getUser().getScreenName());
				listStatus.setTargetUserId(userData.getUser().getId());

				listStatus.setAutoLoading(true);
				listStatus.setIsMulti(false);
				listStatus.setIsSave(true);
				// Mode 40 selects the column type; its meaning is defined by ListStatus's
				// consumers.
				listStatus.setMode(40);

				mlist.add(listStatus);

				// The toast reports whether the full column list was written back.
				if(new FileReadWrite(activity).userListWrite_rowData(mlist)){
					Toast.makeText(activity,"Success!",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity,"Failure...",Toast.LENGTH_LONG).show();
				}
				break;
			default:
				ret=super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		try{
			// Handles the image picked for item 1. Request code 4 is accepted as well. Any error,
			// such as a path that cannot be resolved, is ignored silently.
			if((requestCode==5||requestCode==4)&&resultCode==RESULT_OK){
				GetPath gp=new GetPath();
				String pass=gp.getPath(activity,data.getData());
				final File file=new File(pass);
				FileInputStream fis=new FileInputStream(file);
				// Files over 2,048,000,000 bytes are refused with a toast before any decoding is
				// done.
				if(file.length()>2048000000){
					Toast.makeText(activity,"ファイルサイズが大きすぎます≡(　εX)",Toast.LENGTH_SHORT).show();
					fis.close();
				}else{
					MyAlertDialog dialog=new MyAlertDialog(activity);
					ImageView im=new ImageView(activity);
					// The preview is decoded from the stream before the stream is closed below.
					im.setImageBitmap(BitmapFactory.decodeStream(fis));
					dialog.setView(im);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Set",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							// Set uploads the file itself, not the decoded preview, as the new
							// profile image.
							new UpdateUserImage(file).execute();
						}
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);

					dialog.show();
					fis.close();
				}
			}
		}catch(Exception e1){
		}
	}

	//プロフィール変更
	public class UpdateProfileTask implements OnClickListener{
		/**
		 * These indexes select both the slot in text and the field this editor changes.
		 */
		public final static int NAME=0;
		public final static int WEBSITE=1;
		public final static int LOCATION=2;
		public final static int DESCRIPTION=3;
		private ProgressDialog waitDialog;
		private TextView textView;
		private int mode;
		private final Twitter twitter;
		private String[] text;

		public UpdateProfileTask(Twitter twitter,TextView textView,User user,int mode){
			this.textView=textView;
			this.mode=mode;
			this.twitter=twitter;

			// All four fields are copied from the User at construction, because updateProfile
			// sends all four and only the edited slot should change.
			text=new String[4];
			if(user.getName()==null){
				text[NAME]=null;
			}else{
				text[NAME]=user.getName();
			}
			if(user.getLocation()==null){
				text[LOCATION]=null;
			}else{
				text[LOCATION]=user.getLocation();
			}
			if(user.getURL()==null){
				text[WEBSITE]=null;
			}else{
				text[WEBSITE]=user.getURL().toString();
			}
			if(user.getDescription()==null){
				text[DESCRIPTION]=null;
			}else{
				text[DESCRIPTION]=user.getDescription();
			}
		}



		@Override
		public void onClick(View v) {
			showDialog();
		}

		/**
		 * Shows an editor prefilled with the current value of this mode's field. OK stores the
		 * edit into text and starts the update.
		 */
		public void showDialog(){
			MyAlertDialog dialog=new MyAlertDialog(activity);
			dialog.setIcon(R.drawable.copy);
			dialog.setTitle("Edit≡(　ε:)");
			final EditText editText=new EditText(activity);
			String str=text[mode];
			if(str!=null&&str.length()>0){
				editText.setText(str);
			}
			dialog.setView(editText);

			dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					text[mode]=editText.getText().toString();
					new UpdateMyProfileTask().execute();
				}

			});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
			dialog.show();
			//キーボード表示を即時に行う
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
			// Forces the soft keyboard to show at once, so typing can start without another tap.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		/**
		 * Sends all four snapshot fields in one updateProfile call. The progress dialog lives in
		 * the enclosing editor's waitDialog field.
		 */
		public class UpdateMyProfileTask extends AsyncTask<Void,Void,Boolean>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitDialog = new ProgressDialog(activity);
				waitDialog.setMessage("Updating...");
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... urls) {
				Boolean b=null;
				try {
					// The three other fields are sent again with their snapshot values, so only
					// this editor's field changes.
					twitter.updateProfile(text[NAME],text[WEBSITE],text[LOCATION],text[DESCRIPTION]);
					b=true;
				} catch (TwitterException e) {
					e.printStackTrace();
					b=false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				waitDialog.dismiss();
				waitDialog=null;
				// On success the screen text is updated only when the new value is non-empty; an
				// empty edit leaves the old text showing.
				if(result){
					if(text[mode]!=null&&text[mode].length()>0){
						textView.setText(text[mode]);
					}
					Toast.makeText(activity, "Success！≡(　ε:)", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, "Failed≡(　εX)", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Uploads the chosen file as the acting account's profile image, then reports the result with
	 * a toast.
	 */
	public class UpdateUserImage extends AsyncTask<Void,Void,Boolean>{
		private ProgressDialog waitDialog;
		private final File file;

		public UpdateUserImage(File file){
			this.file=file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog=new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
			waitDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b=null;
			try {
				// When the upload succeeds, the returned User replaces the shared profile so later
				// handlers see the new data. Any exception counts as failure.
				User user=twitterArray.getDefaultTwitter().updateProfileImage(file);
				if(user!=null){
					userData.setUser(user);
				}
				b=true;
			}catch(Exception e) {
				e.printStackTrace();
				b=false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				Toast.makeText(activity,"Success!≡(　ε:)",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity,"Failure≡(　εX)",Toast.LENGTH_SHORT).show();
			}
			if(waitDialog!=null){
				waitDialog.dismiss();
			}
			waitDialog=null;
		}
	}

	/**
	 * Creates a list with the default account and, on success, opens it in ShowUserListActivity.
	 */
	public class MakeUserListTask extends AsyncTask<Void,Void,UserList>{
		private ProgressDialog waitDialog;
		private final String title;
		private final boolean isPublic;
		private final String description;

		public MakeUserListTask(String title,boolean isPublic,String description){
			this.title=title;
			this.isPublic=isPublic;
			this.description=description;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog=new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
			waitDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected UserList doInBackground(Void... params) {
			UserList newList=null;
			try {
				// Failure leaves newList null, so onPostExecute only dismisses the spinner.
				newList=twitterArray.getDefaultTwitter().createUserList(title,isPublic,description);
			}catch(Exception e) {
				e.printStackTrace();
			}
			return newList;
		}

		@Override
		protected void onPostExecute(UserList result) {
			if(result!=null){
				try{
					Intent intent=new Intent(activity,ShowUserListActivity.class);
					intent.putExtra("USERLISTDATA",result);
					startActivity(intent);
				}catch(Exception e){
				}
			}
			if(waitDialog!=null){
				waitDialog.dismiss();
			}
			waitDialog=null;
		}
	}

	//-(単体・マルチ対応・ダイアログ)--------------------------------------------------//
	public final class blockMakeOnClickListener implements OnClickListener,OnLongClickListener{
		/**
		 * One progress dialog is shared by every task this listener starts. The first task creates
		 * it and the task that brings count to zero dismisses it.
		 */
		private ProgressDialog waitDialog=null;
		/**
		 * count holds tasks still running in the current batch, and maxCount the number started in
		 * that batch. Count resets both once the batch ends.
		 */
		private int count=0;
		private int maxCount=0;
		/**
		 * Block state captured when the listener was built; true makes tasks unblock, false makes
		 * them block or report spam.
		 */
		private final boolean isBlock;
		private final boolean isSpam;
		private final long userId;

		//コンストラクタ
		public blockMakeOnClickListener(long userId,boolean isBlock,boolean isSpam){
			this.isBlock=isBlock;
			this.isSpam=isSpam;
			this.userId=userId;
		}

		//インスタンス毎にシンクロ
		private synchronized int Count(int i){
			// Op 0 adds one to both counters and returns count. Op 1 subtracts one and falls
			// through to op 2, which returns count. Op 3 returns maxCount, and any other op resets
			// both to zero. The method is synchronized per listener instance.
			switch(i){
				case 0:	//+1
					count++;
					maxCount++;
					return count;
				case 1: //-1
					count--;
				case 2:
					return count;
				case 3:
					return maxCount;
				default:
					count=0;
					maxCount=0;
					return count;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Confirms, then runs the action for every stored account, starting a task while a
			// slot is free and queueing the rest.
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					for(int i=0;i<twitterArray.getArraySize();i++){
						if(queue.getTaskNum()<queue.getMaxTask()){
							new UpdateMyBlockTask(twitterArray.getIndexTwitter(i)).execute(isBlock);
						}else{
							ActionItem item=new ActionItem();
							item.mode=isBlock;
							item.twitter=(twitterArray.getIndexTwitter(i));
							queue.offerItem(item);
						}
					}
				}
			};

			// Same as above, but only for accounts whose isSelect flag is set.
			DialogInterface.OnClickListener listener2=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					for(int i=0;i<twitterArray.getArraySize();i++){
						if(twitterArray.get(i).isSelect){
							if(queue.getTaskNum()<queue.getMaxTask()){
								new UpdateMyBlockTask(twitterArray.getIndexTwitter(i)).execute(isBlock);
							}else{
								ActionItem item=new ActionItem();
								item.mode=isBlock;
								item.twitter=(twitterArray.getIndexTwitter(i));
								queue.offerItem(item);
							}
						}
					}
				}
			};
			String str=new String();
			// The confirmation text follows the same precedence as the task: unblock when already
			// blocked, otherwise spam or block.
			if(isBlock){
				str=MyUserProfileStateActivity.ALL+MyUserProfileStateActivity.BLOCKDELETE;
			}else if(isSpam){
				str=MyUserProfileStateActivity.ALL+MyUserProfileStateActivity.SPAMMAKE;
			}else{
				str=MyUserProfileStateActivity.ALL+MyUserProfileStateActivity.BLOCKMAKE;
			}
			(new MySetDialog(activity)).ShowMyDialog(MyUserProfileStateActivity.BLOCKTITLE,str,"OK","SelectAccunts",android.R.drawable.ic_dialog_info,null,listener2);
			return true;
		}

		@Override
		public void onClick(View v) {
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){

					// Single-account path: the default account acts at once when a slot is free,
					// otherwise it waits in the queue.
					if(queue.getTaskNum()<queue.getMaxTask()){
						new UpdateMyBlockTask(twitterArray.getDefaultTwitter()).execute(isBlock);
					}else{
						ActionItem item=new ActionItem();
						item.mode=isBlock;
						item.twitter=(twitterArray.getDefaultTwitter());
						queue.offerItem(item);
					}
				}
			};

			String str=new String();
			if(isBlock){
				str=MyUserProfileStateActivity.BLOCKDELETE;
			}else if(isSpam){
				str=MyUserProfileStateActivity.SPAMMAKE;
			}else{
				str=MyUserProfileStateActivity.BLOCKMAKE;
			}
			(new MySetDialog(activity)).ShowMyDialog(MyUserProfileStateActivity.BLOCKTITLE,str,android.R.drawable.ic_dialog_info,listener,null);

		}

		/**
		 * Performs one block, unblock or spam report for one account and reports back to the
		 * listener's counters and the shared queue.
		 */
		public class UpdateMyBlockTask extends AsyncTask<Boolean,Void,Boolean>{
			private boolean defaultFlag=false;
			private final Twitter twitter;

			public UpdateMyBlockTask(Twitter twitter){
				this.twitter=twitter;
			}

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				// Only the first task of a batch creates the dialog; later tasks reuse it.
				if(waitDialog==null){
					waitDialog=new ProgressDialog(activity);
					waitDialog.setMessage("Updating...");
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.show();
				}

				// The counters and queue slot are taken on the UI thread before the background
				// work starts, and they are released in onPostExecute.
				Count(0);
				queue.addTaskNum();
			}

			@Override
			protected Boolean doInBackground(Boolean ... isBlock) {
				try{
					// The execute argument chooses unblock; otherwise the listener's spam flag
					// chooses between reportSpam and createBlock.
					if(isBlock[0]){
						twitter.destroyBlock(userId);
					}else if(isSpam){
						twitter.reportSpam(userId);
					}else{
						twitter.createBlock(userId);
					}

					//デフォルトのアカならtrue
					if(twitter.equals(twitterArray.getDefaultTwitter())){
						// Marks that this task used the acting account, so its completion may
						// update the on-screen block state.
						defaultFlag=true;
					}
				}catch(TwitterException e){
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result){
				// The queue slot is freed before a waiting item is considered below.
				queue.minusTaskNum();
				// The batch ends when the last running task finishes. For example, with three
				// selected accounts and five slots, count goes 3, 2, 1, 0, and at 0 the toast
				// shows Success!(3).
				if(Count(1)<=0){
					if(Count(3)>0){
						Toast.makeText(activity,String.format("Success!(%d)≡(　ε:)",Count(3)),Toast.LENGTH_SHORT).show();

						// The profile view changes only when the task that ends the batch used the
						// acting account.
						if(userData!=null&&defaultFlag){
							//ブロック・ブロック解除の反転

							ImageView imageBlock=(ImageView)findViewById(R.id.user_profile_imageView_block);
							if(isBlock){
								imageBlock.setVisibility(View.INVISIBLE);
							}else{
								imageBlock.setVisibility(View.VISIBLE);
							}
							// The shared block flag is inverted to match the on-screen marker.
							userData.setIsBlock(!isBlock);

							//フォローステータスの更新
							TextView isFollow=(TextView)findViewById(R.id.user_profile_text_meyou);
							try{
								String str=null;
								userData.setMyfollow(false);
								userData.setIsfollow(false);
								if(userData.getMyfollow()&&userData.getIsfollow()){
									str=new String("相互");
								}else if(userData.getMyfollow()&&!(userData.getIsfollow())){
									str=new String("片思い");
								}else if(!(userData.getMyfollow())&&userData.getIsfollow()){
									str=new String("片思われ");
								}else{
									str=new String("無関心");
								}
								isFollow.setText(str);
							}catch(NullPointerException e){

							}
						}
					}else{
						Toast.makeText(activity,"Failed≡(　εX)",Toast.LENGTH_SHORT).show();
					}
					// Resets both counters so the listener's next batch starts from zero.
					Count(4);
					if(waitDialog!=null){
						waitDialog.dismiss();
					}
					waitDialog=null;
				}

				// Hands the slot to one waiting item, if any. When no slot is free, the item goes
				// back into the queue for a later completion.
				if(queue.getSize()>0){
					ActionItem item=queue.pollItem();
					if(queue.getTaskNum()<queue.getMaxTask()){
						new UpdateMyBlockTask(item.twitter).execute(item.mode);
					}else{
						queue.offerItem(item);
					}
				}
			}
		}
	}
}
