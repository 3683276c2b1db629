/*
 * Saves and restores named presets that record which accounts are selected. createPreset asks for
 * a name, and createData then snapshots each TwitterUser's userId and isSelect flag into a Preset,
 * appends it to the list stored in one file, and inserts a row for it into the caller's dialog
 * adapter. applyPreset clears every selection and reselects users by userId. deletePreset removes
 * one preset and rewrites the file.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.widget.MySetDialog;
import com.ObleVel.biyontterpro.widget.Preset;
import com.ObleVel.biyontterpro.widget.PresetData;

import java.util.ArrayList;

public class SelectAccountPresetUtil {
	/**
	 * One file holds the whole ArrayList of presets, and every change rewrites it in full.
	 */
	private static final String FILENAME = "PRESETUSERDATA";
	private final Context context;
	public SelectAccountPresetUtil(final Context c){
		this.context = c;
	}
	public void createPreset(final TwitterArray twitterArray,final DialogAdapter adapter){
		
		final MySetDialog msd = new MySetDialog(this.context);
		final AlertDialog dialog = msd.getDialog();
		final EditText mEditText = new EditText(this.context);
		dialog.setTitle("プリセット名?");
		dialog.setView(mEditText);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK"
				, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				
				// The name is used exactly as typed, so an empty or repeated name is still saved
				// as a new preset.
				SelectAccountPresetUtil.this.createData(mEditText.getText().toString(),twitterArray,adapter);
				
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel"
				, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
		
	}
	
	private void createData(final String name,final TwitterArray twitterArray,final DialogAdapter adapter){
		
		final PresetData[] data = new PresetData[twitterArray.size()];
		for(int i =0;i<twitterArray.size();i++){
			final TwitterUser user = twitterArray.get(i);
			data[i] = new PresetData(user.userId, user.isSelect);
		}
		
		// With no saved presets readData can yield null, so a fresh list is started.
		ArrayList<Preset> readData = this.readData();
		if(readData==null){
			readData = new ArrayList<Preset>();
		}
		readData.add(new Preset(name,data));
		new FileReadWrite(this.context).writeAllSerializeData(readData, FILENAME);
		
		// Inserted at getCount()-1 so the adapter's current last row stays last; for example, with
		// 4 rows the new preset becomes index 3. The row is added whatever the file write
		// returned.
		adapter.insert(new DialogStatus(R.drawable.copy, name
				, 3)
				, adapter.getCount() - 1);
		adapter.notifyDataSetChanged();
		Toast.makeText(this.context, "Success!", Toast.LENGTH_SHORT).show();
		
	}
	
	public ArrayList<Preset> readData(){
		final FileReadWrite frw = new FileReadWrite(this.context);
		
		return frw.readAllSerializeData(FILENAME);
		
	}
	
	public void applyPreset(final Preset preset,final TwitterArray twitterArray){
		
		// Users absent from the preset stay deselected, preset entries whose userId no longer
		// matches any user are ignored, and if an id appears twice the later entry wins.
		for(final TwitterUser user :twitterArray){
			user.isSelect = false;
		}
		for(final PresetData presetItem:preset.data){
			for(final TwitterUser user :twitterArray){
				if(user.userId.equals(presetItem.userId)){
					user.isSelect = presetItem.isSelect;
				}
			}
		}
		
	}
	public boolean deletePreset(final ArrayList<Preset> data,final Preset preset){
		// Removal relies on Preset.equals, and the file is rewritten from data only when something
		// was removed, so data should be the full list returned by readData.
		final boolean result = data.remove(preset);
		if(result){
			new FileReadWrite(this.context).writeAllSerializeData(data, FILENAME);
		}
		return result;
	}
	
}
