/*
 * Fetches a page of users in the background and appends them to a UserAdapter. The task's Integer
 * argument picks what is fetched. 0 gives friends and 1 gives followers of the screen name held in
 * the UserListStatus, each paged by a cursor stored there. 2 gives users who retweeted targetId
 * and 3 gives users who favorited it, each paired with its friendship looked up in one batch. The
 * static getnow flag is raised in onPreExecute and lowered in onPostExecute, so other code can
 * tell through getflag that a load is running.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import twitter4j.Friendship;
import twitter4j.PagableResponseList;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.User;

public class GetUserList extends AsyncTask<Integer, Void, ArrayList<UserStatus> > {

   	 private final Activity activity;
   	 /**
   	  * Number of rows the adapter already holds at start; zero means this is the first page, so
   	  * the cursor restarts.
   	  */
   	 private int position;
   	 private final PageView<UserStatus, UserAdapter> userPage;
   	 private Twitter twitter = null;
   	 private long targetId;
   	 /**
   	  * Static, so it is shared by every instance; a second task can clear it while another is
   	  * still loading.
   	  */
   	 private static boolean getnow = false;
   	 private UserListStatus uls;
   	 private UserAdapter adapter;
   	
   	 /**
   	  * Used for paged lists shown in a PageView, whose footer shows progress; targetId stays 0.
   	  */
   	 public GetUserList(Activity context ,PageView<UserStatus, UserAdapter> userPage, UserListStatus uls){
   		super();
   		this.activity = context;
   		this.userPage = userPage;
   		this.twitter = TwitterHolder.getInstance(context).twitterArray.getDefaultTwitter();
   		this.uls = uls;
   		this.adapter = userPage.adapter;
   	 }
   	 
   	 /**
   	  * Used without a PageView, so footer updates are skipped; targetId is the status id for modes
   	  * 2 and 3.
   	  */
   	 public GetUserList(Activity context , UserAdapter adapter, long targetId, UserListStatus uls){
   		super();
   		this.activity = context;
   		this.adapter = adapter;
   		this.twitter = TwitterHolder.getInstance(context).twitterArray.getDefaultTwitter();
   		this.targetId = targetId;
   		this.uls = uls;
   		userPage = null;
   		}

	 public static boolean getflag(){
		//リストの最後を取得しているか
		//外部よりこのメソッドで確認する
		return getnow;
	}

	 // The friendship of the user with the id, or null; shared by the tasks that look friendships up.
	 static Friendship findFriendship(ResponseList<Friendship> fs, long id){
		// A linear scan that returns the first entry whose id matches.
		for(Friendship f : fs) {
			if(f.getId() == id) return f;
		}
		return null;
	}
  	        	
  	 @Override
  	protected void onPreExecute(){
   			super.onPreExecute();
   			position = adapter.getCount();
   			getnow = true;
   			activity.setProgressBarIndeterminateVisibility(true);
   			if(userPage != null && this.userPage.footer != null) {
				ProgressBar p = (ProgressBar) this.userPage.footer.findViewById(R.id.progressBar_footer);
   				TextView t = (TextView) this.userPage.footer.findViewById(R.id.fut_bottomtext);
   				p.setVisibility(View.VISIBLE);
   				t.setText(R.string.footer_busy);
   			}
   }
  	        	
  	 @Override
	protected ArrayList<UserStatus>  doInBackground(Integer... i) {
  		 ArrayList<UserStatus> list = new ArrayList<UserStatus>();

  		 // Without a screen name, the cached friend and follower id arrays are cleared.
  		 if(uls.getTmpScreen() == null) {
  			 uls.setFriendids(null);
  			 uls.setFollowids(null);
  		 }
  		 // An argument other than 0 to 3 returns an empty, non-null list, so nothing is added and
  		 // no error toast appears.
  		 switch(i[0]) {
  		 case 1:
  			 		//フォロワーリスト
  			 		try {
  			 				// A cursor of -1 asks for the first page, and the cursor returned is
  			 				// saved for the next call.
  			 				if(position == 0) uls.setNext2(-1L);
  		        		    PagableResponseList<User> followers = twitter.getFollowersList(uls.getTmpScreen() , uls.getNext2());
  		        		    uls.setNext2(followers.getNextCursor());
  		        		    for(User user:followers) {
  		        			    list.add(new UserStatus(user));
  		        		    }
  	        		
  			 		} catch (Exception e) {
  			 			e.printStackTrace();
  			 			Log.v("TweetTimeline", "Timeline list error! 126");
  			 			list = null;
  					}
  			        break;

  		 case 0:
  			 		try {
  			 			if(position == 0) uls.setNext1(-1L);
  			 			PagableResponseList<User> follow = twitter.getFriendsList(uls.getTmpScreen() , uls.getNext1());
  		        		uls.setNext1(follow.getNextCursor());
  		        		for(User user:follow) {
  		        			list.add(new UserStatus(user));
  		        		}
  			 			
  			 		} catch (Exception e) {
  			 			e.printStackTrace();
  			 			Log.v("TweetTimeline", "Timeline list error! 106");
  			 			list = null;
  					}
  			        break;
  			        
  		 case 2:
  			 //リツイート
  			 try {
 				ResponseList<twitter4j.Status> status  = twitter.getRetweets(targetId);
 				// Ids are collected in status order, and the friendships are matched back by id. An
 				// empty result gives an empty id array.
 				long[] udis = new long[status.size()];
 				for(int j = 0; j < status.size(); ++j){
 					User user = status.get(j).getUser();
 					udis[j] = user.getId();
 				}
 				// A single batch call covers every collected id; any failure makes the whole
 				// result null.
 				ResponseList<Friendship> fs = twitter.lookupFriendships(udis);
 				for(int j = 0 ; j < status.size(); ++j){
 					User user = status.get(j).getUser();
 					list.add(new UserStatus(user, findFriendship(fs, user.getId())));
 				}
  			 } catch (Exception e) {
  			 			e.printStackTrace();
  			 			Log.v("TweetTimeline", "Timeline list error! retweet");
  			 			list = null;
  			 } break;
  			
  		 case 3: 
  			 //Favorite
  			 try {
 				// Friendships are matched to users by id, since a repeated author is returned once.
 				ResponseList<twitter4j.Status> status  = twitter.getFavorites(targetId);
 				long[] udis = new long[status.size()];
 				for(int j = 0; j < status.size(); ++j){
 					User user = status.get(j).getUser();
 					udis[j] = user.getId();
 				}
 				ResponseList<Friendship> fs = twitter.lookupFriendships(udis);
 				for(int j = 0 ; j < status.size(); ++j){
 					User user = status.get(j).getUser();
 					list.add(new UserStatus(user, findFriendship(fs, user.getId())));
 				}
  			 } catch (Exception e) {
  				 	Log.v("TweetTimeline", "Timeline list error! favorite");
  				 	list = null;
  			 }
  			 break;
  		 }
  		 
		return list;
  	 }
  	        	
  	 @Override
  	protected void onPostExecute(ArrayList<UserStatus> result) {
  		  	
					// Both branches restore the footer, hide the title-bar spinner and clear
					// getnow; only the success path adds rows.
					if(result == null) {
						Toast.makeText(activity, "Timelineの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
						
						if(userPage != null && this.userPage.footer != null) {
							ProgressBar p = (ProgressBar) this.userPage.footer.findViewById(R.id.progressBar_footer);
			   				TextView t = (TextView) this.userPage.footer.findViewById(R.id.fut_bottomtext);
			   				p.setVisibility(View.INVISIBLE);
			   				t.setText(R.string.footer);
							}
						activity.setProgressBarIndeterminateVisibility(false);
						getnow = false;
					}
					else {
  		        	   	// Rows are appended in the order fetched, after those counted in position.
  		        	   	for(UserStatus ts : result) {
  		        	   		adapter.addListLast(ts);
  		        	   	}
  		        	   	adapter.notifyDataSetChanged();
  		        	   	activity.setProgressBarIndeterminateVisibility(false);
  		        	   	if(userPage != null && this.userPage.footer != null) {
							ProgressBar p = (ProgressBar) this.userPage.footer.findViewById(R.id.progressBar_footer);
			   				TextView t = (TextView) this.userPage.footer.findViewById(R.id.fut_bottomtext);
			   				p.setVisibility(View.INVISIBLE);
			   				t.setText(R.string.footer);
  		        	   	}
  		        	   	getnow = false;
  		        	}
  	        	 }
  	        	 	        	 
  }
