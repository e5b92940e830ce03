/*
 * Keeps a square transparent bitmap holding a selection frame: DrawSelectFrame repaints the frame,
 * and DrawToFrontCanvas scales it into any destination rectangle. The size passed to both methods
 * should equal the size given to the constructor, so the whole bitmap is used.
 */
package com.fensavan.hotsudoku.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class GridSelectDrawer {
	private Canvas m_canvas;
	private Bitmap m_bitmap;
	
	public GridSelectDrawer(int size) {
		m_canvas = new Canvas();
		m_bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		m_canvas.setBitmap(m_bitmap);
	}

	public void DrawToFrontCanvas(Canvas canvas, int size, Rect dst) {
		//draw bitmap
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.right = size;
		src.bottom = size;		
		//use paint to draw bitmap on front canvas
		Paint paint = new Paint();
		// Scales the size-by-size source onto dst, so one prepared frame can be stretched over a
		// cell of any size.
		canvas.drawBitmap(m_bitmap, src, dst, paint);
	}
    
	public void DrawSelectFrame(int color, int size, int width) {
		//clear back
		m_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		//drawing select frame in backend canvas
		Paint paint = new Paint();
		// A stroke is centred on the rectangle's edge, so insetting by width keeps it inside the
		// bitmap: with size 60 and width 4 the edges at 4 and 56 paint from 2 to 6 and from 54 to
		// 58.
		Rect rect = new Rect();
		rect.left = width;
		rect.top = width;
		rect.right = size-width;
		rect.bottom = size-width;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		m_canvas.drawRect(rect, paint);	
	}
	
}
