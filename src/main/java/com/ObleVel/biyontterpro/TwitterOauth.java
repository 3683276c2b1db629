/*
 * Runs a Twitter sign-in through twitter4j OAuth and hands the resulting access token to
 * DragnDropAccountActivity. onCreate picks a consumer key pair and starts ExecuteOauth, which
 * fetches a request token in the background, opens the authorization URL in a browser and saves
 * the request token and OAuthAuthorization to a private file. When the browser returns to
 * CALLBACK_URL, onNewIntent or onCreate reads oauth_verifier, and GetOauth restores the saved
 * pair, deletes the file and exchanges the verifier for an access token. If the callback request
 * fails, a PIN box is shown instead and the typed PIN is exchanged using the in-memory _oauth and
 * _req fields.
 */
package com.ObleVel.biyontterpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterOauth extends Activity{
	/** コールバックURL */
	protected final static String CALLBACK_URL = "biyonproappsheme://callback/";
	/** サーバー保存用ID */
	private final String ID = "11";
	/** サーバー保存用コメント */
	private final String NAME = "OAuth";

	/** OAuthクラス */
	private OAuthAuthorization _oauth = null;
	/** リクエストトークン */
	private RequestToken _req = null;

	/** このActivity */
	private Activity activity = this;
	/** コンシューマーキー */
	private String consumer = "YOUR_CONSUMER_KEY";
	/** コンシューマーシークレット */
	private String consumerSeaclet = "YOUR_CONSUMER_SECRET";
	/** OAuthデータ読み書き用ファイル名 */
	private final String SaveToken = "BiyonTmpToken";

	/** オリジナルフラグ */
	private boolean isOriginal = false;

	/** LinearLayout Activity直置き */
	private LinearLayout layout = null;
	/** PIN入力View */
	private View PinView = null;

	/** 通知ウィンドウ */
	private ProgressDialog waitDialog;
	/** Pro用コンシューマーキーフラグ */
	private boolean isMaster = false;

	/** OAuthを直接取得して来た場合 */
	private boolean getFlag = false;

	/** ダイアログフラグ */
	private boolean dialogFlag = false;

	/* (非 Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent){
		//受け取ったIntentからOAuth_verifierを取得
		final String verifier = intent.getData().getQueryParameter("oauth_verifier");
		// GetOauth reloads the request token from the saved file rather than trusting the fields,
		// since onCreate runs the same path when the callback arrives in a freshly created
		// instance.
		if (verifier != null && verifier.length() > 0) {
			new GetOauth().execute(verifier);
			getFlag = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//状況に応じて黒と白のテーマ選定
		TwitterHolder.getInstance(activity).setTheme(activity,MySettings.isTheme_white(activity));

		super.onCreate(savedInstanceState);
		//LinearLayoutで配置
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout innerlayout = new LinearLayout(activity);
		innerlayout.setOrientation(LinearLayout.VERTICAL);
		innerlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		innerlayout.setGravity(Gravity.CENTER);

		Button button =new Button(activity);
		button.setGravity(Gravity.CENTER);
		button.setText(R.string.app_name_oauth);
		// If the PIN box has not been inflated yet, PinView is null and findViewById throws; the
		// catch then calls showWebIntent, so the button restarts the browser flow. An empty PIN
		// does the same.
		button.setOnClickListener(new Button.OnClickListener(){

			//入力されたPINコードをOAuth認証する
			@Override
			public void onClick(View arg0) {
				try{
					EditText et = (EditText) PinView.findViewById(R.id.Maina_editText_ex);
					final String pin = et.getText().toString();

					if(pin.length()>0){

						new AsyncTask<Void, Void ,AccessToken>(){

							@Override
							protected AccessToken doInBackground(Void... params) {
								AccessToken accessToken = null;
								try {
									// Uses the _oauth and _req set by this instance's
									// ExecuteOauth; on failure the activity finishes and null is
									// returned, so onPostExecute does nothing.
									accessToken=_oauth.getOAuthAccessToken(_req, pin);
								} catch (TwitterException e) {
									TwitterOauth.this.finish();
									e.printStackTrace();
								}
								return accessToken;
							}

							@Override
							protected void onPostExecute(AccessToken accessToken) {
								super.onPostExecute(accessToken);
								if(accessToken == null){
									return;
								}
								// The consumer pair travels with the access token because the
								// token only works when signed with the same consumer key.
								Intent intent = new Intent(activity,DragnDropAccountActivity.class);
								intent.putExtra("TWITTEROAUTH", true);
								intent.putExtra("ACCESS", accessToken.getToken());
								intent.putExtra("ACCESSSECRET", accessToken.getTokenSecret());
								intent.putExtra("CONSUMER", consumer);
								intent.putExtra("CONSUMERSECRET", consumerSeaclet);
								activity.startActivity(intent);
								TwitterOauth.this.finish();
							}

						}.execute();

					}else{
						showWebIntent();
					}
				}catch(Exception e){
					showWebIntent();
				}
			}
		});

		innerlayout.addView(button);


		layout.addView(innerlayout);

		//LinearLayoutをActivity直置きに
		setContentView(layout);

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		isMaster = TwitterHolder.getInstance(activity).getPro();

		Intent intent = getIntent();
		String BiyonKey = intent.getStringExtra("TwitterBiyonCustomKey");
		String BiyonSec = intent.getStringExtra("TwitterBiyonCustomSeaclet");

		// Custom keys apply only when both extras are present and non-empty; isOriginal then stops
		// ExecuteOauth.onPreExecute from replacing them with the built-in pair.
		if( BiyonKey != null && BiyonSec != null )
		{
			if( BiyonKey.length() > 0 && BiyonSec.length() > 0)
			{
				consumer = BiyonKey;
				consumerSeaclet = BiyonSec;
				isOriginal = true;
			}
		}

		Toast.makeText(activity, "Oauth≡(　ε:)", Toast.LENGTH_SHORT).show();

		Uri data = intent.getData();
		String verifier = data != null ? data.getQueryParameter("oauth_verifier") : null;
		if (verifier != null && verifier.length() > 0) {
			new GetOauth().execute(verifier);
			getFlag = true;
		}

		// A fresh request token is only requested when no verifier came in with this intent.
		if(!getFlag){
			ArrayList <ListStatus> mlist = new FileReadWrite(activity).userListRead();
			int tmp = -1;
			if(mlist != null){
				for(int i=0;i<mlist.size();i++){
					// Finds an entry with mode 30 and userId -1; the loop does not break, so with
					// two matches at 2 and 5 the position is 5.
					if(mlist.get(i).getMode() == 30 && mlist.get(i).userId.equals(-1L)){
						tmp = i;
					}
				}
			}
			final int position = tmp;

			//アカウント未登録時
			if(TwitterHolder.getInstance(activity).twitterArray.size()==0){
				if(!Locale.JAPAN.equals(Locale.getDefault())){
					MySettings.setJapanese(activity,false);
				}
				try{
					mlist.get(position).setIsStream(true);
					new FileReadWrite(activity).writeUserListSerializeData(mlist);
				}catch(Exception e){
					e.printStackTrace();
				}

				new ExecuteOauth().execute();

			}
			else{
				new ExecuteOauth().execute();
			}


			AnalyticsUtils.sendLog(activity,ID,NAME,"OauthPV");
		}
	}

	/**
	 * Webインテントを表示する
	 */
	private void showWebIntent() {
		// The task is started before the dialog is built, but its onPostExecute runs on this UI
		// thread only after this method returns, so waitDialog is already set when it dismisses
		// it.
		new ExecuteOauth().execute();
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("Loading...");
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
		dialogFlag = true;
	}

	//StrictModeのThreadPolicyを設定する（違反はログ出力のみ）
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setThreadPolicy(){
		// StrictMode applies to the calling thread, here the AsyncTask worker, and violations are
		// only logged, never fatal.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
														.detectAll()
														.penaltyLog()
														.build());
		Log.v("ThreadPolicy","SetThreadPolicy");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// dialogFlag is never reset, so the spinner appears at most once from here: the first
		// resume shows it, onPause dismisses it, and later resumes skip it.
		if(!dialogFlag && waitDialog==null){
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage("Loading...");
			waitDialog.setCancelable(false);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
			dialogFlag = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// waitDialog is often null here; the resulting exception is ignored.
		try{
			waitDialog.dismiss();
			waitDialog = null;
		}catch(Exception e){

		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item id 0 is the only entry and is handled in onOptionsItemSelected by finishing the
		// activity.
		menu.add(0, 0, 0, "Back").setIcon(R.drawable.icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case 0 :
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}




	/**
	 * 非同期Oauth認証
	 */
	private class ExecuteOauth extends AsyncTask<Void,Void,Boolean>{
		/**
		 * Becomes true only when the request with the callback URL failed and the callback-less
		 * request succeeded.
		 */
		private boolean isPin = false;
		private String _uri = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The built-in pair is chosen on every run from the pro flag read in onCreate, unless
			// custom keys came in the intent.
			if(!isOriginal){
				if(isMaster){
					consumer = "YOUR_PRO_CONSUMER_KEY";
					consumerSeaclet = "YOUR_PRO_CONSUMER_SECRET";
				}else{
					consumer = "YOUR_CONSUMER_KEY";
					consumerSeaclet = "YOUR_CONSUMER_SECRET";
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Configuration conf = ConfigurationContext.getInstance();

			// SDK_INT 9 and above, matching the TargetApi on setThreadPolicy.
			if (Build.VERSION.SDK_INT > 8) {
				setThreadPolicy();
			}

			// Each run replaces _oauth and _req, so a later PIN exchange always pairs with the
			// newest request token.
			_oauth = new OAuthAuthorization(conf);
			_oauth.setOAuthConsumer(consumer, consumerSeaclet);

			try {
				// First tries the callback flow; if Twitter rejects it, retries without a callback
				// and marks PIN mode. Only when both fail does the task return false.
				_req = _oauth.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {

				//コールバックが設定出来ない場合はPIN方式で行う
				try {
					_req = _oauth.getOAuthRequestToken();
					isPin = true;
				} catch (final Exception ee) {
					ee.printStackTrace();
					return false;
				}
					e.printStackTrace();

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
				// There may be no dialog to dismiss; the resulting exception is shown as a toast.
				waitDialog.dismiss();
				waitDialog = null;
			}catch(Exception e){
				Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();
			}
			if(!result){
				// Custom keys get a message that the key is wrong, the built-in keys a generic
				// authentication failure message; either way the activity closes.
				Toast.makeText(activity, isOriginal? "キーが違います．" : "認証に失敗しました．", Toast.LENGTH_LONG).show();
				activity.finish();
			}else{
				_uri = _req.getAuthorizationURL();
				callOauth(_uri);
			}
		}

		/**
		 * OAuthウィンドウを表示
		 */
		private void callOauth(final String _url){

			// The PIN box is inflated only once and inserted at index 0, above the button created
			// in onCreate.
			if(isPin){
				if(PinView==null){
					LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					PinView = (LinearLayout) mInflater.inflate(R.layout.ex_tweetbox, null);

					Button bt = (Button) PinView.findViewById(R.id.Maina_button_ex);
					bt.setText("OAuth");
					bt.setTextColor(Color.WHITE);
					bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

					final EditText et = (EditText) PinView.findViewById(R.id.Maina_editText_ex);

					// Numeric input only, since the PIN Twitter shows is numeric.
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setHint(R.string.oauthpin);

					bt.setOnClickListener(new Button.OnClickListener() {

						//入力されたPINコードをOAuth認証する
						@Override
						public void onClick(View v) {
							final String editString = et.getText().toString();

							new AsyncTask<Void, Void ,AccessToken>(){

								@Override
								protected AccessToken doInBackground(Void... params) {
									AccessToken accessToken = null;
									try {
										// Unlike the button from onCreate, this one does not check
										// for an empty PIN; a rejected PIN finishes the activity.
										accessToken=_oauth.getOAuthAccessToken(_req, editString);
									} catch (TwitterException e) {
										TwitterOauth.this.finish();
										e.printStackTrace();
									}
									return accessToken;
								}

								@Override
								protected void onPostExecute(AccessToken accessToken) {
									super.onPostExecute(accessToken);
									if(accessToken == null){
										return;
									}

									Intent intent = new Intent(activity,DragnDropAccountActivity.class);
									intent.putExtra("TWITTEROAUTH", true);
									intent.putExtra("ACCESS", accessToken.getToken());
									intent.putExtra("ACCESSSECRET", accessToken.getTokenSecret());
									intent.putExtra("CONSUMER", consumer);
									intent.putExtra("CONSUMERSECRET", consumerSeaclet);
									activity.startActivity(intent);
									TwitterOauth.this.finish();
								}

							}.execute();
						}
					});
					if(layout!=null){
						layout.addView(PinView,0);
					}
				}

			}

			// Opens the authorization page in the browser in both modes, using _uri as set in
			// onPostExecute.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_uri));
			startActivity(intent);

			try{
				// Writes _req before _oauth; GetOauth reads them back in the same order. A write
				// failure is only logged, and a later callback then cannot restore the token, so
				// GetOauth returns null.
				FileOutputStream fos = activity.openFileOutput(SaveToken+".dat", MODE_PRIVATE);
				ObjectOutputStream oos =new ObjectOutputStream(fos);
				oos.writeObject(_req);
				oos.writeObject(_oauth);
				oos.close();

			}catch(Exception e){
				Log.d("_reqDataSave",e.getMessage() + e.toString());
			}


		}
	}


	/**
	 * OAuth認証からTwitterアカウント取得
	 */
	private class GetOauth extends AsyncTask<String, Void, AccessToken> {

		@Override
		protected AccessToken doInBackground(String... params) {
			try{
				// The file is deleted in the finally block even if reading fails, so a saved
				// request token serves at most one verifier.
				FileInputStream fis = activity.openFileInput(SaveToken+".dat");
				try{
					ObjectInputStream ois = new ObjectInputStream(fis);
					_req = (RequestToken)ois.readObject();
					_oauth =(OAuthAuthorization)ois.readObject();
					ois.close();
				}finally{
					fis.close();
					activity.deleteFile(SaveToken+".dat");
				}
				// params[0] is the oauth_verifier from the callback URI.
				return _oauth.getOAuthAccessToken(_req, params[0]);

			}catch(TwitterException e){
				e.printStackTrace();
			}catch(Exception e){
				Log.d("FileDataRead",e.getMessage() + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(final AccessToken result) {
			super.onPostExecute(result);
				// On a null result nothing happens and the activity stays open.
				if(result!=null){


					Intent intent = new Intent(activity,DragnDropAccountActivity.class);
					intent.putExtra("TWITTEROAUTH", true);
					intent.putExtra("ACCESS", result.getToken());
					intent.putExtra("ACCESSSECRET",result.getTokenSecret());
					// Sends whatever consumer pair the fields hold in this instance.
					intent.putExtra("CONSUMER",consumer);
					intent.putExtra("CONSUMERSECRET",consumerSeaclet);

					activity.startActivity(intent);

					try{
						// Guards against the spinner never having been shown or already being
						// dismissed.
						if(waitDialog!=null){
							waitDialog.dismiss();
						}
						waitDialog = null;
					}catch(Exception e){}
					TwitterOauth.this.finish();
				}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
