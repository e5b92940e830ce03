/*
 * Draws a help overlay for one chosen digit into its own transparent bitmap, which
 * DrawToFrontCanvas copies onto the view at the origin. For each empty cell, DrawHelp draws a
 * horizontal line when the digit already appears in that cell's row and a vertical line when it
 * appears in the column. When the digit is in neither, it draws a circle if the 3x3 box holds it.
 * setDoInfo must be called before anything is drawn, and every call to DrawHelp erases the
 * previous overlay first.
 */
package com.fensavan.hotsudoku.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.fensavan.hotsudoku.DoSudoku;
import com.fensavan.hotsudoku.R;

public class GridHelpDrawer {
	private Canvas m_canvas;
	private Bitmap m_bitmap;
	private Context m_context;
	
	private DoSudoku.DoSudokuInfo m_do_info = null;

	public GridHelpDrawer(Context context, int width, int height) {
		m_context = context;
		
		//create bitmap to draw on
		m_canvas = new Canvas();
		m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_canvas.setBitmap(m_bitmap);
	}
	
	public void setDoInfo(DoSudoku.DoSudokuInfo do_info) {
		m_do_info = do_info;
	}
	
	public void DrawToFrontCanvas(Canvas canvas) {
		//use paint to draw bitmap on front canvas
		Paint paint = new Paint();
		canvas.drawBitmap(m_bitmap, 0, 0, paint); 		
	}

	public void DrawHelp(byte help_number) {	
		try {		
			//clear last draw
			m_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			
			if(m_do_info == null)
				return;
			
			if(help_number == 0)
				return;
			
			Resources res = m_context.getResources();
			//help draw paint
			Paint paint = new Paint();			
			paint.setColor(res.getColor(R.color.help_line));
			paint.setStrokeWidth(2.0f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			
			for(int i=0; i<9; i++) {
				// Worked out once per row, since it does not depend on the column.
				boolean b_row_found = rowHasValue(i, help_number);
				
				for(int j=0; j<9; j++){
					// Only empty cells get markings; any cell holding a base or filled digit is
					// skipped.
					if(m_do_info.m_base[i][j] > 0 || m_do_info.m_fills[i][j] > 0)
						continue;
					
					//skip if neither row, col nor chunk has the value
					boolean b_col_found = colHasValue(j, help_number);
					boolean b_chunk_found = false;
					// The box check runs only when neither the row nor the column contains the
					// digit, so a cell gets lines or a circle, never both.
					if(!b_row_found && !b_col_found) {
						b_chunk_found = chunkHasValue(i, j, help_number);
						if(!b_chunk_found)
							continue;
					}	
					
					//draw help line and circle
					Rect rc = SubjectGridView.getGridBound(i, j);
					// Integer halving of the cell width, also used as the cell's centre offset: a
					// 41-pixel cell gives 20.
					float radius = rc.width()/2;
					//draw row line
					if(b_row_found)
						m_canvas.drawLine(rc.left, rc.top+radius, rc.right, rc.top+radius, paint);
					//draw col line
					if(b_col_found)
						m_canvas.drawLine(rc.left+radius, rc.top, rc.left+radius, rc.bottom, paint);
					//draw circle
					if(b_chunk_found) {
						if(m_do_info.m_base[i][j] == 0)
							m_canvas.drawCircle(rc.left+radius, rc.top+radius, radius-4.0f, paint);
					}
				}
			}
		}catch(Exception e) {
		}
		
	}
	
	/**
	 * Checks both the given digits and the player's fills, so a placed digit blocks its row just
	 * like a given one. An exception such as an out-of-range row is swallowed and reported as
	 * false.
	 */
	private boolean rowHasValue(int row, byte value) {
		try{
			for(int i=0; i<9; i++)
				if(m_do_info.m_base[row][i] == value
						|| m_do_info.m_fills[row][i] == value) {
					return true;
				}
		}catch(Exception e) {			
		}
		return false;
	}
	
	private boolean colHasValue(int col, byte value) {
		try{
			for(int i=0; i<9; i++)
				if(m_do_info.m_base[i][col] == value
						|| m_do_info.m_fills[i][col] == value) {
					return true;
				}
		}catch(Exception e) {			
		}
		return false;
	}
	
	private boolean chunkHasValue(int row, int col, byte value) {
		try{
			// Rounds down to the first row and column of the 3x3 box: row 7 gives 6, col 4 gives
			// 3.
			int chunk_begin_row = row-(row%3);
			int chunk_begin_col = col-(col%3);
			for(int i=chunk_begin_row; i<chunk_begin_row+3; i++)
			{
				for(int j=chunk_begin_col; j<chunk_begin_col+3; j++)
				{
					if(m_do_info.m_base[i][j] == value
							|| m_do_info.m_fills[i][j] == value) {
						return true;
					}
				}
			}
		}catch(Exception e) {			
		}
		return false;
	}	
}
