/*
 * Builds a list dialog of the active mute and filter rules so the user can tap one to act on it.
 * showDialog reads the user, client and word mute collections from the shared TwitterOption and
 * turns each entry into a DialogStatus row with an icon and a label. It then appends the
 * character-count filters saved by Number_of_charactersDialog and ends with a clear-all row. The
 * trailing int in each DialogStatus (5 user, 7 client, 1 word, 8 count filter and clear-all)
 * travels with the row in the adapter handed to MuteOnItemLongClickListener.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.Listener.MuteOnItemLongClickListener;
import com.ObleVel.biyontterpro.MuteClientID;
import com.ObleVel.biyontterpro.MuteNameID;
import com.ObleVel.biyontterpro.MuteWordID;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.Collection;

public class MuteSettingsDialog {
	private final Activity activity;
	private final MyTwitterData mdata;
	
	public MuteSettingsDialog(Activity activity){
		this.activity = activity;
		// Shared data object; its TwitterOption is read afresh each time the dialog opens, so the
		// list reflects the current rules.
		this.mdata = TwitterHolder.getInstance(activity);
	}
	
	public void showDialog(){
		MyAlertDialog mdialog = new MyAlertDialog(this.activity);
		mdialog.setTitle("MuteSettings(タップで解除)");
		ArrayList<DialogStatus> arraylist = new ArrayList<DialogStatus>();
		Collection<MuteNameID> muteName;
		Collection<MuteClientID> muteClient;
		Collection<MuteWordID> muteWord;
		// If reading any of the three collections throws, the option data is reset with
		// cleanOptionData and read once more; if that second read also throws, the method returns
		// without showing a dialog.
		try{
			muteName = this.mdata.getTwitterOption().getMuteUser().values();
			muteClient = this.mdata.getTwitterOption().getMuteClient().values();
			muteWord = this.mdata.getTwitterOption().getMuteWord();
		}catch(Exception e){
			this.mdata.getTwitterOption().cleanOptionData();
			try{
				muteName = this.mdata.getTwitterOption().getMuteUser().values();
				muteClient = this.mdata.getTwitterOption().getMuteClient().values();
				muteWord = this.mdata.getTwitterOption().getMuteWord();
			}catch(Exception e2){
				return;
			}
		}
		
		// mode picks the icon and suffix: 1 keeps the user icon with ":Mute", 2 to 4 switch to the
		// favorite, retweet or copy icon, 5 appends ":RT Mute" with the user icon, and any other
		// value leaves just "name:User". For example, mode 3 for screenName abc gives
		// "abc:User:RT" with the retweet icon.
		for(MuteNameID name:muteName){
			int dialognum = R.drawable.user;
			String text = name.screenName + ":User";
			switch(name.mode){
				case 1:
					text += ":Mute";
				break;
				case 2:
					dialognum = R.drawable.favorite;
					text += ":Fav";
				break;
				case 3:
					dialognum = R.drawable.retweet;
					text += ":RT";
				break;
				case 4:
					dialognum = R.drawable.copy;
					text += ":Copy";
				break;
				case 5:
					text += ":RT Mute";
				default:
			}
			
			arraylist.add(new DialogStatus(dialognum, text , 5));
		}
		for(MuteClientID name:muteClient){
			
			int dialognum = R.drawable.comv;
			String text = name.clientName + ":Client";
			switch(name.mode){
				case 1:
					text += ":Mute";
				break;
				case 2:
					dialognum = R.drawable.favorite;
					text += ":Fav";
				break;
				case 3:
					dialognum = R.drawable.retweet;
					text += ":RT";
				break;
				case 4:
					dialognum = R.drawable.copy;
					text += ":Copy";
				break;
				case 5:
					text += ":RT Mute";
				default:
			}
			arraylist.add(new DialogStatus(dialognum, text , 7));
		}
		for(MuteWordID name:muteWord){
			int dialognum = R.drawable.inreply;
			// Word rules are labelled with the regex source text returned by pattern().
			String text = name.regex.pattern() + ":Word";
			switch(name.mode){
				case 1:
					text += ":Mute";
				break;
				case 2:
					dialognum = R.drawable.favorite;
					text += ":Fav";
				break;
				case 3:
					text += ":RT";
					dialognum = R.drawable.retweet;
				break;
				case 4:
					dialognum = R.drawable.copy;
					text += ":Copy";
				break;
				case 5:
					text += ":RT Mute";
				default:
			}
			
			arraylist.add(new DialogStatus(dialognum, text , 1));
		}
	
		// Character-count filters live in their own file rather than in TwitterOption; a null
		// array means none are saved, and null entries inside it are skipped.
		NumberOfCharacterData[] dataArray = Number_of_charactersDialog.readNumFilter(this.activity);
		if(dataArray!=null){
			
			for(NumberOfCharacterData data:dataArray){
				
				if(data!=null){
					String most;
					// isMore true labels the row "most", otherwise "less", followed by the count,
					// e.g. "Filter:NumberOfCharacter : less 20".
					if(data.isMore()){
						most = "most";
						
					}else{
						most = "less";
					}
					arraylist.add(new DialogStatus(R.drawable.url2, "Filter:NumberOfCharacter : "+most+" "+data.getNumber_of_characters()
							, 8));
				}
				
			}
		}
			// Added after every rule so it is always the last row; it shares type 8 with the
			// count-filter rows.
			arraylist.add(new DialogStatus(R.drawable.delete, "全て解除" , 8));
			
		ListView mlistView = new ListView(this.activity);
		final DialogAdapter adapter =
				new DialogAdapter(this.activity, R.layout.dialog_row, arraylist);
		mlistView.setAdapter(adapter);
		mlistView.setDrawingCacheEnabled(false);
		// Plain taps go to this listener, which receives the adapter and the dialog so it can act
		// on the chosen row.
		mlistView.setOnItemClickListener(new MuteOnItemLongClickListener(this.activity
				, adapter, mdialog));
		mdialog.setView(mlistView);
		mdialog.show();
		
	
		
	}
	
	
	
}
