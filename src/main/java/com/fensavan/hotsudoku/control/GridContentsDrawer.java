/*
 * Renders the sudoku board (cell backgrounds, frames, digits and 2x2 hint digits) into a private
 * off-screen bitmap that DrawToFrontCanvas copies onto a view's canvas at the origin.
 * setSubjectInfo must supply the puzzle and control state first; until then DrawAllGrid and
 * DrawGrid do nothing. DrawAllGrid redraws all 81 cells, drawing every digit of one kind in a
 * single batched call, while DrawGrid repaints a single cell and picks its colour from that cell's
 * content. Cell and hint rectangles and font sizes all come from SubjectGridView's static helpers,
 * so the bitmap size given to the constructor should match that layout. Each private drawing step
 * catches and ignores any exception, so a failure leaves that part undrawn.
 */
package com.fensavan.hotsudoku.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.fensavan.hotsudoku.DoSudoku;
import com.fensavan.hotsudoku.R;

import java.util.ArrayList;

public class GridContentsDrawer {
	private Canvas m_canvas;
	private Bitmap m_bitmap;
	private Context m_context;
	
	private DoSudoku.DoSudokuInfo m_do_info = null;
	private DoSudoku.ControlInfo m_control_info = null;

	public GridContentsDrawer(Context context, int width, int height) {
		m_context = context;
		
		//create bitmap to draw on
		m_canvas = new Canvas();
		// ARGB_8888 gives each pixel an alpha channel, so cells the board does not cover stay
		// transparent when the bitmap is copied.
		m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_canvas.setBitmap(m_bitmap);
	}
	
	public void setSubjectInfo(DoSudoku.DoSudokuInfo do_info, DoSudoku.ControlInfo control_info) {
		m_do_info = do_info;
		m_control_info = control_info;
	}
	
	public void DrawToFrontCanvas(Canvas canvas) {
		//use paint to draw bitmap on front canvas
		Paint paint = new Paint();
		canvas.drawBitmap(m_bitmap, 0, 0, paint); 		
	}
	
