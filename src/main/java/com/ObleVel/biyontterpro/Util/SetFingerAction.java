/*
 * Builds joke text presets and writes them into, or applies them to, the text of the EditText et.
 * showSelectDialog lists every preset and shows a locked entry for any whose level is above
 * Biyooooon.getLevel(), unless the static master flag is set. A tap passes the entry's value to
 * makeFinger, whose switch writes new text, appends to the current text, rewrites the current text
 * character by character, or opens a further input dialog. Each public int constant is both a
 * switch key and an unlock level. settingFinger saves a format string under FINGER that case 0 of
 * makeFinger reads back.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterPost;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Random;

public final class SetFingerAction {
	private final Activity activity;
	/**
	 * makeFinger overwrites statusId on this shared object with Biyooooon.getTmpId() on every
	 * call, so the caller sees that id after any preset runs.
	 */
	private final TwitterPost.StatusID StatusId;
	private final EditText et;
	/**
	 * Preference key for the user's format string; makeFinger reads the same key through a literal
	 * copy of this text, so changing one means changing both.
	 */
	private static final String FINGER = "TwitterBiyonFingerString";
	public static final String NUMBIYON = "TwitternumBiyon";
	/**
	 * The same value is passed as the first argument to both encryption.encrypt and
	 * encryption.decrypt.
	 */
	private static final String SEED = "B1y0nTter";
	/**
	 * Static, so every instance shares it and the most recently constructed instance sets it for
	 * all.
	 */
	private static boolean master = false;

	public SetFingerAction(Activity context,TwitterPost.StatusID StatusId,EditText et) {
		this.activity =  context;
		this.StatusId = StatusId;
		this.et = et;
		// Read once here; showSelectDialog and its click listener use this value to bypass every
		// level check.
		master = TwitterHolder.getInstance(context).getPro();
	}

	//変数宣言。（もっとスマートにするやり方ない）

	public static final int favl = 10;
	/**
	 * Like favl above, each constant is both the level needed to unlock its entry and its case
	 * label in makeFinger, so values must stay distinct from each other and from the literal cases
	 * 0 to 4, 6 and 7.
	 */
	public static final int uool = 15;
	public static final int nakal = 20;
	public static final int youseil = 30;
	public static final int kora = 35;
	public static final int komando = 40;
	public static final int biyon = 45;
	public static final int uwaaa = 50;
	public static final int zousyo = 55;
	public static final int kick = 60;
	public static final int sort = 65;
	public static final int usort = 70;
	public static final int aaaa = 75;
	public static final int bomb2 = 80;
	public static final int Reverse = 85;
	public static final int Inc = 90;
	public static final int dec = 95;
	public static final int maru = 100;
	public static final int han = 105;
	public static final int encr = 110;
	public static final int decr = 115;
	public static final int tenten = 120;
	public static final int notkai = 125;
	public static final int renzoku = 130;
	public static final int sensya = 135;
	public static final int tyabu = 140;
	public static final int battery = 145;
	public static final int orei = 150;
	public static final int haka = 155;
	public static final int giza = 160;
	/**
	 * Within makeFinger, new Random() still names java.util.Random, because a type context
	 * resolves to the class and not to this int field; its value 25 places the unlock between
	 * nakal and youseil.
	 */
	public static final int Random = 25;

	public static final int hoge = 5;
	/**
	 * Given to the locked last entry that non-master users see, so its level check passes only
	 * once the level reaches 65535.
	 */
	public static final int max = 65535;

	// フィンガー用の文字列を設定するダイアログを表示するよ

	public void settingFinger(){
		// Opens an input dialog prefilled with the saved string or finger_exp; only the Ok button
		// changes anything.
		MyAlertDialog mdialog = new MyAlertDialog(activity);
		mdialog.setTitle(R.string.finger_message);
		final EditText met = new EditText(activity);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String str = met.getText().toString();
				// An empty entry falls back to finger_exp, which then passes through the same
				// checks below.
				if(str == null || str.length() == 0){
					str = activity.getString(R.string.finger_exp);
				}
				// makeFinger formats the saved string with one int, so a string lacking %d gets
				// "(%d)" appended to show the number.
				if(str.indexOf("%d")==-1)
					str += "(%d)";
				// Test-formats with 0 so a bad string is caught here rather than when a preset
				// runs; the result is discarded.
				try{
					String.format(str, 0);
				}catch(IllegalFormatException e){
					// Escapes every % and then restores %d. Example: "50%off %d" fails because %o
					// takes the 0 and %d has no argument; it becomes "50%%off %d", which formats 7
					// as "50%off 7".
					str = str.replace("%", "%%").replace("%%d", "%d");
				}
				// commit() writes synchronously, so the new string is in place before the success
				// toast.
				sp.edit().putString(FINGER, str).commit();

				Toast.makeText(activity, activity.getString(R.string.success), Toast.LENGTH_SHORT).show();
			}});
		// A null listener means Cancel only closes the dialog.
		mdialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
		mdialog.setView(met);
		// Set after setView, showing the current saved value (or finger_exp when none is saved) as
		// the starting text.
		met.setText(sp.getString(FINGER,activity.getString(R.string.finger_exp)));
		mdialog.show();
	}

	//フィンガー用のボタンダイアログを表示して選択を楽に。
	public void showSelectDialog(){

		// Each DialogStatus carries an icon, a label and an int; the listener reads that int back
		// through getColor() as both the unlock level and the makeFinger case.
		final ArrayList<DialogStatus> mlist = new ArrayList<DialogStatus>();
		// Captured once as final so the click listener compares against the level at the time the
		// list was built.
		final int level = Biyooooon.getLevel();

		// The basic presets 0 to 4, 6 and 7 are added with no level check here; the click listener
		// still requires level >= their value unless master is set.
		mlist.add(new DialogStatus(R.drawable.user,activity.getString(R.string.finger_fly),0));
		mlist.add(new DialogStatus(R.drawable.copy,activity.getString(R.string.finger_biyon),1));
		mlist.add(new DialogStatus(R.drawable.url,activity.getString(R.string.finger_kankaku),2));
		mlist.add(new DialogStatus(R.drawable.bomb,activity.getString(R.string.finger_boon),3));
		mlist.add(new DialogStatus(R.drawable.delete,activity.getString(R.string.finger_gun),4));
		mlist.add(new DialogStatus(R.drawable.email,activity.getString(R.string.finger_biyonbiyon),6));
		mlist.add(new DialogStatus(R.drawable.copy,activity.getString(R.string.finger_tana),7));
		// Each gated preset follows one pattern: unlocked shows its own icon and label, locked
		// shows the media (or stop) icon and finger_2 formatted with the level required, with the
		// same int in both cases so the listener can still refuse it.
		if(master || level >= hoge )
			mlist.add(new DialogStatus(R.drawable.comv,activity.getString(R.string.finger_1),hoge));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),hoge),hoge));

		if(master || level >= favl )
			mlist.add(new DialogStatus(R.drawable.favorite,activity.getText(R.string.finger_3),favl));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),favl),favl));

		if(master || level >= uool)
			mlist.add(new DialogStatus(R.drawable.bomb,activity.getText(R.string.finger_4),uool));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),uool),uool));

		// The unlocked label is finger_string formatted with the current level and closed with
		// 「」's closing bracket.
		if(master || level >= nakal)
			mlist.add(new DialogStatus(R.drawable.email,String.format(activity.getResources().getString(R.string.finger_string), level)+"」",nakal));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),nakal),nakal));

		if(master || level >= Random)
			mlist.add(new DialogStatus(R.drawable.url2,activity.getText(R.string.finger_6),Random));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),Random),Random));

		if(master || level >= youseil)
			mlist.add(new DialogStatus(R.drawable.kai,activity.getText(R.string.finger_5),youseil));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),youseil),youseil));

		if(master || level >= kora)
			mlist.add(new DialogStatus(R.drawable.retweet,activity.getText(R.string.finger_7),kora));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),kora),kora));

		if(master || level >= komando)
			mlist.add(new DialogStatus(R.drawable.url,activity.getText(R.string.finger_8),komando));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),komando),komando));

		if(master || level >= biyon)
			mlist.add(new DialogStatus(R.drawable.user,activity.getText(R.string.finger_9),biyon));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),biyon),biyon));

		if(master || level >= uwaaa)
			mlist.add(new DialogStatus(R.drawable.inreply,activity.getText(R.string.finger_10),uwaaa));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),uwaaa),uwaaa));

		if(master || level >= zousyo)
			mlist.add(new DialogStatus(R.drawable.reply,activity.getText(R.string.finger_11),zousyo));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),zousyo),zousyo));

		if(master || level >= kick)
			mlist.add(new DialogStatus(R.drawable.reply,activity.getText(R.string.finger_12),kick));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),kick),kick));

		if(master || level >= sort)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_13),sort));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),sort),sort));

		if(master || level >= usort)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_14),usort));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),usort),usort));

		if(master || level >= aaaa)
			mlist.add(new DialogStatus(R.drawable.saves,activity.getText(R.string.finger_15),aaaa));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),aaaa),aaaa));

		if(master || level >= bomb2)
			mlist.add(new DialogStatus(R.drawable.bomb,activity.getText(R.string.finger_16),bomb2));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),bomb2),bomb2));

		if(master || level >= Reverse)
			mlist.add(new DialogStatus(R.drawable.email,activity.getText(R.string.finger_17),Reverse));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),Reverse),Reverse));

		if(master || level >= Inc)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_18),Inc));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),Inc),Inc));

		if(master || level >= dec)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_19),dec));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),dec),dec));

		if(master || level >= maru)
			mlist.add(new DialogStatus(R.drawable.delete,activity.getText(R.string.finger_20),maru));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),maru),maru));

		if(master || level >= han)
			mlist.add(new DialogStatus(R.drawable.retweet,activity.getText(R.string.finger_21),han));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),han),han));

		if(master || level >= encr)
			mlist.add(new DialogStatus(R.drawable.list,activity.getText(R.string.finger_22),encr));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),encr),encr));

		if(master || level >= decr)
			mlist.add(new DialogStatus(R.drawable.list,activity.getText(R.string.finger_23),decr));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),decr),decr));

		if(master || level >= tenten)
			mlist.add(new DialogStatus(R.drawable.url2,activity.getText(R.string.finger_24),tenten));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),tenten),tenten));

		if(master || level >= notkai)
			mlist.add(new DialogStatus(R.drawable.delete,activity.getText(R.string.finger_25),notkai));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),notkai),notkai));

		if(master || level >= renzoku)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_26),renzoku));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),renzoku),renzoku));

		if(master || level >= sensya)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_27),sensya));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),sensya),sensya));

		if(master || level >= tyabu)
			mlist.add(new DialogStatus(R.drawable.copy,activity.getText(R.string.finger_28),tyabu));
		else
			mlist.add(new DialogStatus(R.drawable.stop,String.format(activity.getString(R.string.finger_2),tyabu),tyabu));

		if(master || level >= battery)
			mlist.add(new DialogStatus(R.drawable.delete,activity.getText(R.string.finger_29),battery));
		else
			mlist.add(new DialogStatus(R.drawable.stop,String.format(activity.getString(R.string.finger_2),battery),battery));

		if(master || level >= orei)
			mlist.add(new DialogStatus(R.drawable.bomb,activity.getText(R.string.finger_30),orei));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),orei),orei));

		if(master || level >= haka)
			mlist.add(new DialogStatus(R.drawable.bomb,activity.getText(R.string.finger_31),haka));
		else
			mlist.add(new DialogStatus(R.drawable.media,String.format(activity.getString(R.string.finger_2),haka),haka));

		// giza appears only for master; others get an entry whose value is max, which both labels
		// and gates it as out of reach.
		if(master){
			mlist.add(new DialogStatus(R.drawable.user,activity.getText(R.string.finger_32),giza));
		} else {
				mlist.add(new DialogStatus(R.drawable.media,activity.getText(R.string.finger_master),max));
		}

			// Built before the listener so the listener can dismiss it after a preset runs.
			final MyAlertDialog dialog = new MyAlertDialog(activity);
			dialog.setTitle(R.string.finger_title);
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The same test that chose each label decides whether a tap runs; a locked tap
				// leaves the dialog open.
				if(level >= mlist.get(position).getColor() || master){
					makeFinger(mlist.get(position).getColor());
					dialog.dismiss();
				} else {
					// The 0 passed as duration equals Toast.LENGTH_SHORT.
					Toast.makeText(activity, activity.getText(R.string.finger_4),0).show();
				}
			}};
		// MySetDialog receives the list and the listener and presents them inside dialog.
		new MySetDialog(activity).ShowMyDialog(activity,dialog,mlist,listener);
	}

	//こっからする機能によってフィンガーをthisに吐いていくだけ・・・・
	private void makeFinger(int num){
		// Name, number and id come from Biyooooon's static getters; tmpName null sends the
		// reply-style cases to their fallback text.
		String tmpName = Biyooooon.getTmpScreenName();
		int tmpNum = Biyooooon.getTmpNum();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Same key as FINGER; falls back to finger_exp when nothing has been saved.
		String fingerStr = sp.getString("TwitterBiyonFingerString", activity.getText(R.string.finger_exp).toString());
		// Set before the switch so every case, including those that never read it, leaves StatusId
		// holding this id.
		StatusId.statusId = Biyooooon.getTmpId();

		switch(num){
		// Replaces the text with "@name " plus the saved format filled with tmpNum, then a suffix
		// chosen by two tests: an id other than -1 picks finger_33 when tmpNum >= 64 and finger_34
		// below, an id of -1 picks finger_35 when tmpNum >= 0 and finger_36 when negative.
		case 0:
			if(tmpName != null){
				if(StatusId.statusId != -1){
					if(tmpNum >= 64)
						et.setText(String.format("@%s ", tmpName) + String.format(fingerStr, tmpNum)+activity.getText(R.string.finger_33));
					else
						et.setText(String.format("@%s ", tmpName) + String.format(fingerStr, tmpNum)+activity.getText(R.string.finger_34));
				}else{
					if(tmpNum >= 0)
						et.setText(String.format("@%s ", tmpName) + String.format(fingerStr, tmpNum)+activity.getText(R.string.finger_35));
					else
						et.setText(String.format("@%s ",tmpName) + String.format(fingerStr, tmpNum)+activity.getText(R.string.finger_36));
				}
			}else{
				et.setText(activity.getText(R.string.finger_37));
			}
			break;
		case 1:
			// Replaces the whole text with makeBiyoooon's result, given the MySettings.isBiyon
			// value and 140.
			et.setText(Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 140));
			break;
		case 2:
			// Cases 2 and 3 append to the current text; on an exception the added text replaces it
			// instead.
			try{
				et.setText(et.getText() + activity.getText(R.string.finger_38).toString());
			}catch(Exception e){
				et.setText(activity.getText(R.string.finger_38));
			}
			break;
		case 3:
			String boon = Biyooooon.makeBiyoooon("((", 10) + activity.getText(R.string.finger_39);
			try{
				et.setText(et.getText() + boon);
			}catch(Exception e){
				et.setText(boon);
			}
			break;
		// Appends sogeki followed by " @name ", or finger_40 when no name is available.
		case 4:
			if(tmpName != null){
				et.setText(et.getText() + activity.getString(R.string.sogeki) + String.format(" @%s ", tmpName));
			}else{
				et.setText(et.getText() + activity.getString(R.string.sogeki) + activity.getText(R.string.finger_40));
			}
			break;
		// Replaces the text with "@name " and finger_37, or just finger_37 without a name.
		case hoge:
			if(tmpName != null){
				et.setText(String.format("@%s ", tmpName) + activity.getText(R.string.finger_37));
			}else{
				et.setText(activity.getText(R.string.finger_37));
			}
			break;
		case nakal:
			if(tmpName != null){
				// Same branching and thresholds as case 0, but the format comes from finger_string
				// rather than the user's saved string, with suffixes finger_51 to finger_54.
				String finger = activity.getResources().getString(R.string.finger_string);
				if(StatusId.statusId != -1){
					if(tmpNum >= 64)
						et.setText(String.format("@%s ", tmpName) +  String.format(finger, tmpNum)+activity.getText(R.string.finger_51));
					else
						et.setText(String.format("@%s ", tmpName) + String.format(finger, tmpNum)+activity.getText(R.string.finger_52));
				}else{
					if(tmpNum >= 0)
						et.setText(String.format("@%s ", tmpName) + String.format(finger, tmpNum)+activity.getText(R.string.finger_53));
					else
						et.setText(String.format("@%s ",tmpName) + String.format(finger, tmpNum)+activity.getText(R.string.finger_54));
				}
			}else{
				et.setText(activity.getText(R.string.finger_37));
			}
			break;
		// Cases favl, komando, kora, biyon, uwaaa, orei and similar ones append their text after a
		// space; on a NullPointerException the text alone replaces the field.
		case favl:
			try{
				et.setText(et.getText().toString() +" "+  activity.getText(R.string.finger_43));
			}catch(NullPointerException e){
				et.setText(activity.getText(R.string.finger_43));
			}
			break;
		case uool:
			// Six makeBiyoooon runs, each given a different string and 15, are joined after
			// finger_44 before appending.
			String shout = activity.getText(R.string.finger_44)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_45).toString(), 15)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_46).toString(), 15)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_47).toString(), 15)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_48).toString(), 15)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_49).toString(), 15)
					+ Biyooooon.makeBiyoooon(activity.getText(R.string.finger_50).toString(), 15);
			try{
				et.setText(et.getText().toString() + shout);
			}catch(NullPointerException e){
				et.setText(shout);
			}
			break;
		case komando:
			try{
				et.setText(et.getText().toString()+" " + activity.getText(R.string.finger_63));
			}catch(NullPointerException e){
				et.setText(activity.getText(R.string.finger_63));
			}
			break;
		case youseil:
			if(tmpName != null){
				// Same branching as case 0 with the finger_56 format and suffixes finger_57 to
				// finger_60; without a name, finger_61 replaces the text.
				String finger = activity.getText(R.string.finger_56).toString();
				if(StatusId.statusId != -1){
					if(tmpNum >= 64)
						et.setText(String.format("@%s ", tmpName) + String.format(finger, tmpNum) + activity.getText(R.string.finger_57));
					else
						et.setText(String.format("@%s ", tmpName) + String.format(finger, tmpNum) + activity.getText(R.string.finger_58));
				}else{
					if(tmpNum >= 0)
						et.setText(String.format("@%s ", tmpName) +  String.format(finger, tmpNum) + activity.getText(R.string.finger_59));
					else
						et.setText(String.format("@%s ", tmpName)  + String.format(finger, tmpNum) + activity.getText(R.string.finger_60));
				}
			}else{
				et.setText(activity.getText(R.string.finger_61));
			}
			break;
		case kora:
			try{
				et.setText(et.getText().toString() + " " + activity.getText(R.string.finger_62));
			}catch(NullPointerException e){
				et.setText(activity.getText(R.string.finger_62));
			}
			break;
		case biyon:
			String bar = activity.getText(R.string.finger_64)+Biyooooon.makeBiyoooon(activity.getText(R.string.finger_65).toString(), 50)+activity.getText(R.string.finger_66);

			try{
				et.setText(et.getText().toString() + " " + bar);
			}catch(NullPointerException e){
				et.setText(bar);
			}
			break;
		case uwaaa:
			String finger = activity.getResources().getString(R.string.finger_uwaaaa);
			try{
				et.setText(et.getText().toString() + " " + finger);
			}catch(NullPointerException e){
				et.setText(finger);
			}
			break;
		case zousyo:
			try{
				// Appends the current text to itself before adding finger_67, so "ab" becomes
				// "abab finger_67"; the fallback writes finger_68 instead.
				et.setText(et.getText().toString() + et.getText().toString()+" " + activity.getText(R.string.finger_67));
			}catch(NullPointerException e){
				et.setText(activity.getText(R.string.finger_68));
			}
			break;
		case kick:
			// Replaces the text with finger_69 followed by @name, or finger_70 without a name.
			if(tmpName != null){
				et.setText(activity.getText(R.string.finger_69)+String.format("@%s", tmpName));
			}else{
				et.setText(activity.getText(R.string.finger_70));
			}
			break;
		case sort:
		case usort:
			// sort and usort share this branch; at least two characters are needed, otherwise
			// finger_55 is shown and the text stays as it is.
			String str = et.getText().toString();
			if(str != null && str.length() >= 2){
				ArrayList<Character> charslist = new ArrayList<Character>();
				for(char chara : str.toCharArray()){
					charslist.add(chara);
				}
				// Final so the anonymous comparator can read it; true reverses the order.
				final boolean Unsort = (num==usort);

				try{
					Collections.sort(charslist, new Comparator<Character>(){
					@Override
					public int compare(Character object1, Character object2) {
						// Compares UTF-16 code units, so "dcab" gives "abcd" for sort and "dcba"
						// for usort, and each half of a surrogate pair is placed on its own.
						return  !Unsort ? object1.compareTo(object2):object2.compareTo(object1);
					}});
					str = String.valueOf(new String());
					for(Character chars : charslist){
						str += chars;
					}
					// Done after sorting so no '@' remains in the text written back; each one
					// becomes U+25CE.
					str = str.replaceAll("@", "\u25ce");
				}catch(Exception e){}
				et.setText(str);
			}else{
				Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}
			break;
		case bomb2:
			Date date = new Date();
			DateFormat df = new SimpleDateFormat("M/dd(EE) HH:mm zz");
			et.setText(df.format(date) + " #"+activity.getText(R.string.time));
			break;
		case Reverse:
		case Inc:
		case dec:
			// Reverse, Inc and dec share one loop; a single character is enough here.
			str = et.getText().toString();
			if(str != null && str.length() >= 1){
				ArrayList<Character> charslist = new ArrayList<Character>();
				for(char chara : str.toCharArray()){
					charslist.add(chara);
				}
				try{
					str = String.valueOf(new String());
					for(Character chars : charslist){
						// Newlines are kept as they are for Inc and dec, while Reverse enters the
						// first branch on its first character whatever it is.
						if(chars != '\n' || num == Reverse){
							if(num == Inc){
								// Shifts each code unit by one: "ab\nc" becomes "bc\nd" for Inc; a
								// '?' becomes '@' and is then caught by the replacement below.
								str += ++chars;
							} else if (num == dec){
								str += --chars;
							} else {
								// 逆順にして一度で終わり
								for (int i = charslist.size()-1; i >= 0 ; i--){
									str += charslist.get(i);
								}
								break;
							}
						} else {
							str += chars;
						}
					}
					// Applied after the shift, so '@' produced by Inc or dec is also replaced.
					str = str.replaceAll("@", "\u25ce");
				}catch(Exception e){}
				et.setText(str);
			}else{
				Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}
			break;
		case maru:
			try{
				str = et.getText().toString();
				if(str != null && str.length() >= 1){
					Random rnd = new Random();
					char[] subchars = str.toCharArray();
					// A quarter of the length, rounded down, is overwritten: 8 characters give 2
					// positions, and 1 to 3 characters give none.
					int changeNum = subchars.length / 4;
					for(int i = 0; i < changeNum; i++){
						// nextInt(length - 1) never picks the last index, and repeated picks can
						// land on the same index, so fewer than changeNum characters may change.
						subchars[rnd.nextInt(subchars.length-1)]='○';
					}
					String str1 = new String(subchars);
					et.setText(str1.replaceAll("@", "\u25ce"));
				}
				else
					Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}catch(NullPointerException e){

			}
			break;
		case han:{
			try{
				str = et.getText().toString();
				if(str != null && str.length() >= 2){
					Random rnd = new Random();
					// Newlines are stripped first so the re-layout below starts from one run of
					// characters.
					str = str.replaceAll("\\n", "");

					String make = new String();
					// Counts how many characters each of the 10 rows can take: 12 characters give
					// 2.
					int changeNum = (str.length() / 10 ) + 1;
					for(int i = 0; i < 10; i++){
						for(int change = 0; change < changeNum; change++){
							// Row i gets characters i, i+10, i+20 and so on: for "abcdefghijkl"
							// row 0 is "ak", row 1 is "bl", rows 2 to 9 hold "c" to "j" alone.
							int check = i+change*10;
							if(check < str.length())
								make += str.charAt(check);
						}
						// All 10 rows end with a newline even when empty, so short text still
						// yields 10 lines.
						make += "\n";
					}
					et.setText(make.replaceAll("@", "\u25ce"));
				}
				else
					Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}catch(NullPointerException e){

			}
			break;
		}
		case encr:{
			try{
				CharSequence encrypt = et.getText().toString();
				// Any exception leaves the text unchanged, with nothing reported.
				et.setText(encryption.encrypt(SEED, encrypt.toString()));
			}catch(Exception e){

			}
			break;
		}
		case decr:{
			try {
				String decrypt = et.getText().toString();
				// A failure leaves the text unchanged and only prints the stack trace.
				et.setText(encryption.decrypt(SEED, decrypt));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case aaaa:
			// Three makeBiyoooon runs with counts 50, 45 and 45 are joined and appended with no
			// space.
			String bin = Biyooooon.makeBiyoooon("ｱｱ", 50)
					+ Biyooooon.makeBiyoooon("ｯｯ", 45)
					+ Biyooooon.makeBiyoooon("!!!", 45);

			try{
				et.setText(et.getText().toString() + bin);
			}catch(NullPointerException e){
				et.setText(bin);
			}
			break;
		case tenten:
			str = et.getText().toString();
			if(str != null && str.length() >= 1){
				ArrayList<Character> charslist = new ArrayList<Character>();
				for(char chara : str.toCharArray()){
					charslist.add(chara);
				}
				Random rnd = new Random();
				// A quarter of the original length is used: 8 characters give 2 inserted ellipses.
				int changeNum = (charslist.size() / 4);
				for(int i = 0; i < changeNum; i++){
					// Each insert index is below size-1 of the growing list, so an ellipsis is
					// never placed after the last character.
					charslist.add(rnd.nextInt(charslist.size()-1), Character.valueOf('…'));
				}
				try{
					str = String.valueOf(new String());
					for(Character chars : charslist){
						str += chars;
					}
					str = str.replaceAll("@", "\u25ce");
				}catch(Exception e){}
				et.setText(str);
			}else{
				Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}
			break;
		case notkai:
			try{
				// Joins all lines by deleting every newline.
				et.setText(et.getText().toString().replaceAll("\\n", ""));
			}catch(Exception e){
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
			}

			break;
		case renzoku:
			try{
				str = et.getText().toString();
				// Empty text divides by zero here and the catch shows the error toast.
				int strNum = (140 / str.length() );

				String temp = new String();
				// strNum+1 copies always exceed 140 characters: 30 characters give strNum 4, and 5
				// copies make 150.
				for(int i = 0; i < strNum+1; i += 1){
					temp += str;
				}
				// Cut to exactly 140 characters, even when the original was longer.
				et.setText(temp.subSequence(0, 140));

			}catch(Exception e){
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
			}

			break;
		case sensya:
			String sensya = activity.getString(R.string.sensya);
			try{
				et.setText(et.getText().toString() + "\n" + sensya);
			}catch(NullPointerException e){
				et.setText(sensya);
			}

			break;
		case tyabu:
			String convention = activity.getString(R.string.tyabu);
			try{
				et.setText(et.getText().toString() + "\n" + convention);
			}catch(NullPointerException e){
				et.setText(convention);
			}

			break;
		case battery:
			// A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
			// registering anything.
			Intent batteryIntent = activity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Scales the raw level to a percent: level 45 at scale 100 gives 45, level 3 at scale
			// 5 gives 60.
			int percent = (level * 100)/scale;

			String statusString = "";

			switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)){
			case BatteryManager.BATTERY_STATUS_CHARGING:
				statusString = activity.getString(R.string.charging);
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				statusString = activity.getString(R.string.discharging);
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				statusString = activity.getString(R.string.full);
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				statusString = activity.getString(R.string.not_charging);
				break;
			default:
				statusString = activity.getString(R.string.unknown);
			}

			// Device maker and model come first, then the battery string filled with the percent
			// and the status text.
			String batt = Build.MANUFACTURER + " " + Build.MODEL + " , "
					+ String.format(activity.getString(R.string.battery, percent, statusString));
			try{
				et.setText(et.getText().toString() + batt);
			}catch(NullPointerException e){
				et.setText(batt);
			}

			break;
		case orei:
			String thanks = activity.getString(R.string.finger_71);
			try{
				et.setText(et.getText().toString() + " " + thanks);
			}catch(NullPointerException e){
				et.setText(thanks);
			}
			break;
		case haka:
			// Opens a dialog; only Ok changes et, appending makeHaka's result or finger_73 when
			// the input is empty.
			MyAlertDialog mdialog = new MyAlertDialog(activity);
			mdialog.setTitle(R.string.finger_72);
			final EditText met = new EditText(activity);
			mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = met.getText().toString();
					if(str == null || str.length() == 0){
						str = activity.getString(R.string.finger_73);
					} else {
						str = makeHaka(str);
					}
					et.setText(et.getText() + str);

					Toast.makeText(activity, R.string.finger_make, Toast.LENGTH_SHORT).show();
				}});
			mdialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
			mdialog.setView(met);
			mdialog.show();
			break;
		// Like haka, but the input goes through makeGizaGiza2; only master can reach this entry
		// from the list.
		case giza:
			MyAlertDialog mdialog2 = new MyAlertDialog(activity);
			mdialog2.setTitle(R.string.finger_74);
			final EditText met2 = new EditText(activity);
			mdialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = met2.getText().toString();
					if(str == null || str.length() == 0){
						str = activity.getString(R.string.finger_73);
					} else {
						str = makeGizaGiza2(str);
					}
					et.setText(et.getText() + str);
					Toast.makeText(activity, R.string.finger_make, Toast.LENGTH_SHORT).show();
				}});
			mdialog2.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
			mdialog2.setView(met2);
			mdialog2.show();
			break;
		case Random:
			str = et.getText().toString();
			if(str != null && str.length() >= 2){
				// Swaps random pairs a number of times from 5 to max(length-5,1)+4: 12 characters
				// give 5 to 11 swaps, 3 characters exactly 5.
				Random rnd = new Random();
				int rnum = Math.max(str.length() - 5, 1);
				rnum = rnd.nextInt(rnum)+5;
				char[] chars = str.toCharArray();
				try{
					for(int i = 0; i < rnum; i++){
						int from = rnd.nextInt(chars.length);
						int to = rnd.nextInt(chars.length);
						// A pick of the same index twice counts as one of the rounds but changes
						// nothing.
						if(from != to){
							char tmp = chars[from];
							chars[from] = chars[to];
							chars[to] = tmp;
						}
					}
					str = new String(chars).replaceAll("@", "\u25ce");
				}catch(Exception e){
					e.printStackTrace();
				}
				et.setText(str);
			}else{
				Toast.makeText(activity, activity.getText(R.string.finger_55), Toast.LENGTH_SHORT).show();
			}
			break;
		case 6:
			// A per-install counter that starts at 1; the current value is appended between
			// finger_41 and finger_42.
			long biyonnum = sp.getLong(NUMBIYON, 1);
			et.setText(et.getText()+activity.getText(R.string.finger_41).toString()+ biyonnum + activity.getText(R.string.finger_42));
			biyonnum++;
			// Incremented after use, so the next run shows the following number.
			sp.edit().putLong(NUMBIYON, biyonnum).commit();
			break;
		case 7:{
			MyAlertDialog tanaDialog = new MyAlertDialog(activity);
			tanaDialog.setTitle(R.string.finger_tana);
			final EditText tanaText = new EditText(activity);
			tanaDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Empty input appends finger_73; otherwise the input is framed vertically and
					// appended.
					String meat = tanaText.getText().toString();

					if(meat == null || meat.length() == 0){
						et.setText(et.getText() + activity.getString(R.string.finger_73));
					} else {

						// finger_tana_2 is placed on both sides of each character, one per line,
						// between a spacer row above and below, with finger_tana_1 before and
						// finger_tana_3 after.
						String bou = activity.getString(R.string.finger_tana_2);
						String nstr = activity.getString(R.string.finger_tana_1);
						nstr += "\n" + bou +"　"+ bou +"\n";

						for(char chr : meat.toCharArray()){
							nstr += bou + chr + bou + "\n";
						}
						nstr += bou +"　"+ bou +"\n";
						nstr += activity.getString(R.string.finger_tana_3);

						et.setText(et.getText() + nstr);

						Toast.makeText(activity, R.string.finger_make, Toast.LENGTH_SHORT).show();
					}
				}});
			tanaDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",(DialogInterface.OnClickListener)null);
			tanaDialog.setView(tanaText);
			tanaDialog.show();
			break;
		}
		default:break;
		}
	}

	public String makeHaka(String mStr){
		// Wraps each input character with finger_haka_2 formatted with that character, between a
		// finger_haka_1 header and the three closing strings in order 3, 4, 5.
		String result = activity.getString(R.string.finger_haka_1);
		for(char chr : mStr.toCharArray()){
			result += activity.getString(R.string.finger_haka_2, chr);
		}
		result += activity.getString(R.string.finger_haka_3);
		result += activity.getString(R.string.finger_haka_4);
		result += activity.getString(R.string.finger_haka_5);
		return result;
	}

	public String makeGizaGiza2(String mStr){
		// A default Paint measures widths, so the matching is done in its text size and typeface,
		// not in the size shown on screen.
		Paint pt = new Paint();
		final String middle = activity.getString(R.string.finger_75) + mStr + activity.getString(R.string.finger_76);
		// Truncated to int and raised by one; the loops below stop at the first edge line wider
		// than this.
		int mlong = (int) pt.measureText(middle);
		mlong += 1;
		Log.v("mlong", "mlong:"+mlong);
		int count = 0;
		String tmp;

		// 真ん中の行より長くなるまで上の行を伸ばす
		do{
			// Each round rebuilds the top line with one more "人" between the two "＿".
			tmp = new String();
			count++;
			for(int i = 0; i < count; i++){
				tmp += "人";
			}
			tmp = "＿"+ tmp +"＿";
		}while(mlong >= (int) pt.measureText(tmp));

		String result1 = new String();
		// One step back gives the widest top line not exceeding mlong. Example: with mlong 100, 10
		// per "人" and 20 for the ends, count 9 measures 110 and stops the loop, count 8 measures
		// 100, and 100 is kept as the nearer width.
		count--;
		for(int i = 0; i < count; i++){
			result1 += "人";
		}
		result1 = "＿"+ result1 +"＿";

		// 真ん中の行の幅に近い方を使う
		if(Math.abs(mlong - (int) pt.measureText(tmp)) < Math.abs(mlong - (int) pt.measureText(result1))){
			// Keeps the longer line only when it is strictly closer; on a tie the shorter one
			// stays.
			result1 = tmp;
		}

		count = 0;
		String tmp2;
		// The bottom line is matched the same way with "Y^" pairs between "￣" and "Y￣".
		do{
			tmp2 = new String();
			count++;
			for(int i = 0; i < count; i++){
				tmp2 += "Y^";
			}
			tmp2 = "￣"+ tmp2 +"Y￣";
		}while(mlong >= (int) pt.measureText(tmp2));

		String result3 = new String();
		count--;
		for(int i = 0; i < count; i++){
			result3 += "Y^";
		}
		result3 = "￣"+ result3 +"Y￣";

		if(Math.abs(mlong - (int) pt.measureText(tmp2)) < Math.abs(mlong - (int) pt.measureText(result3))){
			result3 = tmp2;
		}

		// Three lines: top edge, the framed input, bottom edge.
		return String.format("%s\n%s\n%s", result1, middle, result3);
	}
}
