/*
 * Reads one 9x9 puzzle from the raw resource for its level when constructed. GetSubject returns
 * that grid, or null when loading failed.
 */
package com.fensavan.hotsudoku.archive;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fensavan.hotsudoku.R;

import java.io.IOException;
import java.io.InputStream;

public class Subject {
	Context m_context;
    
	// 题目属性
	private int m_level;
	private int m_id;
	
	// 题目
	private byte[][] m_subject;
	
	// 构造函数，载入题目
	public Subject(Context c, int level, int id)
	{
		// 赋值
		this.m_context = c;
		this.m_level = level;
		this.m_id = id;
		
		// 载入题目
		if (LoadSubject() == false) {
			this.m_subject = null;
		}
	};

	// 获取题目
	public byte[][] GetSubject() { return m_subject; };
	
	/*
	 * 载入题目
	 */
	private boolean LoadSubject()
	{
		// 从资源中读取题目，每题占81字节
		Resources r = this.m_context.getResources();
	    try {
			final int[] levels = new int[]{ R.raw.subject1, R.raw.subject2, R.raw.subject3 };
			// Levels 1 to 3 index the resource array. Each puzzle is 81 bytes, so ID 5 skips 4 *
			// 81 = 324 bytes.
			InputStream ris=r.openRawResource(levels[m_level - 1]);
			ris.skip((m_id - 1) * 81);
		    this.m_subject = new byte[9][9];
		    for(int i=0;i<9;i++)
		    {
		    	// Each row read fills 9 bytes of the grid in file order.
		    	ris.read(m_subject[i]);
		    }
		    ris.close();
		    return true;
		} catch (Resources.NotFoundException e) {
			Log.d("LoadLevelSubject", "not found file");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
