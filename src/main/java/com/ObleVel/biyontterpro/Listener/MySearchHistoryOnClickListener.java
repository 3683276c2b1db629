/*
 * Shows saved search words from the "BIYONSEARCHHISTORY" file in a dialog and applies the chosen
 * one. A click reads the file, lists each word once, and attaches one inner listener for both tap
 * and long press. A tap either appends the word to the tweet box or searches with it, then moves
 * it to the top of the file; a long press deletes it from the dialog and the file. The mode given
 * at construction picks between posting and searching, and search mode needs the constructor that
 * takes a page.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.GetTimeline2;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

import java.util.ArrayList;

public class MySearchHistoryOnClickListener implements View.OnClickListener{
	/**
	 * Values for the mode argument: POST adds the word to the tweet text, and SEARCH runs a
	 * timeline search.
	 */
	public static int POST=0,SEARCH=1;
	
	private final MyTwitterData mdata;
	private AlertDialog mdialog;
	private final Activity activity;
	private final PageView<TwitterStatus,TwitterAdapter> userPage;
	private final int mode;
	private final WrappingSlidingDrawer mDrawer;
	
	public static final String FILENAME="BIYONSEARCHHISTORY";
	public static final int FILESIZE=30;

	public MySearchHistoryOnClickListener(Activity activity, int SearchMode, WrappingSlidingDrawer mDrawer) {
		this.activity=activity;
		this.mode=SearchMode;
		this.userPage=null;
		this.mDrawer=mDrawer;
		this.mdata=TwitterHolder.getInstance(activity);
	}

	public MySearchHistoryOnClickListener(Activity activity,	PageView<TwitterStatus, TwitterAdapter> UserPage, int SearchMode, WrappingSlidingDrawer mDrawer) {
		this.activity=activity;
		this.mode=SearchMode;
		this.userPage=UserPage;
		this.mDrawer=mDrawer;
		this.mdata=TwitterHolder.getInstance(activity);
	}

	public void onClick(View v) {
		GetLog();
	}

	
	//ダイアログに表示する関数
    private void showtagDialog(ArrayList<String> result){
    	try{
    		// Any failure while building the dialog is swallowed, and then no dialog appears.
    		ArrayList<DialogStatus> alist=new ArrayList<DialogStatus>();
    		
    		for(String s:result){
    			final DialogStatus status=new DialogStatus(R.drawable.url,s,6);
    			// Repeated words are shown once, as judged by DialogStatus equality.
    			if(alist.contains(status)==false) alist.add(status);
    		}

    		final DialogAdapter adapter=new DialogAdapter(activity,R.layout.dialog_row,alist);

    		mdialog=new MyAlertDialog(activity);
    		mdialog.setIcon(R.drawable.copy);
    		mdialog.setTitle("SearchHistory");
    		ListView listView = new ListView(activity);
    		listView.setAdapter(adapter);
    		listView.setScrollingCacheEnabled(false);
    		
    		final HashOnClickListener listener=new HashOnClickListener(alist,adapter);
    		
    		listView.setOnItemClickListener(listener);
    		listView.setOnItemLongClickListener(listener);
    		mdialog.setView(listView); // ListViewをダイアログビューとして設定する
    		mdialog.show();
    	}catch(Exception e){}
    }
    
    
    
    //キーワード履歴を取得する関数
    private void GetLog(){
			try{
				final FileReadWrite file=new FileReadWrite(activity);
				final ArrayList<String> list=file.readTextData(FILENAME);
				// When the read gives null, no dialog is opened.
				if(list!=null)showtagDialog(list);
				
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	
	
  //検索履歴ダイアログをクリックしたときのリスナー
    public class HashOnClickListener implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    	private final ArrayList<DialogStatus> alist;
    	private final DialogAdapter adapter;
    	
    	public HashOnClickListener(ArrayList<DialogStatus> alist,DialogAdapter adapter){
    		this.alist=alist;
    		this.adapter=adapter;
    	}
    	
    	public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {//入力した文字列に追加する

			// Hides the keyboard of the sliding search field first; if that field or service is
			// unavailable, the error is only logged and the click continues.
			try{
				InputMethodManager inputMethodManager =  (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);   
	    		EditText et=(EditText)activity.findViewById(R.id.editText_sliding);
				inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(),0);
			}catch(Exception e){
				e.printStackTrace();
			}
    		String word=alist.get(position).getText().toString();
    		if(mode==POST){
				EditText et=(EditText)activity.findViewById(R.id.editText_tweet);
				et.setText(et.getText().toString()+" "+word);
			}else if(mode==SEARCH){
				userPage.pageData.searchString=word;
				// Starts a timeline fetch with the default account for the page whose search
				// string was just set.
				new GetTimeline2(activity,mdata.twitterArray.getDefaultTwitter(),userPage,true,false).execute(new Long[]{});
			}
    		if(mdialog!=null) mdialog.dismiss();
    		if(mDrawer!=null) mDrawer.animateClose();
			
    		// The file is reread rather than taken from the dialog rows, so it keeps its
    		// duplicates and order; a word not in the file leaves the list unchanged, but it is
    		// still written back.
    		final FileReadWrite file=new FileReadWrite(activity);
    		try{
				final ArrayList<String> list=file.readTextData(FILENAME);
				if(list!=null){												//リストがなければ、もうない
					// E.g. ["a","b","c"] with "c" chosen becomes ["c","a","b"].
					if(list.indexOf(word)!=-1){			//リストの一番上に
						list.remove(word);
						list.add(0, word);
					}
					file.writeTextData(FILENAME, list);
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {	//長押しで削除
			try{
				// The row is removed from the display, and its word is removed from the file.
				final DialogStatus status=adapter.getItem(position);
				adapter.remove(status);
				adapter.notifyDataSetChanged();
				
				final FileReadWrite file=new FileReadWrite(activity);
				final ArrayList<String> list=file.readTextData(FILENAME);
				// Every copy of the word is removed from the file list before it is saved, even
				// though the dialog showed it once.
				final String word=status.getText().toString();
				while(list.remove(word));
				file.writeTextData(FILENAME, list);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}	
    }
}
