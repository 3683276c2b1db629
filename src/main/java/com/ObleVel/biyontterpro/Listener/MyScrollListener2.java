/*
 * Loads older timeline items when the list is scrolled close to its end, if the setting read at
 * construction allows it. A flag blocks further loads for three seconds after each request, and
 * each request starts from the last item in the page data.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.AbsListView;

import com.ObleVel.biyontterpro.AddTimeline2;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.settings.MySettings;

public class MyScrollListener2 implements AbsListView.OnScrollListener {
	private final Activity activity;
	private final PageView<TwitterStatus,TwitterAdapter> UserPage;
	private boolean flag=false;
	private final boolean isNext;
	
	public MyScrollListener2(Activity activity, PageView<TwitterStatus,TwitterAdapter> UserPage) {
		this.UserPage=UserPage;
		this.activity=activity;
		this.isNext=MySettings.isNext(activity);
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		if(!isNext) return;	//設定で無効なら自動読み込みしない
		
		// Mode 70 needs 15 rows and other modes need 20; loading starts when the last visible row
		// is within 8 of the end, e.g. 30 rows, first 20 and 5 visible gives 25 > 22.
		if(    (UserPage.getMode()!=70||totalItemCount>=15)		//15以上
				&&(UserPage.getMode()==70||totalItemCount>=20)	//20以上
				&&flag==false
				&&totalItemCount-8<firstVisibleItem+visibleItemCount) {
			
			new CountDownTimer(3000,3000) {
				public void onFinish() {flag=false;}
				public void onTick(long millisUntilFinished) {}
			}.start();
			
			
			flag=true;		//Listenerが重複しないように

			AddTimeline2 timeline=new AddTimeline2(activity,UserPage);
			TwitterStatus twitter=UserPage.pageData.getList().get(UserPage.pageData.getList().size()-1);	//一番下の項目から
			if(UserPage.getMode()==20){
				timeline.execute(new Long[]{twitter.getStatusId()});
			}else if(twitter.getRetweet()==false){
				timeline.execute(new Long[]{twitter.getStatusId()});
			}else{
				timeline.execute(new Long[]{twitter.getRetweetId()});
			}
		}
	}

}
