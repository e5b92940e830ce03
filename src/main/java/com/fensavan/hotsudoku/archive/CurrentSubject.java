/*
 * Holds the state of the puzzle in progress and keeps it in one fixed file as a 420-byte binary
 * record. SetCurSubject replaces the fields and writes them at once. LoadCurSubject refills them
 * from the file, and ClearCurSubject resets the identity and deletes the file. Instances share
 * state only through that file, so a new object holds defaults until LoadCurSubject succeeds. The
 * write order in SaveToFile and the read order in LoadCurSubject must stay identical, since the
 * record has no field markers.
 */
package com.fensavan.hotsudoku.archive;

import android.util.Log;

import com.fensavan.hotsudoku.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CurrentSubject {
	
	// 当前题目信息
	private int m_id = 0;
	private int m_level = 0;
	private int m_times = 0;
	private byte m_select_type = 1;
	private byte m_select_row = 0;
	private byte m_select_col = 0;
	private byte m_select_hintrow = 0;
	private byte m_select_hintcol = 0;
	private byte m_help_value = 0;
	/**
	 * Shape 9x9x2x2 on disk, so each [i][j][k] entry is a two-byte array.
	 */
	private byte[][][][] m_hints;
	private byte[][] m_fills;
	
	// 获取信息函数
	public int GetID()	{ return m_id; }
	public int GetLevel() { return m_level; }
	public int GetCostTimes() { return m_times; }
	public byte GetSelectType() { return m_select_type; }
	public byte GetSelectRow() { return m_select_row; }
	public byte GetSelectCol() { return m_select_col; }
	public byte GetSelectHintRow() { return m_select_hintrow; }
	public byte GetSelectHintCol() { return m_select_hintcol; }
	public byte GetHelpValue() { return m_help_value; }

	/*
	 * 获取提示数组
	 */
	public byte[][][][] GetHints() { return m_hints; }
	
	/*
	 * 获取填充数字数组
	 */
	public byte[][] GetFills() { return m_fills; }
	
	/*
	 * 保存当前题目
	 */
	public void SetCurSubject(int level, int id, int cost_times, 
			byte select_type, byte select_row, byte select_col, byte select_hintrow, byte select_hintcol,
			byte help_value, byte[][] fills, byte[][][][] hints)
	{
		// 暂存当前题目信息
		m_level = level;
		m_id = id;
		// The arrays are kept by reference, so later changes by the caller also reach this object
		// and the next save.
		m_hints = hints;
		m_fills = fills;
		m_times = cost_times;
		m_select_type = select_type;
		m_select_row = select_row;
		m_select_col = select_col;
		m_select_hintrow = select_hintrow;
		m_select_hintcol = select_hintcol;
		m_help_value = help_value;

		// 存档
		SaveToFile();
	}
	
	/*
	 * 清理当前题目的信息
	 */
	public void ClearCurSubject()
	{
		// Only the level, ID and arrays are reset. Time and selection fields keep their values.
		m_level = 0;
		m_id = 0;
		m_hints = null;
		m_fills = null;
		DeleteFile();
	}
	
	/*
	 * 载入当前题目信息
	 */
	public boolean LoadCurSubject()
	{
		String file_name = GetFileName();
		File f = new File(file_name);
		if (f.exists() == false) return false;

		// 判断文件大小
		int file_length = 420;
		// 420 = 1 level byte + 4 ID bytes + 4 time bytes + 6 selection bytes + 324 hint bytes
		// (9*9*2*2) + 81 fill bytes. Any other size is rejected before reading.
		if (f.length() != file_length) 
		{
			Log.e("SubjectCurrent", "(LoadFromFile)File length error. cur len:"+f.length());
			return false;
		}
		try {
			FileInputStream fis = new FileInputStream(f);
			
			// 读取等级
			m_level = fis.read();
			
			// 读取ID
			byte [] temp = new byte[4];
			fis.read(temp);
			// ID and time are 4-byte little-endian ints, matching Utility.IntToByte in SaveToFile.
			m_id = Utility.ByteToInt(temp);
        	
			// 读取时间
			fis.read(temp);
			m_times = Utility.ByteToInt(temp);
			// The single-byte fields are read in the same order SaveToFile writes them.
			m_select_type = (byte)fis.read();
			m_select_row = (byte)fis.read();
			m_select_col = (byte)fis.read();
			m_select_hintrow = (byte)fis.read();
			m_select_hintcol = (byte)fis.read();
			m_help_value = (byte)fis.read();
			
			// 读取备选信息
		    m_hints = new byte[9][9][2][2];
		    // Fresh arrays are allocated here, so a loaded object never shares arrays with those
		    // passed to SetCurSubject.
		    for(int i=0;i<9;i++)
		    {
		    	for(int j=0;j<9;j++)
		    	{
		    		for (int k=0;k<2;k++)
		    		{
		    			fis.read(m_hints[i][j][k]);
		    		}
		    	}
		    }
							
			// 读填充出来的数字
		    m_fills = new byte[9][9];
		    for(int i=0;i<9;i++)
		    {
		    	fis.read(m_fills[i]);
		    }
			
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("SubjectCurrent", "(LoadFromFile)failed." + e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SubjectCurrent", "(LoadFromFile)failed." + e.getMessage());
			return false;
		}
		Log.d("SubjectCurrent", "(LoadFromFile)succeed.");
		return true;
	}
	
	/*
	 * 保存当前题目信息文件
	 */
	private boolean SaveToFile()
	{
		String file_name = GetFileName();
		File f = new File(file_name);
		FileOutputStream fos = null;
		try {
			// The parent directory is created if it is missing. A failed mkdirs is only logged,
			// and the method goes on.
			if (f.exists() == false) 
			{
				File path = f.getParentFile();
				if (path.exists() == false) 
				{
					if (path.mkdirs() == false)
						Log.d("SubjectCurrent", "(SaveToFile)mkdir failed.");
				}
				f.createNewFile();
			}
			// OutputStream.write(int) keeps only the low 8 bits, so m_level round-trips only for
			// values 0 to 255.
			fos = new FileOutputStream(f);
			
			// 写入等级
			fos.write(m_level);
			
			// 写入ID
			byte [] temp = Utility.IntToByte(m_id);
			fos.write(temp);
			
			// 写入时间
			temp = Utility.IntToByte(m_times);
			fos.write(temp);
			fos.write(m_select_type);
			fos.write(m_select_row);
			fos.write(m_select_col);
			fos.write(m_select_hintrow);
			fos.write(m_select_hintcol);
			fos.write(m_help_value);
			
			// 写入备选信息
		    for(int i=0;i<9;i++)
		    {
		    	for(int j=0;j<9;j++)
		    	{
		    		for (int k=0;k<2;k++)
		    		{
		    			// Requires m_hints and m_fills to be non-null with the 9x9x2x2 and 9x9
		    			// shapes. Each inner array writes all of its bytes.
		    			fos.write(m_hints[i][j][k]);
		    		}
		    	}
		    }
		    
			// 写填充出来的数字
		    for(int i=0;i<9;i++)
		    {
		    	fos.write(m_fills[i]);
		    }
		    
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("SubjectCurrent", "(SaveToFile)failed." + e.getMessage());
			return false;
		} finally {
			try {
				// Closes the stream even when a write threw partway through.
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		Log.d("SubjectCurrent", "(SaveToFile)succeed.");
		return true;
	}

	/*
	 * 删除当前题目文件
	 */
	private boolean DeleteFile()
	{
		String file_name = GetFileName();
		File f = new File(file_name);
		// A missing file is only logged, and the method returns true on both branches.
		if (f.exists() == false) 
		{
			Log.d("SubjectCurrent", "(DeleteFile)failed. file not exists");
		}
		else {
			f.delete();	
			Log.d("SubjectCurrent", "(DeleteFile)succeed.");
		}
		
		return true;
	}

	/*
	 * 获取存档文件名
	 */
	private String GetFileName() 
	{ 
		// One fixed path, so only one game in progress is kept across all levels.
		return "/data/data/com.fensavan.hotsudoku/saved/current.dat";
	}
	
}
