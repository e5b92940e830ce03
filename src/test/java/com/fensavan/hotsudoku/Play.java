package com.fensavan.hotsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fensavan.hotsudoku.control.SubjectGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the puzzle screen as a player does: touches on the grid, buttons and keys. */
public class Play {
	public static final int[] DIGITS = { R.id.id_btn_sel1, R.id.id_btn_sel2, R.id.id_btn_sel3, R.id.id_btn_sel4,
			R.id.id_btn_sel5, R.id.id_btn_sel6, R.id.id_btn_sel7, R.id.id_btn_sel8, R.id.id_btn_sel9 };
	public final ActivityController<DoSudoku> controller;
	public final DoSudoku screen;

	public Play(Intent intent) {
		controller = Robolectric.buildActivity(DoSudoku.class, intent).setup();
		screen = controller.get();
		idle();
	}

	/** Opens a puzzle with the extras HotSudoku gives it. */
	public Play(int level, int id) {
		this(new Intent(RuntimeEnvironment.getApplication(), DoSudoku.class)
				.putExtra("SELECT_LEVEL", level).putExtra("SELECT_ID", id));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms) throws InterruptedException {
		Thread.sleep(ms);
		idle();
	}

	/** Touches the cell's quarter (hintRow, hintCol). */
	public void touch(int row, int col, int hintRow, int hintCol) {
		Rect r = SubjectGridView.getGridBound(row, col);
		screen.findViewById(R.id.id_subject_grid).dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, r.left + r.width() * (1 + 2 * hintCol) / 4f,
				r.top + r.height() * (1 + 2 * hintRow) / 4f, 0));
	}

	public void press(int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	public void digit(int value) {
		press(DIGITS[value - 1]);
	}

	public void key(int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	public byte[][] base() {
		return screen.m_dosudoku_info.m_base;
	}

	public byte[][] fills() {
		return screen.m_dosudoku_info.m_fills;
	}

	/** The puzzle's solution, by backtracking. */
	public byte[][] solution() {
		byte[][] grid = new byte[9][];
		for (int row = 0; row < 9; row++) grid[row] = base()[row].clone();
		solve(grid, 0);
		return grid;
	}

	private static boolean solve(byte[][] grid, int cell) {
		if (cell == 81) return true;
		int row = cell / 9, col = cell % 9;
		if (grid[row][col] != 0) return solve(grid, cell + 1);
		for (byte value = 1; value <= 9; value++) {
			grid[row][col] = value;
			if (DoSudoku.IsValid(new byte[9][9], grid, row, col) && solve(grid, cell + 1)) return true;
		}
		grid[row][col] = 0;
		return false;
	}

	/** The n-th empty cell, as {row, col}. */
	public int[] empty(int n) {
		for (int cell = 0; cell < 81; cell++)
			if (base()[cell / 9][cell % 9] == 0 && n-- == 0) return new int[] { cell / 9, cell % 9 };
		return null;
	}

	/** A digit that is a given in the cell's row, so it breaks the row there. */
	public int wrong(int row) {
		for (byte value : base()[row]) if (value > 0) return value;
		return 0;
	}
}
