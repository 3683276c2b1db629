/*
 * Draws each DirInfo as one text row and adds "/" after directory names so they stand apart from
 * files. Rows are built in code and not inflated. A recycled row is reused by finding its TextView
 * through the "text" tag.
 */
package com.ObleVel.biyontterpro.file;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DirInfoArrayAdapter extends ArrayAdapter<DirInfo>
{
	private List<DirInfo>	m_listDirInfo;

	public DirInfoArrayAdapter(Context context, List<DirInfo> objects)
	{
		// The -1 layout id is never read, because getView builds its own rows.
		super(context, -1, objects);

		m_listDirInfo = objects;
	}

	@Override
	public DirInfo getItem(int position)
	{
		return m_listDirInfo.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView) 
		{
			Context context   = getContext();
			LinearLayout ret = new LinearLayout(context);
			ret.setPadding(10, 10, 10, 10);

			ret.setBackgroundColor(Color.WHITE);

			convertView    = ret;

			TextView text = new TextView(context);
			// getView finds the label by this tag in both new and recycled rows, so the two
			// strings must match.
			text.setTag("text");
			text.setTextColor(Color.BLACK);
			text.setPadding(10, 10, 10, 10);

			ret.addView(text);
		}


		DirInfo dirinfo = m_listDirInfo.get(position);
		TextView text    = (TextView)convertView.findViewWithTag("text");

		// This asks the file system on every draw, so a row's slash follows the disk's current
		// state.
		if (true == dirinfo.getFile().isDirectory())
		{
			text.setText(dirinfo.getName() + "/");
		}
		else
		{
			text.setText(dirinfo.getName());
		}

		return convertView;
	}
}
