/*
 * Binds a list of DialogStatus entries to rows of the dialog_row layout, each with a text, an
 * optional icon and a coloured side line chosen from the entry's colour code. The list handed to
 * the constructor is kept and shared with the ArrayAdapter base, and addList, addListLast and
 * getView all lock on it, so rows can be added from another thread while rows are being read. Row
 * views are reused through a ViewHolder kept in the view tag, so the look set at inflation (text
 * colour, icon visibility, minimum height) is fixed for each adapter instance.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public class DialogAdapter extends ArrayAdapter<DialogStatus>{

	/**
	 * This is the same list object the base ArrayAdapter holds, so adds here change what the
	 * adapter shows; it is also the lock for every access in this class.
	 */
	private ArrayList<DialogStatus> items;

	/**
	 * Both flags default to true and only the five-argument constructor changes them; they take
	 * effect only when a row is first inflated.
	 */
	private boolean isWhite = true;
	private boolean isShowIcon = true;
	//LayoutInflaterのインスタンス
	private LayoutInflater inflater;
	//行の設定
	private final int rowHeight;

	/**
	 * Reads the row height setting through RegexUtil.px2Dip and keeps the default white text and
	 * visible icon.
	 */
	public DialogAdapter(Activity context, int textViewResourceId, ArrayList<DialogStatus> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		//layoutInflaterの取得
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//設定より行の高さを取得
		this.rowHeight = (int) RegexUtil.px2Dip(context, MySettings.isAllDialogRowHeight(context));
	}

	public DialogAdapter(Activity context, int textViewResourceId, ArrayList<DialogStatus> items, boolean isWhite, boolean isShowIcon) {
		super(context, textViewResourceId, items);
		this.items = items;
		//layoutInflaterの取得
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isWhite = isWhite;
		this.isShowIcon = isShowIcon;
		//設定より行の高さを取得
		this.rowHeight = (int) RegexUtil.px2Dip(context, MySettings.isAllDialogRowHeight(context));
	}

	/**
	 * The argument order differs from the first constructor, with items before the resource id;
	 * this constructor skips the row height setting and stores -1 instead.
	 */
	public DialogAdapter(Activity context, ArrayList<DialogStatus> items, int textViewResourceId) {
		super(context,textViewResourceId,items);
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rowHeight = -1;
	}

	/** リストの一番頭に追加します.*/
	public void addList(DialogStatus status) {
		synchronized (items) {
			// Inserting at index 0 shifts every existing row down by one position.
			items.add(0 ,status);
		}
	}

	public void addListLast(DialogStatus status) {
		synchronized (items) {
			items.add(status);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		View view = convertView;
		
		DialogStatus item;
        // The read is locked so a concurrent add cannot shift the list during the access; the item
        // is then used outside the lock.
        synchronized (items) {
            item = items.get(position);
        }

		ViewHolder holder;

		if (view == null){

			// Settings applied in this branch last for the view's lifetime, because recycled views
			// skip it.
			view = inflater.inflate(R.layout.dialog_row, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setMinimumHeight(rowHeight);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.dialog_row_bottomtext);

			if (isWhite) {
				holder.text.setTextColor(Color.WHITE);
			}
			holder.imageView = (ImageView)view.findViewById(R.id.icon_dialog_row);
			if (!isShowIcon) {
				holder.imageView.setVisibility(View.GONE);
			}
			holder.Line = (TextView)view.findViewById(R.id.textView_dialog_row_Line);
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		if (item != null) {
			holder.text.setText(item.getText());

			// 画像が不要な場合はスキップ
			if (isShowIcon) {
				// 画像が取得できている場合はセットする
				if (item.getImage() != -1 && item.getImage() != -2){
					// A value of -1 makes neither call, so a recycled row keeps the icon it last
					// showed, while -2 clears the image.
					holder.imageView.setImageResource(item.getImage());
				}else if (item.getImage() == -2) holder.imageView.setImageBitmap(null);
			}
			// The background is reset on every bind because the 65535 case below changes it, and a
			// recycled row would otherwise keep that colour.
			view.setBackgroundResource(R.color.transparent);

			// 色づけ処理
			switch(item.getColor()) {
			case 1: // 黄色
				holder.Line.setBackgroundColor(Color.parseColor("#ffcc00"));break;
			case 2: // 赤橙
				holder.Line.setBackgroundColor(Color.parseColor("#FF4500"));break;
			case 3: // 緑
				holder.Line.setBackgroundColor(Color.parseColor("#00AA19"));break;
			case 4: // オレンジ
				holder.Line.setBackgroundColor(Color.parseColor("#FF6347"));break;
			case 5: // オレンジ
				holder.Line.setBackgroundColor(Color.parseColor("#FFA500"));break;
			case 6: // 若草色
				holder.Line.setBackgroundColor(Color.parseColor("#ADFF2F"));break;
			case 7: // 水色
				holder.Line.setBackgroundColor(Color.parseColor("#007FAA"));break;
			case 8: // 赤
				holder.Line.setBackgroundColor(Color.parseColor("#FF6347"));break;
			case 9: // 紫
				holder.Line.setBackgroundColor(Color.parseColor("#BA55D3"));break;
			case 10: // 暗い赤
				holder.Line.setBackgroundColor(Color.parseColor("#AA1900"));break;
			case 11: // 緑
				holder.Line.setBackgroundColor(Color.parseColor("#00FF00"));break;
			// This is the only code that also changes the whole row background, and it uses colour
			// resources instead of parsed hex values.
			case 65535: 
				holder.Line.setBackgroundResource(R.color.rowd_blue);
				view.setBackgroundResource(R.color.basic_blue2);
				break;
			default: // 無色
				holder.Line.setBackgroundColor(Color.TRANSPARENT);break;
			}
		}


		return view;

	}
	public static class  ViewHolder{
		private ImageView imageView;
		private TextView text;
		private TextView Line;
	}


}
