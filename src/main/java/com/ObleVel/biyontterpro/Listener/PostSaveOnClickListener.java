/*
 * Keeps a list of up to 50 tweet drafts in the "MyTweetSave" file. A click opens a dialog with one
 * row per draft plus a last "newly saved" row. Tapping a draft appends it to the EditText and
 * moves it to the top, tapping the last row stores the current text as a new draft, and a long
 * press deletes a draft. The static saveList stores a given text when drafts are enabled in the
 * settings.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

public class PostSaveOnClickListener implements View.OnClickListener {
	private Activity activity;
	private EditText et;
	private FileReadWrite file;
	private static final String saveName = "MyTweetSave";
	
	
	public PostSaveOnClickListener(Activity activity, EditText et){
		this.activity=activity;
		this.et=et;
	}

	public void onClick(View view) {
		// Stored in a field because the row listeners created below write through it.
		file=new FileReadWrite(activity);
		final ArrayList<String> saveList = file.readTextData(saveName);
		
		final MyAlertDialog mdialog=new MyAlertDialog(activity);
		ListView listView = new ListView(activity);
		listView.setBackgroundResource(R.color.basic_blue2);
		listView.setScrollingCacheEnabled(false);
		
		final ArrayList<DialogStatus> alist=new ArrayList<DialogStatus>();
		for(String s:saveList){
			alist.add(new DialogStatus(R.drawable.copy,s,7));
		}
		
		alist.add(new DialogStatus(R.drawable.saves,activity.getString(R.string.Newly_saved),0));

		final DialogAdapter adapter=new DialogAdapter(activity,R.layout.dialog_row,alist);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		
		mdialog.setIcon(R.drawable.save);
		
		mdialog.setView(listView); // ListViewをダイアログビューとして設定する
		
		// Both listeners share the same list and adapter, so a change made by one is seen by the
		// other.
		listView.setOnItemClickListener(new PostSaveSerectedOnClickListener(mdialog,saveList,adapter));
		listView.setOnItemLongClickListener(new PostSaveSerectedOnClickListener(mdialog,saveList,adapter));
		
		mdialog.show();
	}
	
	public class PostSaveSerectedOnClickListener implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
		private ArrayList<String> saveList;
		private MyAlertDialog mdialog;
		private DialogAdapter adapter;
		
		public PostSaveSerectedOnClickListener(MyAlertDialog mdialog,ArrayList<String> saveList,DialogAdapter adapter){
			this.saveList=saveList;
			this.mdialog=mdialog;
			this.adapter=adapter;
		}
		
		public void onItemClick(AdapterView<?> adapterview, View view,	int position, long id) {
			mdialog.dismiss();
			final String et_text=et.getText().toString();

			// The trailing "newly saved" row sits at index saveList.size(); empty text is not
			// saved, but the dialog is already closed.
			if(position>=saveList.size()){
				if(et_text.length()<1) return;
				try{
					saveList.add(0, et_text);		//一番上に追加
					while(saveList.size()>50) saveList.remove(saveList.size()-1);		//表示数の調整
					file.writeTextData(saveName, saveList);
					Toast.makeText(activity, R.string.main_Draft_message, Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(activity, "Error!≡(　ε:)", Toast.LENGTH_SHORT).show();
				}
			}else{
				final String data=saveList.get(position);
				// The draft is appended to the existing text rather than replacing it, and is then
				// moved to the front of the list.
				et.setText(et_text+data);
				
				saveList.remove(position);
				saveList.add(0,data);
				file.writeTextData(saveName, saveList);
			}
			adapter.notifyDataSetChanged();
		}
		
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//長押しで削除
			// On the trailing row, saveList.remove throws before anything changes, so the press
			// returns false and is not consumed.
			boolean result=false;
			try{
					saveList.remove(position);
					adapter.remove(adapter.getItem(position));
					file.writeTextData(saveName, saveList);
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, "Deleted!≡(　εX)", Toast.LENGTH_SHORT).show();
					result=true;
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
			return result;
		}
	}	// クリックイベントリスナークラス
	
	/**
	 * Stores s as the new top draft only when the draft setting is on, s is not empty and the list
	 * does not already hold it; with 50 drafts, adding one gives 51 and the oldest at the end is
	 * dropped.
	 */
	public static void saveList(Activity activity,String s){
		if(!MySettings.isDraftTweet(activity)) return;
		
		final FileReadWrite file=new FileReadWrite(activity);
		final ArrayList<String> saveList=file.readTextData(saveName);
		if(s.length()>=1){
			try{
				if(saveList.indexOf(s)==-1){
					saveList.add(0, s);		//一番上に追加
					while(saveList.size()>50) saveList.remove(saveList.size()-1);	//表示数の調整
					file.writeTextData(saveName, saveList);
					Toast.makeText(activity, R.string.main_Draft_message, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(activity, "Error!≡(　ε:)", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
}
