/*
 * Loads one page of statuses for a PageView on a background thread and merges it into the page's
 * list. onPreExecute puts the footer into its busy state and can show a spinner dialog.
 * doInBackground picks the API call from the page's mode and converts each status to a
 * TwitterStatus, dropping muted ones. onPostExecute merges the result without duplicates,
 * refreshes the adapter, ends a pull-to-refresh, restores the footer and closes the dialog. The
 * limitFlag field carries a rate-limit failure from the background step to the toast chosen on the
 * UI thread.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetTimeline2 extends AsyncTask<Long, Void, ArrayList<TwitterStatus> > {
        private final boolean isDialog;
        	private final boolean isRefresh;
        	/**
        	 * Set in doInBackground when Twitter reports an exceeded rate limit, and read in
        	 * onPostExecute to pick which failure toast to show.
        	 */
        	private boolean limitFlag = false;
        	private final Twitter twitter;
        	private final Activity activity;
        	private final PageView<TwitterStatus, TwitterAdapter> userPage;
        	private final MyTwitterData mdata;
        	/**
        	 * Created only when isDialog is true, and dismissed and cleared in onPostExecute.
        	 */
        	private ProgressDialog dialog;
                
        	public GetTimeline2(Activity context, Twitter twitter,PageView<TwitterStatus, TwitterAdapter> up , boolean showDialog, boolean isRefreshing){
        		super();
        		this.twitter = twitter;
        		this.activity = context;
        		this.userPage = up;
        		this.isDialog = showDialog;
        		this.isRefresh = isRefreshing;
        		// Shared holder that supplies the default account, its user id and the mute
        		// options used while converting.
        		this.mdata = TwitterHolder.getInstance(context);
        	}
        	
        	@Override
        	protected void onPreExecute(){
        		super.onPreExecute();
        		
        		// A footer without these views throws NullPointerException, which is swallowed so
        		// the task still runs.
        		if(this.userPage.footer != null) {
        			try {
        				ProgressBar p = (ProgressBar) this.userPage.footer.findViewById(R.id.progressBar_footer);
        				TextView t = (TextView) this.userPage.footer.findViewById(R.id.fut_bottomtext);
        				p.setVisibility(View.VISIBLE);
        				t.setText(R.string.footer_busy);
        			}catch(NullPointerException e) {
        			}
        		}
        		
        		//ダイアログ作成
        		if(this.isDialog) {
        			dialog = new ProgressDialog(activity);
        			dialog.setMessage("Loading...");
        			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        			dialog.show();
        		}
        	}
        	
        	@Override
			protected ArrayList<TwitterStatus>  doInBackground(Long... id) {
        		ArrayList<TwitterStatus> list = new ArrayList<TwitterStatus>();
        		ResponseList<twitter4j.Status> statuses  = null;
        		MakeTwitterStatus mts = null;
        		Paging pg = new Paging();
        		// The number of statuses per request comes from the user's settings.
        		pg.setCount(MySettings.isTweetSize(activity));

                			try {    
                				QueryResult queries = null;
                				//純正 or listの選択
                				switch(userPage.getMode()){
                				// Mode codes: 10 list, 20 mentions, 40 targetId's timeline, 60
                				// targetId's favorites, 70 search, and anything else not listed is
                				// the home timeline. Modes 50 and 80 fetch nothing, which leaves
                				// the list empty. When the page has its own listTwitter account,
                				// that account makes the call.
                				case 10:
                					if(userPage.pageData.listTwitter != null) statuses = userPage.pageData.listTwitter.twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
                					else statuses = twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
                					break;
                				case 20:
                					if(userPage.pageData.listTwitter != null) statuses = userPage.pageData.listTwitter.twitter.getMentionsTimeline(pg);
                					else statuses = twitter.getMentionsTimeline(pg);
                					break;
                				case 40:
                 					if(userPage.pageData.listTwitter != null) statuses = userPage.pageData.listTwitter.twitter.getUserTimeline(userPage.pageData.targetId, pg);
                					else statuses = twitter.getUserTimeline(userPage.pageData.targetId, pg);
                					break;
                				case 60:
                					if(userPage.pageData.listTwitter != null) statuses = userPage.pageData.listTwitter.twitter.getFavorites(userPage.pageData.targetId, pg);
                					else statuses = mdata.twitterArray.getDefaultTwitter().getFavorites(userPage.pageData.targetId, pg);
                					break;
                				case 70:
                					
                					// Search sends only the page's search string; the Paging size
                					// is not applied to it.
                					final Query query = new Query(userPage.pageData.searchString);
                					if(userPage.pageData.listTwitter != null) queries = userPage.pageData.listTwitter.twitter.search(query);
                					else queries = mdata.twitterArray.getDefaultTwitter().search(query);
                					break;
                				case 50:
            					case 80:
            						break;
                				default:
                					if(userPage.pageData.listTwitter != null) statuses = userPage.pageData.listTwitter.twitter.getHomeTimeline(pg);
                					else statuses = twitter.getHomeTimeline(pg);
                					break;
                				}
                				//先にTwitterStatusへ変換していく
                				mts = new MakeTwitterStatus(activity);
                				// Id of the account the request went through, passed to each
                				// conversion.
                				long defUser = -1; 
                				if(userPage.pageData.listTwitter != null) defUser = userPage.pageData.listTwitter.userId;
                				else defUser = mdata.twitterArray.getDefaultUserId();

                				// For non-search modes, an exception from the mute check is
                				// printed and the status is kept.
                				if(userPage.getMode() != 70) {
                					if(statuses != null) for (twitter4j.Status status : statuses) {
                						TwitterStatus ts = mts.GetTwitterStatus(status, activity, defUser, true);

                						try{
                							final boolean ismute = this.mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode());
                							if(ismute) continue;
                						} catch (Exception e){e.printStackTrace();}
                						list.add(ts);
                					}
                				}
                				else { //Mode 70
                					// Any exception here, including a null search result, is
                					// swallowed, and the statuses added so far are still returned.
                					try {
                						final List<twitter4j.Status> mlist = queries.getTweets();
                						for (twitter4j.Status tweet : mlist) {
                							final TwitterStatus ts = mts.GetTwitterStatus(tweet, userPage.pageData.searchString, defUser, activity);
                							if (!this.mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode()))
                								list.add(ts);
                						}
                					} catch (Exception e) {}
                					
                				}
                				
                			} catch (TwitterException e) {
                				// Any TwitterException gives null, so onPostExecute shows a
                				// failure toast and leaves the list as it was.
                				if(e.exceededRateLimitation()) {limitFlag = true;}
                				
                				return null;
                				
                			} catch (Exception ex){
                				Log.v("TweetTimeline", "Timeline list error!");
                				// Other errors keep a partial list if anything was converted,
                				// otherwise null.
                				if(list != null && list.size() > 0) return list;
                				else return null;
                			}
        		
				return list;
        		
        	}
        	  	     
        	@Override
        	protected void onPostExecute(ArrayList<TwitterStatus> result) {
        		
        		// The old list stays, but the adapter is still notified; a missing adapter is
        		// ignored.
        		if(result == null) {
        			if(this.limitFlag) {Toast.makeText(activity, "RateLimit≡(　εX)", Toast.LENGTH_SHORT).show();}
        			else	        	Toast.makeText(activity, "Timelineの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
        			
        			//古いデータが無い場合もある/Nullpointer補助
        			try{
	        			userPage.adapter.notifyDataSetChanged();
        			}catch(NullPointerException e) {}
        		}
        		else {
        			try {
        				// Statuses already in the list are dropped, matched by indexOf and so by
        				// TwitterStatus.equals. Example: the list holds B,C and the result is
        				// A,B,C,D, so A goes in before B and D after C.
        				if(isDialog){
        					// With a dialog the result replaces the list. Because the list is now
        					// empty, every status is appended in the order returned.
        					userPage.pageData.getList().clear();
        				}
        				
        				// Each new status goes in after the last one already shown before it, keeping
        				// the order returned.
        				int at = 0;
        				for(TwitterStatus status:result) {
        					int shown = userPage.pageData.getList().indexOf(status);
        					if(shown != -1) at = shown + 1;
        					else userPage.pageData.getList().add(at++, status);
        				}//新しく取得する時は（上スクロール）重複部分を切り落とす
        			}
        			catch(Exception e){e.printStackTrace();}
        		}
				
        		//そして通知
        		try{
        			userPage.adapter.notifyDataSetChanged();
        		}  		
        		catch(Exception e){e.printStackTrace();}
        		// Ends the pull-to-refresh animation only when this load was started as a refresh.
        		RefreshableListView list = (RefreshableListView)userPage.listView;
        		if(isRefresh && list != null) list.completeRefreshing();
        		//footer
        		if(this.userPage.footer != null) {
        			try {
        				ProgressBar p = (ProgressBar) this.userPage.footer.findViewById(R.id.progressBar_footer);
        				TextView t = (TextView) this.userPage.footer.findViewById(R.id.fut_bottomtext);
        				p.setVisibility(View.INVISIBLE);
        				t.setText(R.string.footer);
        			}catch(NullPointerException e) {
        			}
        		}
        		
        		// An empty search result shows a not-found toast naming the query; a null search
        		// string falls back to a generic search error.
        		if(userPage.getMode() == 70 && result != null && result.size() == 0) {
        			try{
        				Toast.makeText(activity, String.format("\"%s\"は見つかりませんでした", this.userPage.pageData.searchString), Toast.LENGTH_LONG).show();
        			}catch(NullPointerException e){
        				Toast.makeText(activity, "検索Error!≡(　εX)", Toast.LENGTH_LONG).show();
        			}
        		}
        		
        		// Dismissed after the list update, so the spinner covers the whole load.
        		if(isDialog){
        			if(dialog != null) dialog.dismiss();
        			dialog = null;
        		}

        	}	
}
