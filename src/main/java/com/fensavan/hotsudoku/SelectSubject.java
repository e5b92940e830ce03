/*
 * Lets the player pick a puzzle number within one difficulty level and returns the choice to the
 * calling activity. The level arrives in the starting intent. LevelSubjectInfo supplies the ID
 * count, the last played ID and which IDs are finished. The grid adapter drives paging: each
 * getCount call reruns resetPageInfo, which sizes a page from the screen and cell dimensions and
 * keeps the current page in range. The four page buttons only move m_curpage and redraw. A tap
 * stores the ID as recent, deletes the saved in-progress game and finishes with the level and ID
 * as result extras.
 */
package com.fensavan.hotsudoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;

public class SelectSubject extends Activity {

	// 背景图片
	private Drawable[] draw_subject_back;
	
	// 返回按钮
	private Button btn_back;
	
	// 表头标题
	private TextView tv_title;
	
	// 题目列表
	private GridView grid_subjectlist;
	
	// 翻页控制
	private Button btn_firstpage;
	private Button btn_prevpage;
	private Button btn_nextpage;
	private Button btn_lastpage;
	
	// 页码信息
	private TextView text_pageinfo;
	
	// 广告视图
    private AdView adview;
	/**
	 * Cells per page, rows times columns. Each resetPageInfo call recomputes it and reads the
	 * previous value to keep the same first ID on screen.
	 */
	private int m_pagecount;	// 分页个数
	/**
	 * -1 marks that no page has been computed yet, so the first resetPageInfo opens on the page of
	 * the last played ID. After that it is a zero-based page index.
	 */
	private int m_curpage = -1;		// 当前页码
	/**
	 * Zero-based index of the last page.
	 */
	private int m_maxpage;		// 最大页码
	private int m_maxid;		// 最大ID
	
	private int m_level = 0;	// 题目难度

