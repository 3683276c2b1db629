/*
 * Shows a list of one directory's contents and lets the user walk the tree. Tapping a directory
 * closes the current dialog and opens a new one on it, and OK hands the shown directory to the
 * listener. show builds the sorted listing with a ".." entry for the parent at the top.
 * onItemClick reads entries back through the adapter field that show last set, so show must run
 * before any click.
 */
package com.ObleVel.biyontterpro.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirSelectionDialog implements AdapterView.OnItemClickListener
{
	private Context   m_parent = null;
	private AlertDialog m_dlg  = null;
	private DirInfoArrayAdapter m_DirInfoarrayadapter;

	private OnDirSelectListener m_listener;

	public interface OnDirSelectListener
	{
		public void onDirSelect(File file);
	}

	public DirSelectionDialog(Context context, OnDirSelectListener listener)
	{
		m_parent   = context;
		m_listener = listener;
	}

	public void show(final File fileDirectory)
	{
		File[]		aFile;		// fileDirectory 内のファイルリスト
		List<DirInfo>	listDirInfo; // 実際に表示するファイル＆ディレクトリのリスト

		final String strTitle;	// ダイアログのタイトル

		// ファイルリストの作成

		// タイトルは、現在のディレクトリ。
		strTitle = fileDirectory.getAbsolutePath();

		// リストビューの作成
		ListView listview = new ListView(m_parent);

		// スクロールキャッシュを無効化
		listview.setScrollingCacheEnabled(false); 

		// リストビューへリスナをセット
		listview.setOnItemClickListener(this);

		// listFiles を使い、fileDirectory のリストを作成する。

		// ディレクトリ一覧を取得。
		aFile = fileDirectory.listFiles();

		// 一覧から、DirInfoを作成してリストにAdd。
		listDirInfo = new ArrayList<DirInfo>();
		// listFiles gives null when the path can't be listed, which leaves only the ".." entry, or
		// an empty list at the root.
		if (null != aFile)
		{
			for (File fileTemp : aFile)
			{
				listDirInfo.add(new DirInfo(fileTemp.getName(), fileTemp));
			}

			// 昇順ソート
			Collections.sort(listDirInfo);
		}

		// 親ディレクトリがある場合、先頭に ".." を追加。
		if (fileDirectory.getParent() != null)
		{
			// This is inserted after sorting so it stays at index 0 whatever the sort order puts
			// first.
			listDirInfo.add(0, new DirInfo("..", new File(fileDirectory.getParent())));
		}

		m_DirInfoarrayadapter = new DirInfoArrayAdapter(m_parent, listDirInfo); 
		listview.setAdapter(m_DirInfoarrayadapter);

		// Builderを使い、リストを用いるAlertDialogを作成
		AlertDialog.Builder  builder = new AlertDialog.Builder(m_parent);

		builder.setTitle(strTitle);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// OK passes the directory the dialog was opened on, not any clicked entry; if that
				// is no longer a directory, a toast is shown and the listener is not called.
				if (true == fileDirectory.getAbsoluteFile().isDirectory())
				{
					m_listener.onDirSelect(fileDirectory.getAbsoluteFile());
					dialog.dismiss();
				}
				else
				{
					// ディレクトリ以外なのにOKのボタンを押された場合の処理。
					Toast.makeText(m_parent, fileDirectory.getAbsoluteFile().getAbsolutePath() + " is not Directory!", Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setNegativeButton("Cancel", null);
		builder.setView(listview);

		// The shown dialog is kept so that a list click can dismiss it before opening the next
		// level.
		m_dlg = builder.show();
	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		// ファイルリストDialogを消す。
		if (null != m_dlg)
		{
			// Dismissing first keeps only one level open, instead of stacking a dialog per
			// directory visited.
			m_dlg.dismiss();
			m_dlg = null;
		}

		// 選択されたディレクトリ・ファイルの解析
		{
			// クリックされたディレクトリ・ファイルのDirInfoを取得。
			final DirInfo dirinfo = m_DirInfoarrayadapter.getItem(position);
			// Clicking a plain file only closes the dialog, without selecting anything or calling
			// the listener.
			if (true == dirinfo.getFile().isDirectory())
			{
				show(dirinfo.getFile());
			}
		}
	}
}
