package com.fensavan.hotsudoku.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.fensavan.hotsudoku.R;
import com.fensavan.hotsudoku.Utility;

/**
 * Button that plays a sound when it is clicked, before the click listener runs.
 */
public class SoundButton extends Button {
	public SoundButton(Context context) {
		super(context);
	}

	public SoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		Utility.PlaySound(getContext(), R.raw.changegrid);
		return super.performClick();
	}
}
