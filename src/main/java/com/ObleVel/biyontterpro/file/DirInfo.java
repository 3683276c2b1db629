/*
 * Pairs a display label with a File and orders entries so that directories come before files, and
 * entries of the same kind go by case-insensitive file name; the dialog sorts its listing with
 * this order.
 */
package com.ObleVel.biyontterpro.file;

import java.io.File;

public class DirInfo implements Comparable<DirInfo>
{
	private String	m_strName;
	private File	m_file;

	public DirInfo(String strName, File file)
	{
		m_strName	= strName;
		m_file		= file;
	}

	public String getName()
	{
		return m_strName;
	}

	public File getFile()
	{
		return m_file;
	}

	/**
	 * The order uses the File's own name, not m_strName. For example, a folder "b" sorts before
	 * "A.txt", and "a.txt" sorts before "B.txt".
	 */
	public int compareTo(DirInfo another)
	{
		int nRet;

		if (true == m_file.isDirectory() &&
			false == another.getFile().isDirectory())
		{
			// DirInfo が ディレクトリ、 anonher がファイルの場合、DirInfo を先に。
			nRet = -1;
		}
		else if (false == m_file.isDirectory() &&
			true == another.getFile().isDirectory())
		{
			// DirInfo が ファイル、 another がディレクトリの場合、another を先に。
			nRet = 1;
		}
		else
		{
			// DirInfo と anonher が同じ種類の場合、文字列の比較。
			nRet = m_file.getName().toLowerCase().compareTo(another.getFile().getName().toLowerCase());
		}

		return nRet;
	}
}
