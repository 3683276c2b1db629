/*
 * Shows the saved read-later tweets, which are deserialized from ReadAfter.dat into a PageView
 * list with a TwitterAdapter and a footer row. Taps and scrolling are delegated to the
 * mOnItemClickListener2 and mOntouchListener2 listeners. A long press asks for confirmation, then
 * removes the entry and writes the whole list back to the same file. When the file yields no
 * entries, only the footer with the empty message is shown and no listeners are attached.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyOnItemLongClickListener;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

public class ReadAfterActivity extends Activity {
	private MyTwitterData mdata;
	private Activity activity = this;
	private TwitterArray twitterArray = null;
	private String Key = new String("ReadAfter.dat");
	/**
	 * Owns the list view, the adapter and the backing list, which the adapter and listeners all
	 * share.
	 */
	private PageView<TwitterStatus, TwitterAdapter> userPage = new PageView<TwitterStatus, TwitterAdapter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mdata = TwitterHolder.getInstance(activity);
		twitterArray = mdata.twitterArray;

		/* Theme設定 */
		/* 必ずしもこのViewの上でなくてもいい */
		/* setContentViewの前にこれを置かなければいけない */
		mdata.setTheme(
				this,
				MySettings.isTheme_white(this));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readafter);
		userPage.listView = (ListView) findViewById(R.id.Read_listView);
		
		FileReadWrite fr = new FileReadWrite(activity);
		// A null result leaves the list empty and leads to the empty-state branch below.
		ArrayList<TwitterStatus> data = fr.readSerializeData(Key);
		if (data != null)
			userPage.pageData.getList().addAll(data);
		userPage.adapter = new TwitterAdapter(activity, R.layout.twitter_row,
				userPage.pageData.getList(), twitterArray, userPage);
		// The list is tied to the default account's user.
		userPage.pageData.listTwitter = mdata.twitterArray
				.getDefaultTwitterUser();
		
		LayoutInflater inflater =(LayoutInflater)getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer row serves as the "last row" marker or the empty notice, depending on the
		// list size.
		View v = inflater.inflate(R.layout.enpty_row, null);
		TextView emp = (TextView) v.findViewById(R.id.enp_bottomtext);
		if (userPage.pageData.getList() != null &&
				userPage.pageData.getList().size() != 0){
			emp.setText("LastRow(･ω･*)ﾉ");
		}else{
			emp.setText("なんもないよっ(^◇^;)");
			userPage.listView.addFooterView(v);
			userPage.listView.setAdapter(userPage.adapter);
			return;
		}
		userPage.listView.addFooterView(v);
		userPage.listView.setAdapter(userPage.adapter);
		
		mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(
				activity, twitterArray, userPage,true);
		userPage.listView.setOnItemClickListener(mOnItemClickListener);
		MyOnItemLongClickListener mOnItemLongClickListener = new MyOnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterview,
					View view, final int i, long l) {
				// A position at or past the item count is the footer row, so it is ignored and the
				// long press is left unconsumed.
				if (i >= userPage.getItemSize())
					return false;
				
			    MyAlertDialog mdialog = new MyAlertDialog(activity);
			    mdialog.setTitle("確認");
			    mdialog.setIcon(R.drawable.delete);
			    mdialog.setMessage("本当に消去しますか？");
			    mdialog.setButton(mdialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	// i comes from the long-press callback, so it indexes the list as it
				        	// was when the dialog opened.
				        	userPage.pageData.getList().remove(i);
							// The shortened list is written back at once, so the deletion persists
							// immediately.
							fr.writeSerializeData(Key,
									userPage.pageData.getList(),
									50);
							Toast.makeText(activity,"Deleted≡(　ε:)", Toast.LENGTH_SHORT).show();
							// The footer text switches to the empty notice once the last entry is
							// gone.
							if (userPage.getItemSize() < 1){
								emp.setText("なんもないよっ(^◇^;)");
							}
							userPage.adapter.notifyDataSetChanged();
						}
				    });
			    mdialog.setButton(mdialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
			    mdialog.show();
				return true;
			}
		};
		// ListViewのスクロールを監視
		userPage.listView
				.setOnTouchListener(new mOntouchListener2(activity,
						userPage, null));

		userPage.listView.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// アクティビティが「実行」された
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is handled in onOptionsItemSelected to close the screen.
		menu.add(0, 0, 0, R.string.Back)
				.setIcon(R.drawable.reply);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
