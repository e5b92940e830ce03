/*
 * Draws a 9x9 sudoku grid on a SurfaceView from a background render thread. Callers hand over the
 * puzzle state with SetDoSubject and then request repaints with RedrawAllGrid, RedrawGrid or
 * RedrawHelp; these only set flags or queue cells under the view's lock. The render loop takes the
 * same lock, has the contents, help and selection drawers repaint, and composes them onto the
 * surface in Refresh. Cell and font sizes are static, computed in Init from the display's shorter
 * side, and are shared by the static bound and font getters. surfaceCreated builds the drawers and
 * starts the thread; surfaceDestroyed stops and joins it.
 */
package com.fensavan.hotsudoku.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fensavan.hotsudoku.DoSudoku;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SubjectGridView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable
{
	public SubjectGridView(Context context)
	{
		super(context);
		
		Init(context);
	}
	
	public SubjectGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Init(context);
	}
	
	public SubjectGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		Init(context);
	}
	
	/**
	 * RedrawHelp reads both references, so this must run first; the render loop idles until the do
	 * info is non-null.
	 */
	public void SetDoSubject(DoSudoku dosudoku)
	{
		m_control_info = dosudoku.GetControlInfo();
		m_do_info = dosudoku.GetDoInfo();
	}
	
	public void RedrawAllGrid()
	{
		synchronized (this)
		{
			m_bredraw = true;
		}
	}
	
	/**
	 * Row and column go into the flat list as a consecutive pair, and the render loop removes two
	 * entries at a time, so this order must hold. A cell queued twice is simply drawn twice.
	 */
	public void RedrawGrid(int row, int col)
	{
		synchronized (this)
		{
			m_bredrawgrid = true;
			m_redrawgrid_list.add(row);
			m_redrawgrid_list.add(col);
		}
	}
	
	/**
	 * Queues each cell whose fill or base equals the new help number, then, if the number changed,
	 * each cell equal to the old one, so highlights are both added and removed. Example: help
	 * going from 3 to 5 queues the 5-cells, then the 3-cells; a zero on either side skips that
	 * pass.
	 */
	public void RedrawHelp(byte old_value)
	{
		synchronized (this)
		{
			m_bredrawhelp = true;
		}
		
		byte new_value = m_control_info.m_help_number;
		if (new_value > 0)
		{
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 9; col++)
				{
					if (m_do_info.m_fills[row][col] == new_value)
					{
						RedrawGrid(row, col);
					}
					if (m_do_info.m_base[row][col] == new_value)
					{
						RedrawGrid(row, col);
					}
				}
			}
		}
		if ((old_value != new_value) && old_value > 0)
		{
			for (int row = 0; row < 9; row++)
			{
				for (int col = 0; col < 9; col++)
				{
					if (m_do_info.m_fills[row][col] == old_value)
					{
						RedrawGrid(row, col);
					}
					if (m_do_info.m_base[row][col] == old_value)
					{
						RedrawGrid(row, col);
					}
				}
			}
		}
	}
	
	/**
	 * The measure specs are ignored. Each side is nine cells plus four gaps, one before each 3x3
	 * band and one after the last: with frame 34 and blank 2 that is 306 + 8 = 314.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(s_frame_size * 9 + s_edge_blank * 4,
				s_frame_size * 9 + s_edge_blank * 4);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_bstopped = false;
		
		int width = getWidth();
		int height = getHeight();
		// Drawers are sized to the view's current width and height, and the selection drawer gets
		// one pixel less than a cell.
		m_contents_drawer = new GridContentsDrawer(m_context, width, height);
		m_contents_drawer.setSubjectInfo(m_do_info, m_control_info);
		
		m_help_drawer = new GridHelpDrawer(m_context, width, height);
		m_help_drawer.setDoInfo(m_do_info);
		
		m_select_drawer = new GridSelectDrawer(s_frame_size - 1);
		
		// Queues a full paint so the first frame shows the whole grid.
		RedrawAllGrid();
		
		m_render_thread = new Thread(this);
		m_render_thread.start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The render loop stops the next time it checks this flag, and is waited for so it
		// draws no more on this surface.
		m_bstopped = true;
		try
		{
			m_render_thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}
	
	@Override
	public void run()
	{
		Date last_select_refresh = new Date();
		int select_shadow = 255;
		int select_shadow_step = -80;
		
		while (!m_bstopped)
		{
			try
			{
				if (m_do_info == null)
				{
					Thread.sleep(1);
					continue;
				}
				
				synchronized (this)
				{
					boolean brefresh = false;
					// A full redraw takes priority. Cells queued meanwhile stay in the list with
					// their flag still set, so a later pass draws them.
					if (m_bredraw)
					{
						m_contents_drawer.DrawAllGrid();
						brefresh = true;
						m_bredraw = false;
					}
					else if (m_bredrawgrid)
					{
						while (m_redrawgrid_list.size() > 0)
						{
							int row = m_redrawgrid_list.remove(0);
							int col = m_redrawgrid_list.remove(0);
							m_contents_drawer.DrawGrid(row, col);
						}
						brefresh = true;
						m_bredrawgrid = false;
					}
					if (m_bredrawhelp)
					{
						m_help_drawer.DrawHelp(m_control_info.m_help_number);
						m_bredrawhelp = false;
						brefresh = true;
					}
					
					if (m_control_info.m_selgrid_type > 0)
					{
						Date now = new Date();
						// About every 50 ms the frame alpha moves by 80 and bounces between 0 and
						// 255, for example 255, 175, 95, 15, then clamps to 0 and rises by 80.
						if (now.getTime() - last_select_refresh.getTime() > 50)
						{
							last_select_refresh = now;
							select_shadow += select_shadow_step;
							if (select_shadow < 0)
							{
								select_shadow_step = -select_shadow_step;
								select_shadow = 0;
							}
							else if (select_shadow > 255)
							{
								select_shadow_step = -select_shadow_step;
								select_shadow = 255;
							}
							
							int size = s_frame_size;
							int width = 2;
							// Type 2 selects a hint sub-cell, drawn smaller with a one-pixel line.
							if (m_control_info.m_selgrid_type == 2)
							{
								size = s_hint_frame_size;
								width = 1;
							}
							byte row = m_control_info.m_selgrid_row;
							byte col = m_control_info.m_selgrid_col;
							int select_color;
							// The frame colour depends on whether the cell's base value is zero.
							if (m_do_info.m_base[row][col] == 0)
							{
								select_color = Color.argb(select_shadow, 0, 58,
										178);
							}
							else
							{
								select_color = Color.argb(select_shadow, 0,
										178, 255);
							}
							m_select_drawer.DrawSelectFrame(select_color, size,
									width);
							brefresh = true;
						}
					}
					
					if (brefresh)
					{
						Refresh();
					}
				}
				
				// The one-millisecond sleep runs outside the lock so UI-thread redraw requests can
				// get in. An exception is logged and the loop carries on.
				Thread.sleep(1);
			}
			catch (Exception e)
			{
				Log.d("SubjectGridView", "(Run)" + e.getMessage());
			}
		}
	}
	
	private void Init(Context context)
	{
		m_context = context;
		m_surface_holder = getHolder();
		m_surface_holder.addCallback(this);
		
		Resources res = m_context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		if (w > h)
		{
			w = h;
		}
		s_edge_blank = 2;
		// Example: on a 720x1280 display, w = 720, frame = (720 - 8) / 9 = 79, hint frame = (79 -
		// 2) / 2 = 38, fonts 59 and 30. These statics are shared, so the last view to call Init
		// sets them for all.
		s_frame_size = (w - s_edge_blank * 4) / 9;
		s_hint_frame_size = (s_frame_size - 2) / 2;
		
		s_font_size = (int) (s_frame_size * 0.75f);
		s_hint_font_size = (int) (s_hint_frame_size * 0.8f);
	}
	
	/**
	 * Draws contents first, then help if a help number is set, then the selection frame on top.
	 * Any exception drops this frame without notice.
	 */
	private void Refresh()
	{
		try
		{
			Canvas canvas = m_surface_holder.lockCanvas();
			m_contents_drawer.DrawToFrontCanvas(canvas);
			
			if (m_control_info.m_help_number > 0)
			{
				m_help_drawer.DrawToFrontCanvas(canvas);
			}
			
			if (m_control_info.m_selgrid_type > 0)
			{
				int size;
				Rect dst;
				if (m_control_info.m_selgrid_type == 1)
				{
					size = s_frame_size;
					dst = getGridBound(m_control_info.m_selgrid_row,
							m_control_info.m_selgrid_col);
				}
				else
				{
					size = s_hint_frame_size;
					dst = getHintGridBound(m_control_info.m_selgrid_row,
							m_control_info.m_selgrid_col,
							m_control_info.m_selhint_row,
							m_control_info.m_selhint_col);
				}
				m_select_drawer.DrawToFrontCanvas(canvas, size, dst);
			}
			m_surface_holder.unlockCanvasAndPost(canvas);
		}
		catch (Exception e)
		{
		}
	}
	
	public static Rect getGridBound(int row, int col)
	{
		Rect rc = new Rect();
		// Each completed 3x3 band adds one more gap. Example: frame 34, blank 2, row 4, col 7
		// gives left 238 + 6 = 244, top 136 + 4 = 140, right 278, bottom 174.
		rc.left = (s_frame_size) * col + ((col / 3) + 1) * s_edge_blank;
		rc.top = (s_frame_size) * row + ((row / 3) + 1) * s_edge_blank;
		rc.right = rc.left + s_frame_size;
		rc.bottom = rc.top + s_frame_size;
		return rc;
	}
	
	public static Rect getHintGridBound(int row, int col, int hintrow,
			int hintcol)
	{
		Rect rc = getGridBound(row, col);
		// Each quadrant sits one pixel in from its matching corner of the cell. Hint indices other
		// than 0 or 1 return the whole cell bound.
		if (hintrow == 0 && hintcol == 0)
		{
			++rc.left;
			rc.right = rc.left + s_hint_frame_size;
			++rc.top;
			rc.bottom = rc.top + s_hint_frame_size;
		}
		else if (hintrow == 0 && hintcol == 1)
		{
			--rc.right;
			rc.left = rc.right - s_hint_frame_size;
			++rc.top;
			rc.bottom = rc.top + s_hint_frame_size;
		}
		else if (hintrow == 1 && hintcol == 0)
		{
			++rc.left;
			rc.right = rc.left + s_hint_frame_size;
			--rc.bottom;
			rc.top = rc.bottom - s_hint_frame_size;
		}
		else if (hintrow == 1 && hintcol == 1)
		{
			--rc.right;
			rc.left = rc.right - s_hint_frame_size;
			--rc.bottom;
			rc.top = rc.bottom - s_hint_frame_size;
		}
		return rc;
	}
	
	public static int getFillFontSize()
	{
		return s_font_size;
	}
	
	public static int getHintFontSize()
	{
		return s_hint_font_size;
	}
	
	private Context m_context;
	private static int s_edge_blank = 2;
	private static int s_frame_size = 34;
	private static int s_hint_frame_size = 16;
	private static int s_font_size = 28;
	private static int s_hint_font_size = 14;
	SurfaceHolder m_surface_holder = null;
	GridContentsDrawer m_contents_drawer;
	GridHelpDrawer m_help_drawer;
	GridSelectDrawer m_select_drawer;
	private Thread m_render_thread;
	/**
	 * This flag is volatile because the UI thread writes it while the render thread polls it; the
	 * flags and list below are guarded by synchronized(this) instead.
	 */
	private volatile boolean m_bstopped = false;
	private boolean m_bredraw = false;
	private boolean m_bredrawgrid = false;
	private boolean m_bredrawhelp = false;
	private List<Integer> m_redrawgrid_list = new LinkedList<Integer>();
	
	DoSudoku.ControlInfo m_control_info = null;
	DoSudoku.DoSudokuInfo m_do_info = null;
}