	public void DrawAllGrid() {		
		// Also reads m_control_info below, so both objects passed to setSubjectInfo are needed,
		// not just this one.
		if(m_do_info != null){
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					DrawGridBackground(m_canvas, i, j);
					DrawGridFrame(m_canvas, i, j);
				}
			}
			// This batch pass paints base digits in one colour and filled digits in another, with
			// no help or error highlighting.
			DrawAllGridText(m_canvas);
			// Digits in the help or error colour are redrawn one cell at a time, as DrawGrid
			// colours them.
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					// A base digit takes precedence over a filled one, the same order DrawGridText
					// uses to choose what to show.
					byte digit = m_do_info.m_base[i][j] > 0 ? m_do_info.m_base[i][j] : m_do_info.m_fills[i][j];
					if(digit > 0 && (digit == m_control_info.m_help_number
							|| !DoSudoku.IsValid(m_do_info.m_base, m_do_info.m_fills, i, j)))
						DrawGrid(i, j);
				}
			}
		}
	}
	
	public void DrawGrid(int row, int col) {		
		if(m_do_info != null) {
			DrawGridBackground(m_canvas, row, col);
			DrawGridFrame(m_canvas, row, col);			
			DrawGridText(m_canvas, row, col);
		}
	}
	
	/**
	 * For each of the three digit kinds (base, fill, hint) it builds one string plus a matching
	 * flat x,y array and draws them with a single drawPosText call. drawPosText places one
	 * character at each x,y pair, so every digit appended must add exactly one pair. An exception
	 * anywhere stops every kind still left to draw.
	 */
	private void DrawAllGridText(Canvas canvas) {
		try{
			Resources res = m_context.getResources();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
					
			String 			text = "";
			int 			font_size;
			ArrayList<Float> array;
			float[] 	pos = null;
			int 				count;
			
			byte[][] base = m_do_info.m_base;
			byte[][] fills = m_do_info.m_fills;
			byte[][][][] hints = m_do_info.m_hints;
										
			//draw base
			font_size = SubjectGridView.getFillFontSize();
			text = "";
			array = new ArrayList<Float>();
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					if(base[i][j] > 0){
						//collect char and position
						Rect rc = SubjectGridView.getGridBound(i, j);
						float x = rc.left + rc.width()/2.0f;
						// Places the baseline so text of font_size height sits vertically centred,
						// then raises it 2 pixels: for a 40-pixel cell and a 24-pixel font it is
						// rc.bottom - 8 - 2.
						float y = rc.bottom - (rc.height()-font_size)/2.0f -2;
						text = text.concat(String.format("%d", base[i][j]));
						array.add(x);
						array.add(y);
					}
				}
			}
			
			count = array.size();
			pos = new float[count];
			for(int i=0; i<count; i++)
				pos[i] = array.get(i);			
			paint.setTextSize(font_size);
			paint.setColor(res.getColor(R.color.number_base));
			paint.setShadowLayer(1.57f, 1.0f, 1.0f, res.getColor(R.color.number_shadow));
			// The tag matches the view class rather than this one, so these lines show up under
			// the SubjectGridView tag in the log.
			Log.d("SubjectGridView", "(DrawAllGridText)drawPosText:"+text+" count:"+pos.length);
			canvas.drawPosText(text, pos, paint);
			
			//draw fill like base
			text = "";
			pos = null;
			array = new ArrayList<Float>();
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					if(fills[i][j] > 0){
						//set text char
						Rect rc = SubjectGridView.getGridBound(i, j);
						float x = rc.left + rc.width()/2.0f;
						float y = rc.bottom - (rc.height()-font_size)/2.0f -2;
						text = text.concat(String.format("%d", fills[i][j]));
						array.add(x);
						array.add(y);
					}
				}				
			}
			
			count = array.size();
			pos = new float[count];
			// drawPosText takes a primitive float array, so the boxed list is copied over element
			// by element.
			for(int i=0; i<count; i++)
				pos[i] = array.get(i);
			paint.setTextSize(font_size);
			// Same font size as the base digits; only the colour tells filled digits apart from
			// given ones.
			paint.setColor(res.getColor(R.color.number_fill));
			paint.setShadowLayer(1.57f, 1.0f, 1.0f, res.getColor(R.color.number_shadow));
			Log.d("SubjectGridView", "(DrawAllGridText)drawPosText:"+text+" count:"+pos.length);
			canvas.drawPosText(text, pos, paint);
			
			//draw hint like base
			text = "";
			pos = null;
			// Hints use their own smaller quadrant rectangles, and each cell has a 2x2 grid of
			// hint slots.
			font_size = SubjectGridView.getHintFontSize();
			array = new ArrayList<Float>();
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					for(int k=0; k<2; k++)
						for(int l=0; l<2; l++){
							if(hints[i][j][k][l] > 0){
								Rect rc = SubjectGridView.getHintGridBound(i, j, k, l);
								float x = rc.left + (rc.right-rc.left)/2.0f;
								// Unlike the float division used for cells, this halving is
								// integer division, so an odd remainder is rounded down: with a
								// 15-pixel slot and a 10-pixel font it subtracts 2, not 2.5.
								float y = rc.bottom - (rc.bottom-rc.top-font_size)/2 -2;
								text = text.concat(String.format("%d", hints[i][j][k][l]));
								array.add(x);
								array.add(y);
							}
						}
				}				
			}
			
			count = array.size();
			pos = new float[count];
			for(int i=0; i<count; i++)
				pos[i] = array.get(i);
			paint.setTextSize(font_size);
			paint.setColor(res.getColor(R.color.number_hint));
			paint.setShadowLayer(1.57f, 1.0f, 1.0f, res.getColor(R.color.number_shadow));
			Log.d("SubjectGridView", "(DrawAllGridText)drawPosText:"+text+" count:"+pos.length);
			canvas.drawPosText(text, pos, paint);			
		}catch(Exception e) {			
		}
	}
	
	/**
	 * Repaints one cell's text with per-digit colouring: a base digit is drawn in the help colour
	 * when it equals the current help number, and a filled digit is drawn in the error colour when
	 * DoSudoku.IsValid rejects it, otherwise in the help colour if it matches. The main digit and
	 * the hint digits share one Paint, and only its size and colour change between them.
	 */
	private void DrawGridText(Canvas canvas, int row, int col) {
		try{
			Resources res = m_context.getResources();
			Paint paint = new Paint();
			Rect rc = SubjectGridView.getGridBound(row, col);
					
			byte base = m_do_info.m_base[row][col];
			byte fill = m_do_info.m_fills[row][col];
			byte[][] hints = m_do_info.m_hints[row][col];

			String text = "";
			String[][] hint_text = new String[][] { new String[]{"", ""},
									        new String[]{"", ""} };

			int text_color=0;
			int shadow_color=0;
			int hint_text_color=0;
			
			if(base > 0){
				//color
				if(base == m_control_info.m_help_number)
					text_color = res.getColor(R.color.number_base_help);
				else
					text_color = res.getColor(R.color.number_base);
				//stuff
				text = String.format("%d", base);
			}else if(fill > 0){
				//color
				if(!DoSudoku.IsValid(m_do_info.m_base, m_do_info.m_fills, row, col))
					text_color = res.getColor(R.color.number_error);
				else if(fill == m_control_info.m_help_number)
					text_color = res.getColor(R.color.number_fill_help);
				else
					text_color = res.getColor(R.color.number_fill);
				//stuff
				text = String.format("%d", fill);
			}
			
			//shadow color
			shadow_color = res.getColor(R.color.number_shadow);
			//color
			hint_text_color = res.getColor(R.color.number_hint);
			
			for(int i=0; i<2; i++)
				for(int j=0; j<2; j++){
					// Hints are hidden only by a base digit; a cell with a filled digit still
					// draws its hints.
					if(base==0 && hints[i][j]>0){
						hint_text[i][j] = String.format("%d", hints[i][j]);
					}
				}
			
			paint.setAntiAlias(true);
			//shadow
			paint.setShadowLayer(1.57f, 1.0f, 1.0f, shadow_color);		
			//char
			paint.setTextAlign(Paint.Align.CENTER);
			if(text.length() > 0){
				int font_size = SubjectGridView.getFillFontSize();
				paint.setTextSize(font_size);
				paint.setColor(text_color);
				float x = rc.left + rc.width()/2.0f;
				float y = rc.bottom - (rc.height()-font_size)/2.0f -2;
				canvas.drawText(text, x, y, paint);
			}
			//hint
			int font_size = SubjectGridView.getHintFontSize();
			for(int i=0; i<2; i++)
				for(int j=0; j<2; j++){
					if(hint_text[i][j].length()>0){
						Rect hint_rc = SubjectGridView.getHintGridBound(row, col, i ,j);
						paint.setTextSize(font_size);
						paint.setColor(hint_text_color);
						float x = hint_rc.left + (hint_rc.right-hint_rc.left)/2.0f;
						float y = hint_rc.bottom - (hint_rc.bottom-hint_rc.top-font_size)/2 -2;
						canvas.drawText(hint_text[i][j], x, y, paint);
					}
				}	
		}catch(Exception e) {			
		}
	}
	
	/**
	 * Colours a cell by which 3x3 box it falls in: boxes whose row and column box indices differ
	 * by exactly one (the four edge-middle boxes) get the alternate colours, which gives the board
	 * a checkerboard look. For example, row 4, col 1 lies in box (1,0), a difference of 1, so it
	 * uses the alternate shade. Within either scheme, given cells use a different background from
	 * cells the player fills.
	 */
	private void DrawGridBackground(Canvas canvas, int row, int col) {
		try{
			Resources res = m_context.getResources();
			Paint paint = new Paint();
			
			int chunk_row = row/3;
			int chunk_col = col/3;
			
			int back_color;
			
			byte base = m_do_info.m_base[row][col];
			if((chunk_row-chunk_col) == 1 || (chunk_row-chunk_col) == -1) {
				//backgroud color
				if(base > 0)
					back_color = res.getColor(R.color.back_base_snd);
				else
					back_color = res.getColor(R.color.back_fill_snd);				
			} else {
				//backgroud color
				if(base > 0)
					back_color = res.getColor(R.color.back_base);
				else
					back_color = res.getColor(R.color.back_fill);				
			}			
			Rect rc = SubjectGridView.getGridBound(row, col);
			paint.setColor(back_color);
			canvas.drawRect(rc, paint);
		}catch(Exception e) {			
		}
	}
	
	private void DrawGridFrame(Canvas canvas, int row, int col) {
		try{
			Resources res = m_context.getResources();
			Paint paint = new Paint();
			Rect rc = SubjectGridView.getGridBound(row, col);
			
			paint.setColor(res.getColor(R.color.grid_bold_line));
			// Stroke width is left at its default, so each cell gets a thin outline that adjacent
			// cells overlap.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rc, paint);
		}catch(Exception e){			
		}
	}
}
