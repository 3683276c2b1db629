/*
 * Lets the user add a filter keyed on character count and keeps all such filters in one file.
 * showDialog lays out three spinners (count 1 to 139, less or more, and the action), and their
 * listeners copy each choice into instance fields. OK builds a NumberOfCharacterData from those
 * fields, appends it to the saved array, pushes the array into TwitterOption and writes it back.
 * The static helpers read, clear or remove entries, and clear and remove update both TwitterOption
 * and the file.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

public class Number_of_charactersDialog {
	
	private final Activity activity;
	private final MyTwitterData mdata ;
	/**
	 * File name under which FileReadWrite stores the whole filter array as a single object.
	 */
	private static final String SAVEDATA = "BiyonNumberCharacters.dat";
	/**
	 * Defaults that hold until the matching spinner's listener fires.
	 */
	private int selectNum = 0;
	private boolean isMore = false;
	private int action = 0;

	
	public Number_of_charactersDialog(Activity activity){
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(this.activity);
	}
	public void showDialog(){
		final MyAlertDialog mdialog = new MyAlertDialog(this.activity);
		mdialog.setTitle(R.string.number_of_characters);

		LinearLayout baseLayout = new LinearLayout(this.activity);
		final Spinner mSpinner = new Spinner(this.activity);
		TextView mTextView = new TextView(this.activity);
		final Spinner mSpinner2 = new Spinner(this.activity);
		TextView mTextView2 = new TextView(this.activity);

		final Spinner mSpinner3 = new Spinner(this.activity);
		
		final ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this.activity,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Items run from 1 to 139, so position p holds p+1; this is why the listener parses the
		// selected string instead of using the position.
		for(int i=1;i<140;i++){
			adapter.add(""+i);
		}
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				final Spinner spinner = (Spinner)parent;
				Number_of_charactersDialog.this.selectNum = Integer.parseInt((String)spinner.getSelectedItem());
				
			}
			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				
			}
			
		});
		
		final ArrayAdapter<String> adapter2 =
				new ArrayAdapter<String>(this.activity,
						android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Order matters: the listener maps position 0 to isMore false and position 1 to true.
		adapter2.add((String)this.activity.getText(R.string.number_of_characters_less));
		adapter2.add((String)this.activity.getText(R.string.number_of_characters_more));
		mSpinner2.setAdapter(adapter2);
		mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				switch(position){
					case 0:
						Number_of_charactersDialog.this.isMore = false;
					break;
					case 1:
						Number_of_charactersDialog.this.isMore = true;
					break;
					default:
						Number_of_charactersDialog.this.isMore = false;
					break;
				}
			}
			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				
			}
			
		});
		
		final ArrayAdapter<String> adapter3 =
				new ArrayAdapter<String>(this.activity,
						android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// This order must match MUTE, Retweet, Favorite and Copy in NumberOfCharacterData, because
		// the selected position is saved as the action.
		adapter3.add((String)this.activity.getText(R.string.number_of_characters_mute));
		adapter3.add((String)this.activity.getText(R.string.number_of_characters_Retweet));
		adapter3.add((String)this.activity.getText(R.string.number_of_characters_Favorite));
		adapter3.add((String)this.activity.getText(R.string.number_of_characters_Copy));
		mSpinner3.setAdapter(adapter3);
		mSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				Number_of_charactersDialog.this.action = position;
				
			}
			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				
			}
			
		});
		
		

		mTextView.setText(this.activity.getText(R.string.number_of_characters_message));
		mTextView2.setText(this.activity.getText(R.string.number_of_characters_message2));
		baseLayout.addView(mSpinner);
		baseLayout.addView(mTextView);
		baseLayout.addView(mSpinner2);
		baseLayout.addView(mTextView2);
		baseLayout.addView(mSpinner3);
		mdialog.setView(baseLayout);
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new Positive_OnClickListener());
		// A null listener lets Cancel close the dialog without saving anything.
		mdialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
		mdialog.show();
		
	}
	class Positive_OnClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			final NumberOfCharacterData data = 
					new NumberOfCharacterData(Number_of_charactersDialog.this.selectNum,
							Number_of_charactersDialog.this.isMore
							, Number_of_charactersDialog.this.action);
			
			final FileReadWrite frw = new FileReadWrite(Number_of_charactersDialog.this.activity);
			// The saved array is read again at the moment OK is pressed, so the new filter is
			// appended to what the file currently holds.
			final NumberOfCharacterData[] orgData = (NumberOfCharacterData[])frw.readDataObject(Number_of_charactersDialog.SAVEDATA);
			NumberOfCharacterData[] newData;
			// With no saved array a one-element array is started. Otherwise the old entries are
			// copied in order and the new one goes last; for example, two saved filters give a
			// length-3 array with the new one at index 2.
			if(orgData==null){
				newData = new NumberOfCharacterData[1];
				newData[0] = data;
			}else{
				newData = new NumberOfCharacterData[orgData.length+1];
				for(int i=0;i<orgData.length;i++){
					newData[i] = orgData[i];
				}	
				newData[newData.length-1] = data;
			}
			// TwitterOption is updated before the write, so the in-memory filter applies even if
			// saving fails, in which case only the toast reports it.
			Number_of_charactersDialog.this.mdata.getTwitterOption().setNumberOfCharacterData(newData);
			final boolean flag = frw.writeDataObject(Number_of_charactersDialog.SAVEDATA, newData);
			if(flag){
				Toast.makeText(Number_of_charactersDialog.this.activity, "Success!"
						, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Number_of_charactersDialog.this.activity, "Error!"
						, Toast.LENGTH_LONG).show();
			}
			
		}
		
	}

	/**
	 * Callers treat a null result as no saved filters.
	 */
	public static NumberOfCharacterData[] readNumFilter(final Context context){
		final FileReadWrite frw = new FileReadWrite(context);

		return (NumberOfCharacterData[])frw.readDataObject(SAVEDATA);
	}
	
	public static boolean clearNumFilter(final Context context,final TwitterOption twitterOption){
		final FileReadWrite frw = new FileReadWrite(context);
		// Stores null in place of the array and clears TwitterOption, so both show no filters; the
		// returned flag reflects only the file write.
		final boolean flag = frw.writeDataObject(Number_of_charactersDialog.SAVEDATA, (NumberOfCharacterData[])null);
		
		twitterOption.setNumberOfCharacterData(null);
		return flag;
	}
	
	/**
	 * removePosition indexes the array in file order, which is the order the filters were added.
	 * Every other entry is copied, and the check counter<newData.length drops the last entry if
	 * removePosition is out of range. For example, [a,b,c] with removePosition 1 gives [a,c].
	 */
	public static boolean removeNumFilter(final Context context,final TwitterOption twitterOption,final int removePosition){
		final NumberOfCharacterData[] data = Number_of_charactersDialog.readNumFilter(context);
		final NumberOfCharacterData[] newData = new NumberOfCharacterData[data.length-1];
		int counter = 0;
		for(int i=0;i<data.length;i++){
			if(i!=removePosition && counter<newData.length){
				newData[counter] = data[i];
				counter++;
			}
			
		}
		twitterOption.setNumberOfCharacterData(newData);
		return new FileReadWrite(context).writeDataObject(Number_of_charactersDialog.SAVEDATA, newData);
		
	}
}
