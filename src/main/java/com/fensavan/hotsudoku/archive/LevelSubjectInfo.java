/*
 * Tracks one level's progress: a bitset with one bit per puzzle ID marking finished puzzles, and
 * the last chosen ID. Each is kept in its own file named with the level. The constructor loads the
 * ID count first, because the bitset is sized from it, then loads the recent ID and the bitset.
 * SetRecentID and FinishSubject write to disk at once. ClearFinishedInfo deletes both files and
 * resets memory.
 */
package com.fensavan.hotsudoku.archive;

import android.content.Context;
import android.util.Log;

import com.fensavan.hotsudoku.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LevelSubjectInfo {
	private int m_level = 0; // 游戏等级
	/**
	 * Bit (id - 1) % 8 of byte (id - 1) / 8 is set when that puzzle is finished.
	 */
	private byte[] m_finished_subjects = null;  // 已完成题目
	private int m_recent_id = 0; // 最近的ID
	private int m_maxid = 0; // 最大的ID号
	
	/*
	 * 构造函数
	 */
	public LevelSubjectInfo(Context c, int level) {
		this.m_level = level;
		
		// 载入各种信息
		LoadMaxID();
		LoadRecentID();
		LoadFinished();
	};

	public int GetMaxID() {
		return m_maxid;
	}

	public int GetRecentID() {
		return m_recent_id;
	}

	/*
	 * 判断某个题是否已经完成
	 */
	public boolean IsFinished(int id) {
		if (m_finished_subjects == null) return false; 
		
		// 获取此ID所在的内存位置
		int pos1 = (id - 1) / 8;
		// ID 10 maps to byte 1, bit 1. IDs past the end of the array report not finished.
		int pos2 = (id - 1) % 8;
		
		// 比较实际的ID超过了保存个数
		if (pos1 >= m_finished_subjects.length) return false; 
		
		int value = m_finished_subjects[pos1] & 0xFF;
		
		// Bit 7 becomes -128 after the cast to byte, which is still nonzero, so the check holds
		// for every bit.
		byte test_bit = (byte)((1<<pos2) & value & 0xFF);
		
		return test_bit != 0;
	}

	/*
	 * 保存最新题
	 */
	public void SetRecentID(int id) {
		// 赋值，并保存到配置文件
		this.m_recent_id = id;
		SaveRecentID();
	}
	
	/*
	 * 设置题目已经完成
	 */
	public void FinishSubject(int id) {
		int pos1 = (id - 1) / 8;
		int pos2 = (id - 1) % 8;
		// IDs beyond the bitset are ignored without saving. Each accepted call rewrites the whole
		// bitset file.
		if (pos1 < m_finished_subjects.length)
		{
			int old_value = m_finished_subjects[pos1] & 0xFF;
			byte new_value = (byte)((old_value | (1 << pos2)) & 0xFF);
			m_finished_subjects[pos1] = new_value;
			
			// 保存信息
			SaveFinished();
		}
	}

	/*
	 * 清除此难度下所有已完成题的信息
	 */
	public void ClearFinishedInfo()
	{
		// 清除完成状态
		String file_name = GetFinishedFileName();
		File f = new File(file_name);
		if (f.exists()) f.delete();
		
		// 清除最新状态
		file_name = GetRecentIDFileName();
		File f1 = new File(file_name);
		if (f1.exists()) f1.delete();
		
		// Resets the bitset to all zeros for m_maxid IDs: 1000 gives 999 / 8 + 1 = 125 bytes. A
		// recent ID of 0 makes SelectSubject open on the first page.
		m_finished_subjects = new byte[(m_maxid - 1) / 8 + 1];
		m_recent_id = 0;
	}
	
	/*
	 * 保存已完成题目状态
	 */
	private void SaveFinished() {
		// Skips writing when the bitset has no bytes.
		if (m_finished_subjects.length == 0)
			return;
		String file_name = GetFinishedFileName();
		File f = new File(file_name);
		FileOutputStream fos = null;
		try {
			if (f.exists() == false) {
				File path = f.getParentFile();
				if (path.exists() == false) {
					if (path.mkdirs() == false)
						Log.d("LevelSubjectInfo", "(SaveFinished)mkdir failed.");
				}
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			// 写入已完成题目
			fos.write(m_finished_subjects);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}

	/*
	 * 载入已完成题目状态
	 */
	private boolean LoadFinished() {
		// Allocated before the file check, so a missing file leaves every puzzle unfinished. A
		// shorter file leaves its unread trailing bytes zero.
		m_finished_subjects = new byte[(m_maxid - 1) / 8 + 1];
		String file_name = GetFinishedFileName();
		Log.d("LoadFinished", "open file:" + file_name);
		File f = new File(file_name);
		if (f.exists() == false) {
			Log.d("LoadFinished", "file not exist:" + file_name);
			return true;
		}
		try {
			FileInputStream fis = new FileInputStream(f);

			// 读取已完成题目
			fis.read(m_finished_subjects);

			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 保存最近的ID
	 */
	private void SaveRecentID()
	{
		// 保存最新的题号
		String file_name = GetRecentIDFileName();
		File f = new File(file_name);
		FileOutputStream fos = null;
		try {
			if (f.exists() == false) {
				File path = f.getParentFile();
				if (path.exists() == false) {
					if (path.mkdirs() == false)
						Log.d("LevelSubjectInfo", "(SaveRecentID)mkdir failed.");
				}
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			// 写入当前ID
			byte[] temp = Utility.IntToByte(m_recent_id);
			// Stored as a 4-byte little-endian int, which LoadRecentID decodes with ByteToInt.
			fos.write(temp);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	/*
	 * 载入最近的游戏ID
	 */
	private boolean LoadRecentID()
	{
		// 读取最新的题号
		String file_name = GetRecentIDFileName();
		File f = new File(file_name);
		Log.d("LoadRecentID", "open file:" + file_name);
		// Without a file, m_recent_id stays 0.
		if (f.exists() == false) {
			Log.d("LoadRecentID", "file not exist:" + file_name);
			return true;
		}
		try {
			FileInputStream fis = new FileInputStream(f);

			// 读取当前题号
			byte [] temp = new byte[4];
			fis.read(temp);
			m_recent_id = Utility.ByteToInt(temp);

			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
		
	}
	
	/*
	 * 此难度模式下的题目数量，固定为1000
	 */
	private boolean LoadMaxID()
	{
		m_maxid = 1000;
		return true;
	}
	
	// 获取已完成文件名
	private String GetFinishedFileName() {
		// The level is appended, so level 2 uses finished2.dat and each level keeps its own file.
		return "/data/data/com.fensavan.hotsudoku/saved/finished"
				+ m_level + ".dat";
	}
	
	// 获取最近的ID文件名
	private String GetRecentIDFileName() {
		return "/data/data/com.fensavan.hotsudoku/saved/recent"
			+ m_level + ".dat";
	}
}