    // 题目信息
	private LevelSubjectInfo m_subjectinfo;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 隐藏标题，全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so these calls come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.selectsubject);
        
        Context c = getApplicationContext();
        
        // 游戏难度
        m_level = getIntent().getExtras().getInt("SELECT_LEVEL");
       
        // 保存信息类
        m_subjectinfo = new LevelSubjectInfo(c, m_level);

        // 全局变量赋值
        btn_back = (Button)findViewById(R.id.id_btn_back_selectlevel);
        grid_subjectlist = (GridView)findViewById(R.id.id_grid_subjectlist);
        text_pageinfo = (TextView)findViewById(R.id.id_txt_pageno);
        btn_firstpage = (Button)findViewById(R.id.id_btn_firstpage);
        btn_prevpage = (Button)findViewById(R.id.id_btn_prevpage);
        btn_nextpage = (Button)findViewById(R.id.id_btn_nextpage);
        btn_lastpage = (Button)findViewById(R.id.id_btn_lastpage);
        tv_title = (TextView)findViewById(R.id.id_text_title);
        adview = (AdView)findViewById(R.id.ad2);
        adview.requestFreshAd();
        
        // 初始化按钮事件
        btn_back.setOnClickListener(backClickListener);
        grid_subjectlist.setOnItemClickListener(gridItemClickListener);
        // The adapter reads m_subjectinfo, so that object is created above before the grid gets
        // its adapter.
        grid_subjectlist.setAdapter(new GridSubjectListAdapter());

        // 初始化控件属性
        text_pageinfo.setTextSize(16.0f);
        btn_firstpage.setOnClickListener(pageClickListener);
        btn_prevpage.setOnClickListener(pageClickListener);
        btn_nextpage.setOnClickListener(pageClickListener);
        btn_lastpage.setOnClickListener(pageClickListener);
        
        // 设置标题
        RefreshTitle();
        
		// 设置背景
		Resources res = getResources();
		// getView uses index 0 for open cells and index 1 for finished cells. These must be set
		// before the grid draws its first cell.
		draw_subject_back = new Drawable[3];
		draw_subject_back[0] = res.getDrawable(R.drawable.subject_normal);
		draw_subject_back[1] = res.getDrawable(R.drawable.subject_finished);
		draw_subject_back[2] = res.getDrawable(R.drawable.subject_disabled);
		
    }
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
	/**
	 * RESULT_CANCELED tells the caller that no subject was chosen.
	 */
	private OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 返回主菜单
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/*
	 * 翻页事件
	 */
	private OnClickListener pageClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Remembers the page so the label and grid are redrawn only when a button actually
			// moved it. Prev on page 0 and next on the last page leave it unchanged.
			int oldpage = m_curpage;
			if (v == btn_firstpage) m_curpage = 0;
			else if (v == btn_prevpage)
			{
				if (m_curpage > 0) {
					--m_curpage;
				}
			}
			else if (v == btn_nextpage)
			{
				if (m_curpage < m_maxpage) {
					++m_curpage;
				}
			}
			else if (v == btn_lastpage) m_curpage = m_maxpage;
			
			// 界面刷新
			if (oldpage != m_curpage)
			{
				// The label is one-based, so index 0 of 28 pages shows 1/28.
				text_pageinfo.setText(String.format("%d/%d", m_curpage+1, m_maxpage+1));
				// invalidateViews redraws the cells, and getView turns each position into an ID
				// using the new m_curpage.
				grid_subjectlist.invalidateViews();
			}
		}
	};
    
    /**
     * Recomputes the page size and page bounds from the display. It is called from the adapter's
     * getCount, so it runs whenever the grid counts its items. When the metrics are unchanged it
     * maps m_curpage back to itself, so a page picked with the buttons survives the recount.
     */
    public void resetPageInfo()
    {
    	Resources res = getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	int w = dm.widthPixels;
    	int h = dm.heightPixels;
    	int dim_width = res.getDimensionPixelSize(R.dimen.sublist_column_width);
    	int dim_height = res.getDimensionPixelSize(R.dimen.sublist_column_height);
    	
    	// Four rows' worth of height is held back from the grid. For example, an 800 px tall
    	// screen with 80 px cells gives 10 - 4 = 6 rows.
    	int rows = (h / dim_height) - 4;
    	int cols = w / dim_width;
    	int old_pagecount = m_pagecount;
    
    	m_pagecount = rows * cols;
    	
    	// 重新设置分页信息
    	int beginid;
    	// On the first call a recent ID of 0 lands on page 0, since (0 - 1) / n is 0 in Java. A
    	// recent ID of 75 with 36 cells per page gives 74 / 36 = page index 2.
    	if (m_curpage == -1)
    	{
    		// 未设置过分页信息，以最近一次为准
    		beginid = m_subjectinfo.GetRecentID();
    	}
    	else {
    		// 列数改变，以最开头的为准
    		beginid = m_curpage * old_pagecount + 1;
    	}
    	// After a resize, the first ID of the old page picks the new page. Page 2 at 36 per page
    	// starts at ID 73, and at 30 per page 72 / 30 gives page 2.
    	m_curpage = (beginid - 1) / m_pagecount;
    	
    	// 刷新页码信息
    	m_maxid = m_subjectinfo.GetMaxID();
    	// m_maxpage is zero-based. With 1000 IDs and 36 per page: 1000/36=27, the remainder 28 adds
    	// one to make 28, and the decrement gives 27, so the label shows 28 pages.
    	m_maxpage = m_maxid / m_pagecount;
    	if (m_maxid % m_pagecount > 0) m_maxpage++;
    	--m_maxpage;
    	
    	// Clamps the index when a larger page size leaves fewer pages than the remembered index.
    	if (m_curpage > m_maxpage) 
    	{
    		m_curpage=m_maxpage;
    	}
    	
    	// 设置
    	if (text_pageinfo != null) text_pageinfo.setText(String.format("%d/%d", m_curpage+1, m_maxpage+1));
    	// Column count and width use the same figures as m_pagecount, so one page fills the
    	// computed rows.
    	grid_subjectlist.setColumnWidth(dim_width);
    	grid_subjectlist.setNumColumns(cols);
    	
    	Log.d("SelectSubject","resetPageInfo pagecount:"+m_pagecount + " pageno:" + m_curpage);
    }
    
    /*
     * 刷新标题
     */
    private void RefreshTitle()
    {
    	// The title string resource is a format pattern that takes the level number.
    	String title = String.format(getResources().getString(R.string.selectsubject_title), m_level);
    	tv_title.setText(title);
    }
    
    /*
     * 选择题目后事件处理
     */
    private OnItemClickListener gridItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	// The sound plays before the range check, so every tap is heard.
        	Utility.PlaySound(parent.getContext(), R.raw.changegrid);

        	// id comes from getItemId, so it is already the puzzle ID, not the grid position. IDs
        	// out of range are ignored.
        	if( id > 0 && id <= m_subjectinfo.GetMaxID())
        	{
        		// 处理各种数据
        		m_subjectinfo.SetRecentID((int)id);

        		// 清除当前的题目信息，以表示 “换新题”
                CurrentSubject cur_subject = new CurrentSubject();
                // Deletes the saved in-progress game file, so the caller starts the chosen puzzle
                // fresh.
                cur_subject.ClearCurSubject();
        		
        		// 开始游戏
        		Intent data = new Intent();
        		// The caller reads the choice from the Level and ID extras.
        		data.putExtra("Level", m_level);
        		data.putExtra("ID", (int)id);
        		setResult(RESULT_OK, data);
        		finish();
        	}
        }
    };

	/*
	 * 题目列表适配器
	 */
    public class GridSubjectListAdapter extends BaseAdapter {
    	
    	GridSubjectListAdapter() {
    	}

    	/*
    	 * 题目个数
    	 */
		public int getCount() {
			// Runs resetPageInfo first so m_curpage, m_maxpage and m_pagecount are current before
			// counting. Only the last page can be short. With 1000 IDs and 36 per page it holds
			// 1000 % 36 = 28 cells. A total that divides exactly keeps the last page full.
			resetPageInfo();
			
			// 实际个数
			return ((m_curpage == m_maxpage) && (m_maxid % m_pagecount > 0)) ?  m_maxid % m_pagecount : m_pagecount;
		}

		public Object getItem(int position) {
			return position;
		}

		/*
		 * item的id
		 */
		public long getItemId(int position) {
			// Maps a grid position to a one-based puzzle ID. Position 0 on page index 1 with 36
			// per page is ID 37. The click listener receives this value as id.
			return position + 1 + m_curpage * m_pagecount;
		}

		/*
		 * 根据id获取对应的显示view
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// New TextViews get the fixed style once. Recycled views keep it, and only the text,
			// color and background are set below.
			if (convertView == null) {
				tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
				tv.setShadowLayer(1.57f, 1.0f, 1.0f, Color.WHITE);
				tv.setTextSize(16.0f);
			} else {
				tv = (TextView)convertView;
			}
			// Same position-to-ID formula as getItemId.
			int id = position + 1 + m_curpage * m_pagecount;
			if (id <= m_subjectinfo.GetMaxID())
			{
				tv.setText(String.format("%d", id));
				// Finished puzzles get dark blue text and the second background.
				if (m_subjectinfo.IsFinished(id)) 
	        	{
					// 显示完成了的题目
	        		tv.setTextColor(0xFF000080);
	        		tv.setBackgroundDrawable(draw_subject_back[1]);
	        	}
				else {
					// 显示普通题目
					tv.setTextColor(0xFF000000);
					tv.setBackgroundDrawable(draw_subject_back[0]);
				}
			}
			return tv;
		}
    }
}
