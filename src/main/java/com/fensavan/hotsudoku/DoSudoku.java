/*
 * Runs one game of 9x9 Sudoku on screen: it loads the given digits, takes the player's digits and
 * four pencil marks per cell from keys, touches and buttons, checks each digit against its row,
 * column and box, and tracks the time spent. DoSudokuInfo holds the board and the seconds, and
 * ControlInfo holds the input mode and the selection; the activity is handed to SubjectGridView
 * through SetDoSubject, and GetDoInfo and GetControlInfo expose both objects. A Timer thread adds
 * a second to m_times while play is unpaused and unfinished, then posts to m_Handler, which
 * rewrites the title on the UI thread. Changes to the board and flags that cross threads lock on
 * the activity instance. On pause the game is saved through CurrentSubject, and onCreate restores
 * it from there before falling back to the level and id in the launching intent.
 */
package com.fensavan.hotsudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;
import com.fensavan.hotsudoku.archive.Subject;
import com.fensavan.hotsudoku.control.ButtonFill;
import com.fensavan.hotsudoku.control.SubjectGridView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DoSudoku extends Activity
{
	/**
	 * Arrow-key moves for ChangeSelectGridWithDirection; every direction wraps at the board edge.
	 */
	private enum enumDirection
	{
		LEFT,
		RIGHT,
		UP,
		DOWN
	}
	/**
	 * Dialog choices. Their ordinal order must match the string order in
	 * OptionListAdapter.m_items, because ShowOption maps the clicked position to a constant by
	 * ordinal.
	 */
	private enum enumOption
	{
		OPTION_SAVE_EXIT,
		OPTION_SAVE_RESUME,
		OPTION_UNSAVE_EXIT,
		OPTION_RESTART_GAME,
		OPTION_RETURN_GAME
	}
	/**
	 * Board state: m_base holds the givens and m_fills the player's digits, each 9x9 with 0 for
	 * empty; m_hints gives each cell a 2x2 grid of pencil marks; m_times counts elapsed seconds.
	 */
	public class DoSudokuInfo
	{
		public byte[][]			m_fills		= null;
		public byte[][][][]		m_hints		= null;
		public byte[][]			m_base		= null;
		public int				m_times		= 0;
	}
	public class ControlInfo
	{
		/**
		 * Input mode: 0 is help, 1 is fill and 2 is hint. It starts at 1, which is why onCreate
		 * draws the fill button pressed.
		 */
		public byte	m_selgrid_type = 1;
		public byte	m_selgrid_row = 0, m_selgrid_col = 0;
		/**
		 * Which of the selected cell's four hint slots is chosen, each index 0 or 1; it is used
		 * only in hint mode.
		 */
		public byte	m_selhint_row = 0, m_selhint_col = 0;
		/**
		 * Digit 1 to 9 highlighted by help mode, or 0 for none.
		 */
		public byte	m_help_number = 0;
		/**
		 * Last non-zero mode, so that leaving help mode by moving or touching returns to fill or
		 * hint.
		 */
		private byte	m_selgrid_type_old = 1;
	}
	private boolean						m_bfinished	= false;
	/**
	 * The clock stays stopped until the first move, edit or help change sets this false; the
	 * options dialog and onPause set it true again.
	 */
	private boolean						m_pause		= true;
	private int							m_level;
	private int							m_id;
	public DoSudokuInfo					m_dosudoku_info	= new DoSudokuInfo();
	public ControlInfo					m_control_info = new ControlInfo();
	/**
	 * Undo and redo stack of fill changes only. Hints and help changes are never recorded, and the
	 * stack is not saved, so a restored game starts with empty history.
	 */
	private DoHistory 					m_history = new DoHistory();
	private Timer						m_timer;
	
	private SubjectGridView	grid_subject;
	private TextView		tv_title;
	private Button			btn_delete,btn_undo,btn_redo,btn_help;
	private ButtonFill		btn_fill,btn_hint;
	private Button []		btn_number;
	
	// Plays the error sound and reverts the cell to its previous value after one second.
	private class FillErrorThread implements Runnable
	{
		/**
		 * Cell to restore and the value it held before the rejected entry.
		 */
		public byte row;
		public byte col;
		public byte value;

		@Override
		public void run()
		{
			try
			{
				// Holds the activity lock for the whole second while spinning with 1 ms sleeps, so
				// the timer tick and any other synchronized step wait until the revert ends. The
				// nested DoFill re-enters the same lock, which Java allows, and passes bhistory
				// false so the revert is not recorded.
				synchronized (DoSudoku.this) {
					Date now;
					Date begin_time = new Date();
					
					
					Utility.PlaySound(getApplicationContext(), R.raw.fillerror);
					
					while (true)
					{
						try {
							now = new Date();
							if ((now.getTime() - begin_time.getTime()) > 1000)
							{
								DoFill(row,col,value,false);
								return;
							}
							Thread.sleep(1);
						} catch (Exception e) {
							Log.d("DoSudoku","(Run)" + e.getMessage());
						}
					}
				}
			}
			catch(Exception e2)
			{
			}
		}
	};
	/**
	 * Runs on the Timer's own thread once a second. It reads the flags and bumps m_times under the
	 * activity lock, then posts an empty message because the title TextView must be changed on the
	 * UI thread.
	 */
	private class timerTask extends TimerTask
	{
		@Override
		public void run() {
			try {
				synchronized (DoSudoku.this) {
					if (!m_pause && !m_bfinished)
					{
						m_dosudoku_info.m_times++;
						
						m_Handler.sendEmptyMessage(0);
					}
				}
			}
			catch(Exception e2)
			{
			}
		}
	};
	private FillErrorThread m_fillerror_thread = new FillErrorThread();
	/**
	 * Reports whether the digit in fills[row][col] clashes with another digit in its row, column
	 * or 3x3 box; an empty cell (0) is always valid. Each other cell is read as base OR fills,
	 * which yields its digit when only one of the two is set.
	 */
	public static boolean IsValid(byte [][] base,byte [][] fills,int row,int col)
	{
		byte value = fills[row][col];

		if (value!=0)
		{
			int fill_col;
			int fill_row;
			
			for (fill_col = 0 ; fill_col < 9 ; fill_col++)
			{
				if (fill_col == col)
					continue;
				
				byte other_value = (byte)(base[row][fill_col]|fills[row][fill_col]);
				
				if (other_value == value)
					return false;
			}
			
			for (fill_row = 0 ; fill_row < 9 ; fill_row++)
			{
				if (fill_row == row)
					continue;
			
				byte other_value = (byte)(base[fill_row][col] | fills[fill_row][col]);
				
				if (other_value == value)
					return false;
			}
			
			// Top-left corner of the box: for row 4 and col 7 this gives 3 and 6, so the box spans
			// rows 3 to 5 and columns 6 to 8.
			int chunk_begin_row = row - row % 3;
			int chunk_begin_col = col - col % 3;
			
			for (fill_row = chunk_begin_row   ; fill_row < chunk_begin_row + 3 ; fill_row++)
				for (fill_col = chunk_begin_col ; fill_col < chunk_begin_col + 3 ; fill_col++)
				{
					// Cells sharing the row or column were already checked above, so only the four
					// box cells off both lines remain.
					if ((fill_row == row) || (fill_col == col ))
						continue;
						
					byte other_value = (byte)(base[fill_row][fill_col] | fills[fill_row][fill_col]);
					
					if (other_value == value)
						return false;
				}
			
			return true;
	
		}
			
		return true;
	}
	private class OptionListAdapter extends BaseAdapter implements ListAdapter
	{
		/**
		 * Position i here is enumOption ordinal i.
		 */
		private int []	m_items = new int [] {	R.string.option_saveexit,R.string.option_saveresume,
													R.string.option_unsave	 ,R.string.option_restart,R.string.option_return};
		
		@Override
		public int getCount() {
			return m_items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position; 
		}

		/**
		 * Reuses convertView when given and styles only new TextViews; text and colour are set on
		 * every call. Any exception yields null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;

			try {
				Resources res = parent.getResources();
				
				if (convertView==null)
				{
					tv = new TextView(parent.getContext());
					tv.setHeight(res.getDimensionPixelSize(R.dimen.option_item_height));
					tv.setGravity(Gravity.CENTER);
					tv.setTypeface(Typeface.SERIF,Typeface.BOLD);
				    tv.setShadowLayer(1.57f, 1.0f, 1.0f, Color.WHITE);
				    tv.setBackgroundDrawable(res.getDrawable(android.R.drawable.picture_frame));
				}
				else
					tv = (TextView)convertView;
				
				tv.setTextColor(Color.BLACK);
				tv.setText(res.getString(m_items[position]));
				
				return tv;
				
			} catch (Exception e) {

			}
			
			return null;
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try {
			Log.d("DoSudoku","(onCreate)");
			
			// requestWindowFeature must come before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			setContentView(R.layout.dosudoku);
		
			Log.d("DoSudoku","(onCreate) control init");
			
			btn_fill = (ButtonFill)findViewById(R.id.id_btn_fill);
			btn_hint = (ButtonFill)findViewById(R.id.id_btn_hint);
			btn_hint.setFrameSize(8);
			btn_help = (Button)findViewById(R.id.id_btn_help);
			btn_delete = (Button)findViewById(R.id.id_btn_delete);
			btn_undo = (Button)findViewById(R.id.id_btn_undo);
			btn_redo = (Button)findViewById(R.id.id_btn_redo);
			tv_title = (TextView)findViewById(R.id.id_text_title);
		
			btn_number = new Button[9];
			btn_number[0] = (Button)findViewById(R.id.id_btn_sel1);
			btn_number[1] = (Button)findViewById(R.id.id_btn_sel2);
			btn_number[2] = (Button)findViewById(R.id.id_btn_sel3);

			btn_number[3] = (Button)findViewById(R.id.id_btn_sel4);
			btn_number[4] = (Button)findViewById(R.id.id_btn_sel5);
			btn_number[5] = (Button)findViewById(R.id.id_btn_sel6);
		
			btn_number[6] = (Button)findViewById(R.id.id_btn_sel7);
			btn_number[7] = (Button)findViewById(R.id.id_btn_sel8);
			btn_number[8] = (Button)findViewById(R.id.id_btn_sel9);
		
			Log.d("DoSudoku","(onCreate) set control event callback");
			btn_delete.setOnClickListener(deleteClickListener);
			btn_undo.setOnClickListener(undoClickListener);
			btn_redo.setOnClickListener(redoClickListener);
		
			// History is empty at start, so both stay disabled until AddHistory enables them.
			btn_undo.setEnabled(false);
			btn_redo.setEnabled(false);
		
			Log.d("DoSudoku","(onCreate) set control selframetype button event callback");
			btn_fill.setOnClickListener(frameControlClickListener);
			btn_hint.setOnClickListener(frameControlClickListener);
			btn_help.setOnClickListener(frameControlClickListener);
		
			// Fill is the starting mode in ControlInfo, so its button starts pressed.
			btn_fill.setBackgroundResource(R.drawable.btn_default_small_pressed);
			btn_hint.setBackgroundResource(android.R.drawable.btn_default_small);
			btn_help.setBackgroundResource(android.R.drawable.btn_default_small);
		
			Log.d("DoSudoku","(onCreate) set control selnumber button event callback");
			for (int i = 0 ; i < 9 ; i++)
			{
				btn_number[i].setOnClickListener(selnumberClickListener);
				btn_number[i].setBackgroundResource(0);
				btn_number[i].setBackgroundResource(android.R.drawable.btn_default_small);
			}
		
			grid_subject = (SubjectGridView)findViewById(R.id.id_subject_grid);
			grid_subject.setOnTouchListener(gridsubjectTouchListener);
			grid_subject.SetDoSubject(this);
		
			Log.d("DoSudoku","(onCreate) init do info");
			
			CurrentSubject	cur_subject = new CurrentSubject();
		
			// A saved game takes precedence over the level and id in the intent.
			if (cur_subject.LoadCurSubject())
			{
				m_level = cur_subject.GetLevel();
				m_id 	= cur_subject.GetID();
			
				// LoadBase finishes the activity when no puzzle exists. Returning here also skips
				// the timer, which is why onDestroy checks m_timer for null.
				if (!LoadBase()) return;
				
				m_dosudoku_info.m_hints = cur_subject.GetHints();
				m_dosudoku_info.m_fills = cur_subject.GetFills();
				m_dosudoku_info.m_times = cur_subject.GetCostTimes();
			
				ChangeSelectGridType(cur_subject.GetSelectType());
			
				ChangeSelectGrid(cur_subject.GetSelectRow(),cur_subject.GetSelectCol(),cur_subject.GetSelectHintRow(),cur_subject.GetSelectHintCol());
			
				// m_help_number is still 0 here, so a saved non-zero help digit is set and its
				// button pressed, while a saved 0 leaves everything unchanged.
				DoHelp(cur_subject.GetHelpValue());
			}
			else
			{
				// New game: level and id come from the launching intent extras, and the board
				// starts empty with zero time.
				Bundle bundle = getIntent().getExtras();			
			
				m_level = bundle.getInt("SELECT_LEVEL");
				m_id 	= bundle.getInt("SELECT_ID");
			
				if (!LoadBase()) return;
			
				m_dosudoku_info.	m_fills = new byte [9][9];
				m_dosudoku_info.	m_hints = new byte [9][9][2][2];
			
				m_dosudoku_info.	m_times = 0;
			}
			
			// Shows level, id and time before the first tick.
			RefreshTitle();
			
			m_timer = new Timer();
		
			// First tick after 1 ms, then one second per tick. Each tick adds one to m_times while
			// play is active. onDestroy cancels it.
			m_timer.scheduleAtFixedRate(new timerTask(), 1,1000);		//1秒

			Log.d("DoSudoku","(onCreate) finished.");
		
		} catch (Exception e) {
			Log.d("DoSudoku","(onCreate)" + e.getMessage());
		}

	}
	@Override
	protected void onResume() {
		// Entering and leaving the empty block waits for any thread holding the activity lock,
		// such as a pending fill revert. m_pause is not cleared here.
		synchronized (this) {
		}
		
		super.onResume();
	}
	@Override
	protected void onPause() {
		
		// Saves only an unfinished game whose clock has run. Setting m_pause inside the lock stops
		// later ticks, so m_times keeps the value written.
		try {
			synchronized (this) {
				if (!m_bfinished && NeedSave())
				{
					m_pause = true;
			
					SaveCurrent();
				}
			}
		} catch (Exception e) {

		}
		
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The timer is null when onCreate returned early.
		if (m_timer != null) m_timer.cancel();
		
		super.onDestroy();
	}
	public DoSudokuInfo GetDoInfo()
	{
		return m_dosudoku_info;
	}
	public ControlInfo GetControlInfo()
	{
		return m_control_info;
	}
	/**
	 * Consumes every key, including BACK, which opens the options dialog instead of leaving the
	 * activity.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		try {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				ChangeSelectGridWithDirection(enumDirection.LEFT);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				ChangeSelectGridWithDirection(enumDirection.RIGHT);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				ChangeSelectGridWithDirection(enumDirection.UP);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				ChangeSelectGridWithDirection(enumDirection.DOWN);
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				// Center enters the highlighted help digit into the current mode's target; in help
				// mode this toggles that digit off.
				if (m_control_info.m_help_number > 0)
					OnSelectedNumber(m_control_info.m_help_number);
			}
			else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_0)
				DoDelete();
			else if (keyCode>=KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9)
			{
				// KEYCODE_1 to KEYCODE_9 are consecutive, so KEYCODE_5 gives 5.
				byte value = (byte)(keyCode - KeyEvent.KEYCODE_1 + 1);
		
				OnSelectedNumber(value);
			}
			else if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				// Cycles fill, hint, help: 1 goes to 2, 2 goes to 0, and 0 goes to 1.
				ChangeSelectGridType((byte)((m_control_info.m_selgrid_type + 1) % 3));
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				ShowOption();
		} catch (Exception e) {
		}
		
		return true;
	}
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)
	{
		return true;
	}
	/**
	 * Routes a digit by mode: help toggles highlighting, fill writes to the selected cell, and
	 * hint writes to the selected pencil-mark slot.
	 */
	private void OnSelectedNumber(byte value)
	{
		try {
			if (m_control_info.m_selgrid_type == 0)
				DoHelp(value);
			else if (m_control_info.m_selgrid_type == 1)
			{
				byte row = m_control_info.m_selgrid_row;
				byte col = m_control_info.m_selgrid_col;
						
				DoFill(row,col,value,true);
			}
			else if (m_control_info.m_selgrid_type == 2)
			{
				byte row = m_control_info.m_selgrid_row;
				byte col = m_control_info.m_selgrid_col;
				byte hint_row = m_control_info.m_selhint_row;
				byte hint_col = m_control_info.m_selhint_col;
						
				DoHint(row,col,hint_row,hint_col,value);
			}
		} catch (Exception e) {
		}
	}
	private void ChangeSelectGridWithDirection(enumDirection dir)
	{
		// Help mode has no cursor of its own, so a move first returns to the last fill or hint
		// mode.
		if (m_control_info.m_selgrid_type == 0)
			ChangeSelectGridType(m_control_info.m_selgrid_type_old);
	
		byte row = m_control_info.m_selgrid_row ;
		byte col = m_control_info.m_selgrid_col ;
		byte hintrow = m_control_info.m_selhint_row;
		byte hintcol = m_control_info.m_selhint_col;

		if (m_control_info.m_selgrid_type == 1)
		{
			switch (dir)
			{
			case LEFT:
				
				// Wraps: col 0 moving left becomes 8.
				col = (byte) ((col > 0)? col-1 : 8);
				break;
				
			case RIGHT:
				
				col = (byte) ((col < 8)? col+1 : 0);
				break;
				
			case UP:
				
				row = (byte) ((row > 0)? row-1 : 8);
				break;
				
			case DOWN:
				
				row = (byte) ((row < 8)? row+1 : 0);
				break;
				
			default:
				break;
			}
		}
		else // hint selection moves through the 2x2 hint cells
		{
			switch(dir)
			{
			case LEFT:
				
				// Moves half a cell at a time. From hint column 0 of col 3, LEFT goes to hint
				// column 1 of col 2; from hint column 1 it stays in the cell at hint column 0.
				// Rows work the same way, and cells wrap at the edges.
				if (hintcol == 0)
				{
					col = (byte) ((col > 0)? col-1 : 8);
					hintcol = 1;
				}
				else
					hintcol = 0;
				break;
				
			case RIGHT:
				
				if (hintcol == 1)
				{
					col = (byte) ((col < 8)? col+1 : 0);
					hintcol = 0;
				}
				else
					hintcol = 1;
				break;
				
			case UP:
				
				if (hintrow == 0)
				{
					row = (byte) ((row > 0)? row-1 : 8);
					hintrow = 1;
				}
				else
					hintrow = 0;
				break;
				
			case DOWN:
				
				if (hintrow == 1)
				{
					row = (byte) ((row < 8)? row+1 : 0);
					hintrow = 0;
				}
				else
					hintrow = 1;
				break;
			default:
				break;
			}
		}
		
		ChangeSelectGrid(row,col,hintrow,hintcol);
	}
	/**
	 * Only stores the selection; nothing is redrawn here.
	 */
	private void ChangeSelectGrid(byte fill_row,byte fill_col,byte hint_row,byte hint_col)
	{
		m_control_info.m_selgrid_row = fill_row;
		m_control_info.m_selgrid_col = fill_col;
		m_control_info.m_selhint_row = hint_row;
		m_control_info.m_selhint_col = hint_col;
	}
	/**
	 * Any non-help mode is remembered in m_selgrid_type_old. Exactly one of the three mode buttons
	 * is drawn pressed.
	 */
	private void ChangeSelectGridType(byte new_type)
	{
		try {
			m_control_info.m_selgrid_type = new_type;
			if (new_type != 0)
				m_control_info.m_selgrid_type_old = new_type;
		
			if (new_type == 0)
			{
				btn_help.setBackgroundResource(R.drawable.btn_default_small_pressed);
				btn_fill.setBackgroundResource(android.R.drawable.btn_default_small);
				btn_hint.setBackgroundResource(android.R.drawable.btn_default_small);
			}
			else if (new_type == 1)
			{
				btn_fill.setBackgroundResource(R.drawable.btn_default_small_pressed);
				btn_help.setBackgroundResource(android.R.drawable.btn_default_small);
				btn_hint.setBackgroundResource(android.R.drawable.btn_default_small);
			}
			else if (new_type == 2)
			{
				btn_hint.setBackgroundResource(R.drawable.btn_default_small_pressed);
				btn_help.setBackgroundResource(android.R.drawable.btn_default_small);
				btn_fill.setBackgroundResource(android.R.drawable.btn_default_small);
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Pressing the current help digit again clears it, and another digit replaces it: with 3
	 * highlighted, pressing 3 gives 0 and pressing 5 gives 5. Only a real change swaps the pressed
	 * number buttons and starts the clock. RedrawHelp gets the previous digit in every case.
	 */
	private void DoHelp(byte number)
	{
		try {
			byte old_value = m_control_info.m_help_number;
		
			if (number == m_control_info.m_help_number)
				m_control_info.m_help_number = 0;
			else
				m_control_info.m_help_number = number;
		
			byte new_value = m_control_info.m_help_number;
		
			if (old_value != new_value)
			{
				if (old_value > 0)
				{
					btn_number[old_value-1].setBackgroundResource(android.R.drawable.btn_default_small);
				}
			
				if (new_value > 0)
				{
					btn_number[new_value-1].setBackgroundResource(R.drawable.btn_default_small_pressed);
				}
			
				m_pause = false;
			}
		
			grid_subject.RedrawHelp(old_value);
		} catch (Exception e) {
		}
	}
	/**
	 * Writes a digit into a non-given cell and validates it. A clash leaves the digit visible and
	 * starts a FillErrorThread to put the old value back a second later, skipping both history and
	 * the finish check. Undo, redo and reverts pass bhistory false so they are not recorded again.
	 */
	private void DoFill(byte row,byte col,byte new_value,boolean bhistory)
	{
	
		// Values 0 to 9 are accepted, and 0 clears the cell. An out-of-range row or col, or a
		// cell holding a given, is ignored.
		if ((new_value < 0 || new_value > 9) || (row<0 || row >= 9)||(col < 0 || col >= 9)
				|| m_dosudoku_info.m_base[row][col] > 0)
			return;
	
		try {
			boolean bvalid = true;
			byte old_value;
		
			synchronized (this) {
			
				m_pause = false;
			
				old_value = m_dosudoku_info.m_fills[row][col];
			
				// Same value: nothing to redraw, record or check.
				if (old_value == new_value)
				{
					return;
				}
				
				m_dosudoku_info.m_fills[row][col] = new_value;
			
				if (new_value > 0)
					if (!IsValid(m_dosudoku_info.m_base,m_dosudoku_info.m_fills,row, col))
					{
						bvalid = false;
						
						m_fillerror_thread = new FillErrorThread();
						m_fillerror_thread.row = row;
						m_fillerror_thread.col = col;
						m_fillerror_thread.value = old_value;
						
						new Thread(m_fillerror_thread).start();
					}
			
				grid_subject.RedrawGrid(row,col);
			
				if (m_control_info.m_help_number > 0)
					grid_subject.RedrawHelp(old_value);
				
				if (bhistory && bvalid)
					AddHistory(row,col,old_value,new_value);
			
			}
			// The finish check runs after the lock is released; CheckSubjectFinished takes the
			// lock again itself.
			if (new_value > 0 && bvalid)
				CheckSubjectFinished();
		} catch (Exception e) {
		}
		
	}
	/**
	 * Sets one of a cell's four pencil marks, where 0 clears it. Hints are never recorded in
	 * history and are written without the activity lock.
	 */
	private void DoHint(int row,int col,int hint_row,int hint_col,byte number)
	{
		Log.d("DoSudoku","(DoHint)begin");
		
		if ((number <0 || number > 9) || 
			(row<0 || row >= 9)||(hint_row <0 || hint_row >= 2) ||
			(col <0 || col >= 9)||(hint_col <0 || hint_col >= 2))
			return;
		
		try {
			m_pause = false;
		
			m_dosudoku_info.m_hints[row][col][hint_row][hint_col] = number;
		
			grid_subject.RedrawGrid(row,col);
		} catch (Exception e) {

		}
		
		Log.d("DoSudoku","(DoHint)end");
	}
	/**
	 * Clears the target of the current mode; help mode has no target, so nothing happens.
	 */
	private void DoDelete()
	{
		try {
			if (m_control_info.m_selgrid_type != 0)
			{
				byte row = m_control_info.m_selgrid_row;
				byte col = m_control_info.m_selgrid_col;
				
				if (m_control_info.m_selgrid_type == 1)
					DoFill(row,col,(byte)0,true);
				else if (m_control_info.m_selgrid_type == 2)
				{
					int hint_row = m_control_info.m_selhint_row;
					int hint_col = m_control_info.m_selhint_col;
							
					DoHint(row,col,hint_row,hint_col,(byte)0);
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Called only after a valid recorded fill; the undo and redo buttons are then refreshed from
	 * the new history state.
	 */
	private void AddHistory(byte row,byte col,byte old_value,byte new_value)
	{
		if (row < 0 || row >= 9)
			return;
		
		try {
			m_history.AddFillHistory(row, col, old_value, new_value);
		
			btn_undo.setEnabled(m_history.CanUndo());
			btn_redo.setEnabled(m_history.CanRedo());
		} catch (Exception e) {

		}
	}
	/**
	 * Reapplies the next undone change's new value, with bhistory false so the redo adds no
	 * history entry. Afterwards the mode switches to fill and the cursor moves to the changed
	 * cell.
	 */
	private void DoRedo()
	{
		try {
			DoHistory.HistoryItem item;
		
			synchronized (this) {
			
				if (m_bfinished)
					return;
			
				item = m_history.Redo();
			
				if (item == null) return;
			
				m_pause = false;
			
				DoFill(item.row,item.col,item.new_value,false);
			
			}
		
			btn_undo.setEnabled(m_history.CanUndo());
			btn_redo.setEnabled(m_history.CanRedo());
		
			ChangeSelectGridType((byte)1);
		
			ChangeSelectGrid(item.row,item.col,(byte)0,(byte)0);
		} catch (Exception e) {
		}
	}
	/**
	 * Mirror of DoRedo, restoring the old value instead.
	 */
	private void DoUndo()
	{
		try {
			DoHistory.HistoryItem item;
		
			synchronized (this) {
			
				if (m_bfinished)
					return;
			
				item = m_history.Undo();
			
				if (item == null) return;
			
				m_pause = false;
			
				DoFill(item.row,item.col,item.old_value,false);
			
			}
		
			btn_undo.setEnabled(m_history.CanUndo());
			btn_redo.setEnabled(m_history.CanRedo());
		
			ChangeSelectGridType((byte)1);
		
			ChangeSelectGrid(item.row,item.col,(byte)0,(byte)0);
		} catch (Exception e) {
		}
	}
	/**
	 * Stops the clock while the dialog is open and restarts it after a choice. A dialog dismissed
	 * without a choice leaves m_pause true until the next move.
	 */
	private void ShowOption()
	{
		try {
			if (m_bfinished)
				return;
		
			m_pause = true;
		
			Resources res = getResources();
		
			AlertDialog.Builder build = new AlertDialog.Builder(this);
		
			build.setTitle(res.getString(R.string.option_title));
			build.setAdapter(new OptionListAdapter(),new DialogInterface.OnClickListener()
			{
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					for (enumOption e : enumOption.values())
					{
						// The clicked position maps to enumOption by ordinal.
						if (e.ordinal() == which)
						{
							DoOption(e);
							break;
						}
					}
				
					dialog.cancel();
				
					m_pause = false;
				}
			
			});
		
			AlertDialog dlg = build.create();
		
			dlg.show();
		} catch (Exception e) {

		}
	}
	private void DoOption(enumOption option)
	{
		try {
			switch (option)
			{
				// Restart keeps m_base and the help digit but drops fills, hints, time and
				// history, so the undo and redo buttons go disabled.
				case OPTION_RESTART_GAME:
					synchronized (this) {
		
						m_dosudoku_info.m_fills = new byte [9][9];
						m_dosudoku_info.m_hints = new byte [9][9][2][2];
						m_dosudoku_info.m_times = 0;
						m_history = new DoHistory();

					}
					btn_undo.setEnabled(m_history.CanUndo());
					btn_redo.setEnabled(m_history.CanRedo());
				
					grid_subject.RedrawAllGrid();
					grid_subject.RedrawHelp(m_control_info.m_help_number);
					break;
				case OPTION_SAVE_EXIT:
					if (!NeedSave()) 
						SaveCurrent();
					synchronized (this) {
						m_pause = true;
					}
					setResult(RESULT_CANCELED);		
					finish();
					break;
				// Writes the game now and keeps playing.
				case OPTION_SAVE_RESUME:
					if (NeedSave()) 
						SaveCurrent();
					break;
				// Zeroing m_times makes NeedSave false, so the onPause that follows finish() does
				// not save this game.
				case OPTION_UNSAVE_EXIT:
					synchronized (this) {
						m_dosudoku_info.m_fills = new byte [9][9];
						m_dosudoku_info.m_hints = new byte [9][9][2][2];
						m_dosudoku_info.m_times = 0;
						m_pause = true;
					}
					setResult(RESULT_CANCELED);
					finish();
					break;
				case OPTION_RETURN_GAME:
					break;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Ends the game once every cell has a given or a fill; it checks only that no cell is empty
	 * and does not rerun IsValid. m_bfinished then stops the clock and blocks undo, redo, the
	 * options dialog and the save in onPause.
	 */
	private void CheckSubjectFinished()
	{
		try {
			Resources res = getResources();
		
			synchronized (this) {
				for (int row = 0;row < 9;row++)
					for (int col = 0 ; col < 9 ; col++)
					{
						if (m_dosudoku_info.m_fills[row][col] == 0 && m_dosudoku_info.m_base[row][col] == 0)
							return;
					}
			
				m_bfinished = true;
			}
		
			// Seconds split into clock parts: 3725 gives 1 hour, 2 minutes and 5 seconds.
			int hours	 = m_dosudoku_info.m_times / 3600;
			int minutes  = (m_dosudoku_info.m_times % 3600) / 60;
			int seconds  =  m_dosudoku_info.m_times % 60;

			String text = String.format(res.getString(R.string.doinfo_finish),m_level,m_id,hours,minutes,seconds);
		
			new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.app_name))
			.setMessage(text)
			.setPositiveButton(res.getString(R.string.btntext_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// On OK the subject is marked finished for its level, and the saved game is
					// cleared so onCreate will not resume it. The caller then gets RESULT_OK with
					// the level.
					LevelSubjectInfo level_subjectinfo = new LevelSubjectInfo(getApplicationContext(),m_level);
					
					level_subjectinfo.FinishSubject(m_id);
					
					CurrentSubject cur_subject = new CurrentSubject();
					cur_subject.ClearCurSubject();
					
					Intent data = new Intent();
					data.putExtra("Level",m_level);
					setResult(RESULT_OK,data);
					
					finish();
				}
			}).show();
		
		} catch (Exception e) {
		}
	}
	/**
	 * Runs on the UI thread, from onCreate and from m_Handler on each tick.
	 */
	private void RefreshTitle()
	{
		try {
			Resources res = getResources();
			
			int hours	 = m_dosudoku_info.m_times / 3600;
			int minutes  = (m_dosudoku_info.m_times % 3600) / 60;
			int seconds  =  m_dosudoku_info.m_times % 60;
			
			String text = String.format(res.getString(R.string.dosudoku_title),m_level,m_id,hours,minutes,seconds);
			
			tv_title.setText(text);
		} catch (Exception e) {
		}
	}
	/**
	 * True once the clock has run at least one second; a game with no time on it is not saved.
	 */
	private boolean NeedSave()
	{
		return m_dosudoku_info.m_times>0;
	}
	/**
	 * Returns false and finishes the activity, with RESULT_OK and the level, when the subject has
	 * no base grid. Callers must stop at once because later code reads m_base.
	 */
	private boolean LoadBase()
	{
		Log.d("DoSudoku","(LoadBase) load base");
		
		boolean bret = true;
		
		Subject subject = new Subject(this, m_level,m_id);
	
		m_dosudoku_info.	m_base  	= subject.GetSubject();
		
		if (m_dosudoku_info.m_base == null)  
		{
			Intent data = new Intent();
			data.putExtra("Level",m_level);
			setResult(RESULT_OK,data);
			
			finish();
			
			bret = false;
		}
		
		return bret;
	}
	/**
	 * Stores exactly what onCreate's restore path reads back: level, id, time, mode, selection,
	 * help digit, fills and hints. The base is reloaded from Subject, and history is not stored.
	 */
	private void SaveCurrent()
	{
		CurrentSubject cur_subject = new CurrentSubject();

		cur_subject.SetCurSubject(m_level, m_id, m_dosudoku_info.m_times, m_control_info.m_selgrid_type,
							 m_control_info.m_selgrid_row	, m_control_info.m_selgrid_col,
							 m_control_info.m_selhint_row	, m_control_info.m_selhint_col,
							 m_control_info.m_help_number, 
							 m_dosudoku_info.m_fills		, m_dosudoku_info.m_hints);		
	}
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			DoDelete();
		}
	};
	private View.OnClickListener undoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DoUndo();
		}
	};
	private View.OnClickListener redoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DoRedo();
		}
	};
	/**
	 * Maps the three mode buttons to mode codes 1, 2 and 0.
	 */
	private View.OnClickListener frameControlClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == btn_fill)
				ChangeSelectGridType((byte)1);
			else if (v == btn_hint)
				ChangeSelectGridType((byte)2);
			else if (v == btn_help)
				ChangeSelectGridType((byte)0);
		}
	};
	private View.OnClickListener selnumberClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Finds the pressed button by identity; button i enters digit i+1.
			int index = -1;
			for (int i = 0 ; i < 9 ; i++)
				if (v == btn_number[i])
				{
					index = i;
					break;
				} 
			if (index != -1)
				OnSelectedNumber((byte) (index + 1));
		}
	};
	/**
	 * Created with the activity on the main thread, so timer messages are handled there; the
	 * message content is ignored.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			RefreshTitle();
		}
	};
	/**
	 * Selects the cell under a finger-down; in hint mode the touched quadrant picks the hint slot.
	 */
	private View.OnTouchListener gridsubjectTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try {
				Log.d("DoSudoku","(gridsubject.onTouch)action:" + event.getAction()
						+ " x:" + event.getX() + " y:" + event.getY());
				
				// Only ACTION_DOWN is handled; other events return false.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					return false;
				int hint_row,hint_col;
			
				int x = (int) event.getX();
				int y = (int) event.getY();
		
				for (byte row = 0 ; row < 9 ; row++)
					for (byte col = 0 ; col < 9 ; col++)
					{
					
						// Each cell's rectangle comes from the grid view, and the first one
						// containing the point wins.
						Rect r = SubjectGridView.getGridBound(row,col);
				
						if (r.contains(x,y))
						{
							if (m_control_info.m_selgrid_type == 0)
								ChangeSelectGridType(m_control_info.m_selgrid_type_old);
						
							if (m_control_info.m_selgrid_type == 2)
							{
								// Splits the cell at its midpoint: with left 100 and width 40 the
								// midpoint is 120, so x 125 gives hint column 1.
								hint_col = x < (r.left + r.width()/2) ? 0 : 1;
								hint_row = y < (r.top + r.height()/2) ? 0 : 1;
								
								ChangeSelectGrid(row,col,(byte)hint_row,(byte)hint_col);
							}
							else
							{
								// Fill mode selects the cell with hint slot 0,0.
								ChangeSelectGrid(row,col,(byte)0,(byte)0);
							}
						
							return true;
						}
					} 
			} catch (Exception e) {
			}
				
			// A touch outside every cell is still consumed.
			return true;
		}
	};
}
