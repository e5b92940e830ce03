/*
 * Draws the button's own content first and then a square outline of m_frame_size pixels centred on
 * the view, nudged two pixels upward; setFrameSize changes that side length for the draws that
 * follow.
 */
package com.fensavan.hotsudoku.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ButtonFill extends SoundButton {
	
	/**
	 * Created lazily on the first onDraw and then reused as a 2-pixel stroke; only its colour is
	 * set again on each draw.
	 */
	Paint m_paint;
	int m_frame_size = 16;
	public ButtonFill(Context context) {
		super(context);
	}
	
    public ButtonFill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonFill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if(m_paint == null){
    		m_paint = new Paint();
    		m_paint.setStrokeWidth(2.0f);
    		m_paint.setStyle(Paint.Style.STROKE);
    	}
    	
    	Rect r = new Rect();
    	int w = getWidth();
    	int h = getHeight();
    	
    	// Centres the square by halving the spare space, using integer division: for w=48, h=40
    	// and size 16 this gives left 16, right 32, top 12, bottom 28.
    	r.left = (w-m_frame_size)/2;
    	r.right = r.left + m_frame_size;
    	r.top =	(h-m_frame_size)/2;
    	r.bottom = r.top + m_frame_size;
    	
    	// Shifts the square up two pixels, so the example above ends up spanning top 10 to bottom
    	// 26.
    	r.offset(0, -2);
    	m_paint.setColor(getResources().getColor(android.R.color.background_dark));
    	canvas.drawRect(r, m_paint);
    }
    
    public void setFrameSize(int size) {
    	// Takes effect on the next onDraw, since nothing here asks for a redraw.
    	m_frame_size = size;
    }
}
