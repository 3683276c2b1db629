/*
 * Shows a list of menu entries as two columns in a ListView. The constructor splits the items
 * once: the first half, rounded up, goes to the left column and the rest to the right. Each list
 * row is a horizontal LinearLayout that holds one cell from each column, and the row backgrounds
 * alternate in a checkerboard pattern. getView builds a row or reuses one, keeping the row's child
 * views in a ViewHolder stored as the row's tag. Both cells share one click and long-click
 * listener, and each cell gets an id and up/down next-focus ids worked out from its position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.GetTweetItemView;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public final class TweetMenuAdapter extends ArrayAdapter<DialogStatus>
{
	private ArrayList<DialogStatus> r_items = new ArrayList<DialogStatus>();
	private ArrayList<DialogStatus> l_items = new ArrayList<DialogStatus>();
	private final LayoutInflater inflater;
	private final GetTweetItemView.MyDialogOnClickListener listener;
	private boolean isWhite = true;
	private boolean isShowIcon = true;
	private final int rowHeight;
	private final int fontSize;

	public TweetMenuAdapter(Activity activity,
			int textViewResourceId, ArrayList<DialogStatus> items,
			GetTweetItemView.MyDialogOnClickListener listener,int fontSize,boolean isWhite,boolean isShowIcon)
	{
		super(activity, textViewResourceId, items);
		// The split point rounds up. With 5 items, num is 3, so indexes 0–2 go left and 3–4 go
		// right, and the left column is never shorter than the right. With 0 items, both lists
		// stay empty.
		int num = (items.size() + 1) / 2;
		for(int i = 0; i < num; i++){
			l_items.add(items.get(i));
		}
		for(int i = num; i < items.size(); i++){
			r_items.add(items.get(i));
		}
		this.listener = listener;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isWhite = isWhite;
		this.isShowIcon = isShowIcon;
		// Cell text is drawn two units larger than the fontSize passed in.
		this.fontSize = fontSize + 2;
		// The row height from settings is converted by RegexUtil.px2Dip and becomes the fixed
		// height of every row.
		this.rowHeight = (int) RegexUtil.px2Dip(activity, MySettings.isTweetMenuRowHeight(activity));
	};

	public int getCount()
	{
		// There is one row per entry of the taller column. For example, 5 items give 3 rows, and
		// the last row has only a left cell.
		return Math.max(r_items.size(), l_items.size());
	}

	// EndView生成関数
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view = convertView;
		// On the last row one column may have no entry. The caught out-of-range get leaves that
		// item null, and the cell is then blanked below.
		DialogStatus litem = null;
		try
		{
			litem = l_items.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		DialogStatus ritem = null;
		try
		{
			ritem = r_items.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
		}

		if (view == null)
		{
			final View rightView = inflater.inflate(
					R.layout.dialog_row, null);
			final View leftView = inflater.inflate(
					R.layout.dialog_row, null);
			final LinearLayout ll = new LinearLayout(getContext());
			ll.addView(leftView);
			ll.addView(rightView);
			ll.setFocusable(false);
			ll.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight));
			// This one LayoutParams object has width 0 and weight 0.5 and is shared by both cells,
			// so each cell takes half of the row width.
			final ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);

			rightView.setLayoutParams(param);
			rightView.setOnClickListener(listener);
			rightView.setOnLongClickListener(listener);
			rightView.setFocusable(true);

			leftView.setLayoutParams(param);
			leftView.setOnClickListener(listener);
			leftView.setOnLongClickListener(listener);
			leftView.setFocusable(true);

			holder = new ViewHolder();
			holder.rtext = (TextView) rightView
					.findViewById(R.id.dialog_row_bottomtext);
			if(this.isWhite){
				holder.rtext.setTextColor(Color.WHITE);
			}
			holder.rimageView = (ImageView) rightView
					.findViewById(R.id.icon_dialog_row);
			// With icons turned off, the layout's default image is cleared once, when the row is
			// built.
			if(!this.isShowIcon){
				holder.rimageView.setImageBitmap(null);
			}
			holder.rLine = (TextView) rightView
					.findViewById(R.id.textView_dialog_row_Line);

			holder.ltext = (TextView) leftView
					.findViewById(R.id.dialog_row_bottomtext);
			if(this.isWhite){
				holder.ltext.setTextColor(Color.WHITE);
			}
			holder.limageView = (ImageView) leftView
					.findViewById(R.id.icon_dialog_row);
			if(!this.isShowIcon){
				holder.limageView.setImageBitmap(null);
			}
			holder.lLine = (TextView) leftView
					.findViewById(R.id.textView_dialog_row_Line);

			// The separator line view in each cell is hidden.
			holder.rLine.setVisibility(View.GONE);
			holder.lLine.setVisibility(View.GONE);
			
			holder.rtext.setTextSize(fontSize);
			holder.ltext.setTextSize(fontSize);
			
			view = ll;
			view.setTag(holder);
		}
		else
		{
			// A recycled row takes its holder from the tag. This relies on convertView being a row
			// this adapter built, with the left cell at child 0 and the right cell at child 1.
			holder = (ViewHolder) view.getTag();
		}
		//setBackGround
		if(position%2 == 0){
			((LinearLayout) view).getChildAt(0).setBackgroundResource(R.drawable.icon_data);
			((LinearLayout) view).getChildAt(1).setBackgroundResource(R.drawable.icon_data_item1);
		}
		else{
			((LinearLayout) view).getChildAt(0).setBackgroundResource(R.drawable.icon_data_item1);
			((LinearLayout) view).getChildAt(1).setBackgroundResource(R.drawable.icon_data);
		}
		//left
		if (litem != null)
		{
			// The image code -1 leaves whatever image the cell already shows, -2 clears it, and
			// any other value is used as a drawable resource id. Left cell ids are position+1,
			// with focus down to position+2 and up to position. For example, row 0 gets id 1, down
			// 2, up 0.
			holder.ltext.setText(litem.getText());
			if(this.isShowIcon){
				if(litem.getImage() != -1 && litem.getImage() != -2){
					holder.limageView.setImageResource(litem.getImage());
				}
				else if(litem.getImage() == -2){
					holder.limageView.setImageBitmap(null);
				}
			}
			((LinearLayout) view).getChildAt(0).setId(position+1);
			((LinearLayout) view).getChildAt(0).setNextFocusDownId(position+2);
			((LinearLayout) view).getChildAt(0).setNextFocusUpId(position);
		}
		else
		{
			// A recycled row may still show an earlier item, so the text and image are cleared.
			// The empty cell gets id position+100, which keeps it apart from the item ids.
			holder.ltext.setText(new String());
			holder.limageView.setImageBitmap(null);
			((LinearLayout) view).getChildAt(0).setId(position+100);
			((LinearLayout) view).getChildAt(0).setNextFocusDownId(position+2);
			((LinearLayout) view).getChildAt(0).setNextFocusUpId(position);
		}
		//right
		if (ritem != null)
		{
			// Right cell ids continue after the left column. With 3 left items, row 0's right cell
			// gets id 4, up 3, down 5.
			holder.rtext.setText(ritem.getText());
			if(this.isShowIcon){
				if(ritem.getImage() != -1 && ritem.getImage() != -2){
					holder.rimageView.setImageResource(ritem.getImage());
				}
				else if(ritem.getImage() == -2){
					holder.rimageView.setImageBitmap(null);
				}
			}
			((LinearLayout) view).getChildAt(1).setId(l_items.size()+position+1);
			((LinearLayout) view).getChildAt(1).setNextFocusUpId(l_items.size()+position);
			((LinearLayout) view).getChildAt(1).setNextFocusDownId(l_items.size()+position+2);
		}
		else
		{
			// An empty right cell is cleared the same way as an empty left cell and also gets id
			// position+100.
			holder.rtext.setText(new String());
			holder.rimageView.setImageBitmap(null);
			((LinearLayout) view).getChildAt(1).setId(position+100);
			((LinearLayout) view).getChildAt(1).setNextFocusUpId(l_items.size()+position);
			((LinearLayout) view).getChildAt(1).setNextFocusDownId(l_items.size()+position+2);
		}

		return view;
	}

	/**
	 * The fields starting with l belong to the left cell and those starting with r to the right
	 * cell.
	 */
	public static class ViewHolder
	{
		private ImageView limageView;
		private TextView ltext;
		private TextView lLine;
		private ImageView rimageView;
		private TextView rtext;
		private TextView rLine;
	}
}
