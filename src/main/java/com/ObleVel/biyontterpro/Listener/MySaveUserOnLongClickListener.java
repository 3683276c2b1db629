/*
 * Shows saved user names in a dialog and inserts the chosen one as an "@name " mention into an
 * EditText. The names are either passed in or read once from the "TwitterProject" file and then
 * reused; a long press opens the dialog at position 0, and setDialog can also be called with
 * another insert position.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

public class MySaveUserOnLongClickListener implements View.OnLongClickListener{
	private final Activity activity;
	private final EditText et;
	private ArrayList<String> savedList;
	private MyAlertDialog mdialog;

	
	public MySaveUserOnLongClickListener(Activity activity, EditText et, ArrayList<String> savedList){
		this.activity=activity;
		this.savedList = savedList;
		this.et=et;
	}
	public boolean onLongClick(View v) {
		setDialog(0);
		return false;
	}
	/**
	 * wordStart is the EditText index where the mention is placed; the dialog is kept in a field
	 * so the row handler can dismiss it.
	 */
	public void setDialog(final int wordStart){
		ArrayList<DialogStatus> alist=new ArrayList<DialogStatus>();
		
		if(savedList==null){
			FileReadWrite file=new FileReadWrite(activity);
			try{
				savedList=file.loadText("TwitterProject");
			}catch(Exception e){
				e.printStackTrace();
				// A failed load leaves an empty list, so the dialog opens with no rows.
				savedList=new ArrayList<String>();
			}
		}
		
		for(String s:savedList)
			alist.add(new DialogStatus(R.drawable.user,s,5));		//保存済みのユーザ名を表示
		
		DialogAdapter adapter=new DialogAdapter(activity,R.layout.dialog_row,alist);

		mdialog=new MyAlertDialog(activity);
		mdialog.setIcon(R.drawable.user);
		mdialog.setTitle(R.string.latest_name);
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		mdialog.setView(listView); // ListViewをダイアログビューとして設定する
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String source="";
				
				source+="@";
				source+=savedList.get(position)+" ";

				try{
					// With text "ab cd" and wordStart 3, this gives "ab @bob ", sets the cursor at
					// 8 and appends "cd"; with wordStart 0 the mention goes before all existing
					// text.
					int index=wordStart;
					if(index>1) 
						source=et.getText().toString().substring(0, index-1)+" "+source;
					
					int start=source.length();
					
					if(start>index) {	//まだ何か続きがあるのなら
						source+=et.getText().toString().substring(index);
					}

					et.setText(source);
					et.setSelection(start);
				}catch(StringIndexOutOfBoundsException e){
					e.printStackTrace();
				}finally{
					mdialog.dismiss();
				}
			}
		});
		mdialog.show();
	}
	
}
