/*
 * Tests for the puzzle screen, driven through Play the way a player would drive it, each starting
 * from an empty saved-files folder. They cover filling and key navigation, the rule check on a
 * wrong digit, hint and help modes, undo and redo, the clock, the options dialog, finishing a
 * puzzle and resuming a saved one. The clock checks use real sleeps followed by draining the main
 * looper, so they depend on the clock thread running in wall time.
 */
package com.fensavan.hotsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DoSudokuTest {
	/**
	 * Without this, a save or finished mark left by an earlier test could make LoadCurSubject or
	 * IsFinished assertions pass or fail.
	 */
	@Before
	public void clear() {
		Saved.clear();
	}

	private static String title(Play play) {
		return ((TextView) play.screen.findViewById(R.id.id_text_title)).getText().toString();
	}

	/**
	 * Clicks item which of the latest list dialog, then drains the main looper so the choice has
	 * taken effect before anything is asserted.
	 */
	private static void option(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Play.idle();
	}

	@Test
	public void fillsBySelectedCellAndDigitWithKeysWrappingAtEdges() {
		Play play = new Play(1, 1);
		// A new puzzle's title is the level, the puzzle number and the elapsed time as h:mm:ss,
		// starting at zero.
		assertEquals("Level 1 No.1 0:00:00", title(play));
		byte[][] solution = play.solution();
		// a and b are the first two empty cells in row-major order, and Play's backtracking solver
		// supplies the correct digit for any cell.
		int[] a = play.empty(0), b = play.empty(1);

		play.touch(a[0], a[1], 0, 0);
		play.digit(solution[a[0]][a[1]]);
		assertEquals(solution[a[0]][a[1]], play.fills()[a[0]][a[1]]);

		// Starting from the top-right cell (0,8), right wraps to column 0 of the same row and up
		// wraps from row 0 to row 8, which ends at (8,0).
		play.touch(0, 8, 0, 0);
		play.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		play.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(8, play.screen.m_control_info.m_selgrid_row);
		assertEquals(0, play.screen.m_control_info.m_selgrid_col);

		play.touch(b[0], b[1], 0, 0);
		// KEYCODE_1 through KEYCODE_9 are consecutive, so KEYCODE_1 + d - 1 is the key for digit
		// d.
		play.key(KeyEvent.KEYCODE_1 + solution[b[0]][b[1]] - 1);
		assertEquals(solution[b[0]][b[1]], play.fills()[b[0]][b[1]]);

		// A given cell keeps its digit: another digit pressed on it is not filled in.
		int given = 0;
		while (play.base()[given / 9][given % 9] == 0) given++;
		// The scan finds the first given in row-major order; index n maps to row n / 9 and column
		// n % 9.
		play.touch(given / 9, given % 9, 0, 0);
		// value % 9 + 1 always gives a different digit: a given of 9 becomes 1, and a 4 becomes 5.
		play.digit(play.base()[given / 9][given % 9] % 9 + 1);
		assertEquals(0, play.fills()[given / 9][given % 9]);
	}

	@Test
	public void aDigitThatBreaksARuleShowsThenGoesBackOutsideTheHistory() throws Exception {
		Play play = new Play(1, 1);
		int[] a = play.empty(0);
		play.touch(a[0], a[1], 0, 0);
		// wrong returns a given from the same row, so the digit duplicates it and breaks the row
		// rule.
		play.digit(play.wrong(a[0]));
		assertEquals(play.wrong(a[0]), play.fills()[a[0]][a[1]]);
		// After 1.5 s and a looper drain the rejected digit is gone, and undo stays disabled
		// because it never entered the history.
		Play.sleep(1500);
		assertEquals(0, play.fills()[a[0]][a[1]]);
		assertFalse(play.screen.findViewById(R.id.id_btn_undo).isEnabled());
	}

	@Test
	public void hintModeWritesTheTouchedQuarterAndDeleteClearsIt() {
		Play play = new Play(1, 1);
		int[] a = play.empty(0);
		play.press(R.id.id_btn_hint);
		// hintRow 1 and hintCol 1 touch the lower-right quarter, and hints are indexed
		// [row][col][hintRow][hintCol].
		play.touch(a[0], a[1], 1, 1);
		play.digit(5);
		assertEquals(5, play.screen.m_dosudoku_info.m_hints[a[0]][a[1]][1][1]);
		// Hint mode writes only to the hints array; the cell's fill stays empty.
		assertEquals(0, play.fills()[a[0]][a[1]]);
		play.press(R.id.id_btn_delete);
		assertEquals(0, play.screen.m_dosudoku_info.m_hints[a[0]][a[1]][1][1]);
	}

	@Test
	public void helpModeTogglesItsDigitAndHighlightsItsButton() {
		Play play = new Play(1, 1);
		play.press(R.id.id_btn_help);
		// The help button shows the pressed drawable while help mode is on.
		assertEquals(R.drawable.btn_default_small_pressed,
				shadowOf(play.screen.findViewById(R.id.id_btn_help).getBackground()).getCreatedFromResId());
		// Pressing the same digit twice toggles it: the first press sets the help number and
		// highlights its button; the second resets the number to 0 and restores the platform's
		// default background.
		play.digit(3);
		assertEquals(3, play.screen.m_control_info.m_help_number);
		assertEquals(R.drawable.btn_default_small_pressed,
				shadowOf(play.screen.findViewById(R.id.id_btn_sel3).getBackground()).getCreatedFromResId());
		play.digit(3);
		assertEquals(0, play.screen.m_control_info.m_help_number);
		assertEquals(android.R.drawable.btn_default_small,
				shadowOf(play.screen.findViewById(R.id.id_btn_sel3).getBackground()).getCreatedFromResId());
	}

	@Test
	public void deleteButtonDelAndZeroClearTheSelectedCell() {
		Play play = new Play(1, 1);
		int[] a = play.empty(0);
		int value = play.solution()[a[0]][a[1]];
		play.touch(a[0], a[1], 0, 0);
		// Each pass fills the correct digit and then clears it a different way: the DEL key, the 0
		// key, and finally 0, which here stands for the on-screen delete button.
		for (int delete : new int[] { KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_0, 0 }) {
			play.digit(value);
			assertEquals(value, play.fills()[a[0]][a[1]]);
			if (delete == 0) play.press(R.id.id_btn_delete);
			else play.key(delete);
			assertEquals(0, play.fills()[a[0]][a[1]]);
		}
	}

	@Test
	public void undoAndRedoReplayFillsAndEnableTheirButtons() {
		Play play = new Play(1, 1);
		byte[][] solution = play.solution();
		int[] a = play.empty(0), b = play.empty(1);
		assertFalse(play.screen.findViewById(R.id.id_btn_undo).isEnabled());
		play.touch(a[0], a[1], 0, 0);
		play.digit(solution[a[0]][a[1]]);
		play.touch(b[0], b[1], 0, 0);
		play.digit(solution[b[0]][b[1]]);

		// Undo goes newest first, so b is emptied while a keeps its digit.
		play.press(R.id.id_btn_undo);
		assertEquals(0, play.fills()[b[0]][b[1]]);
		assertEquals(solution[a[0]][a[1]], play.fills()[a[0]][a[1]]);
		assertTrue(play.screen.findViewById(R.id.id_btn_redo).isEnabled());
		play.press(R.id.id_btn_undo);
		assertEquals(0, play.fills()[a[0]][a[1]]);
		assertFalse(play.screen.findViewById(R.id.id_btn_undo).isEnabled());

		// After redo both buttons are enabled, because a's fill is back and b's entry is still
		// waiting to be redone.
		play.press(R.id.id_btn_redo);
		assertEquals(solution[a[0]][a[1]], play.fills()[a[0]][a[1]]);
		assertTrue(play.screen.findViewById(R.id.id_btn_undo).isEnabled());
		assertTrue(play.screen.findViewById(R.id.id_btn_redo).isEnabled());
	}

	@Test
	public void timerCountsOncePlayStartsAndPausesForOptionsAndBackground() throws Exception {
		Play play = new Play(1, 1);
		// Before the first fill, 1.2 s passes but the count stays 0, since the clock counts only
		// once play has started.
		Play.sleep(1200);
		assertEquals(0, play.screen.m_dosudoku_info.m_times);
		int[] a = play.empty(0);
		play.touch(a[0], a[1], 0, 0);
		play.digit(play.solution()[a[0]][a[1]]);
		// A 2.3 s wait after the fill gives at least one tick, so the seconds digit in the title
		// is between 1 and 9.
		Play.sleep(2300);
		assertTrue(play.screen.m_dosudoku_info.m_times >= 1);
		assertTrue(title(play), title(play).matches("Level 1 No.1 0:00:0[1-9]"));

		// Back opens the options dialog, and the count holds still while it is open.
		play.key(KeyEvent.KEYCODE_BACK);
		int times = play.screen.m_dosudoku_info.m_times;
		Play.sleep(1500);
		assertEquals(times, play.screen.m_dosudoku_info.m_times);
		// Item 4 returns to the puzzle; the controller pause then stands in for going to the
		// background, and the count must hold through that as well.
		option(4);
		play.controller.pause();
		times = play.screen.m_dosudoku_info.m_times;
		Play.sleep(1500);
		assertEquals(times, play.screen.m_dosudoku_info.m_times);
	}

	@Test
	public void closingThePuzzleStopsItsClock() throws Exception {
		// Taking a snapshot of the threads beforehand means the clock is the one new thread named
		// "Timer-…", which is how java.util.Timer names its threads.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Play play = new Play(1, 1);
		Thread clock = null;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) clock = thread;
		assertNotNull(clock);
		// After pause, stop and destroy, the clock thread must have ended within the 2 s join.
		play.controller.pause().stop().destroy();
		clock.join(2000);
		assertFalse(clock.isAlive());
	}

	@Test
	public void optionsSaveRestartReturnAndExit() throws Exception {
		Play play = new Play(1, 1);
		int[] a = play.empty(0);
		int value = play.solution()[a[0]][a[1]];
		play.touch(a[0], a[1], 0, 0);
		play.digit(value);
		Play.sleep(1200);
		play.key(KeyEvent.KEYCODE_MENU);
		// The menu key opens five options; the steps below show that 0 saves and exits, 1 saves
		// and stays, 2 exits with RESULT_CANCELED, 3 restarts with cleared fills, and 4 returns to
		// the puzzle.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		option(1);
		CurrentSubject saved = new CurrentSubject();
		assertTrue(saved.LoadCurSubject());
		assertEquals(value, saved.GetFills()[a[0]][a[1]]);
		assertFalse(play.screen.isFinishing());

		play.key(KeyEvent.KEYCODE_BACK);
		option(3);
		assertEquals(0, play.fills()[a[0]][a[1]]);
		play.key(KeyEvent.KEYCODE_BACK);
		option(4);
		assertFalse(play.screen.isFinishing());
		play.key(KeyEvent.KEYCODE_BACK);
		option(2);
		assertTrue(play.screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(play.screen).getResultCode());

		// Starting from a clean folder means the save read back below can only come from option 0.
		Saved.clear();
		play = new Play(1, 1);
		play.touch(a[0], a[1], 0, 0);
		play.digit(value);
		play.key(KeyEvent.KEYCODE_BACK);
		option(0);
		play.controller.pause();
		assertTrue(play.screen.isFinishing());
		assertTrue(saved.LoadCurSubject());
		assertEquals(value, saved.GetFills()[a[0]][a[1]]);
	}

	@Test
	public void aFinishedPuzzleIsMarkedAndItsLevelsListReopensShowingIt() {
		// The flow runs menu, list, puzzle, menu, list, handing each result back to the menu by
		// hand with receiveResult.
		HotSudoku menu = Robolectric.setupActivity(HotSudoku.class);
		menu.findViewById(R.id.id_btn_level_veryhot).performClick();
		Intent listIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		SelectSubject list = Robolectric.buildActivity(SelectSubject.class, listIntent).setup().get();
		Play.idle();
		GridView grid = (GridView) list.findViewById(R.id.id_grid_subjectlist);
		// On level 2's first page, position 2 is puzzle 3, as the title below confirms.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
		shadowOf(menu).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		Intent playIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		Play play = new Play(playIntent);
		assertEquals("Level 2 No.3 0:00:00", title(play));
		byte[][] solution = play.solution();
		// Each empty cell gets its solution digit until empty returns null; the last fill
		// completes the puzzle and brings up the finished dialog.
		for (int n = 0, cell[]; (cell = play.empty(n)) != null; n++) {
			play.touch(cell[0], cell[1], 0, 0);
			play.digit(solution[cell[0]][cell[1]]);
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getMessage().toString().startsWith("Level 2 No.3 finished in 0:00:"));
		// Confirming marks puzzle 3 of level 2 as finished, clears the saved game and finishes the
		// screen.
		MenuTest.click(done, DialogInterface.BUTTON_POSITIVE);
		assertTrue(play.screen.isFinishing());
		assertTrue(new LevelSubjectInfo(menu, 2).IsFinished(3));
		assertFalse(new CurrentSubject().LoadCurSubject());

		shadowOf(menu).receiveResult(playIntent, shadowOf(play.screen).getResultCode(),
				shadowOf(play.screen).getResultIntent());
		// A finished puzzle's result makes the menu reopen the list for that puzzle's level.
		listIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(2, listIntent.getIntExtra("SELECT_LEVEL", 0));
		list = Robolectric.buildActivity(SelectSubject.class, listIntent).setup().get();
		grid = (GridView) list.findViewById(R.id.id_grid_subjectlist);
		TextView three = (TextView) grid.getAdapter().getView(2, null, grid);
		// Puzzle 3 at position 2 is drawn in the finished color 0xFF000080, the same value
		// SelectSubjectTest checks.
		assertEquals(0xFF000080, three.getCurrentTextColor());
	}

	@Test
	public void continueResumesTheSavedGameWithEverything() throws Exception {
		// The saved state includes one fill, hint 6 in b's lower-left quarter (hint row 1, hint
		// col 0), help digit 4, and more than a second on the clock.
		Play play = new Play(2, 5);
		byte[][] solution = play.solution();
		int[] a = play.empty(0), b = play.empty(1);
		play.touch(a[0], a[1], 0, 0);
		play.digit(solution[a[0]][a[1]]);
		play.press(R.id.id_btn_hint);
		play.touch(b[0], b[1], 1, 0);
		play.digit(6);
		play.press(R.id.id_btn_help);
		play.digit(4);
		Play.sleep(1200);
		// Pausing and stopping leaves the saved game behind for the menu's Continue button to pick
		// up.
		play.controller.pause().stop();

		HotSudoku menu = Robolectric.setupActivity(HotSudoku.class);
		menu.findViewById(R.id.id_btn_continuegame).performClick();
		Play resumed = new Play(shadowOf(menu).getNextStartedActivityForResult().intent);
		assertTrue(title(resumed).startsWith("Level 2 No.5 0:00:0"));
		assertEquals(solution[a[0]][a[1]], resumed.fills()[a[0]][a[1]]);
		assertEquals(6, resumed.screen.m_dosudoku_info.m_hints[b[0]][b[1]][1][0]);
		DoSudoku.ControlInfo control = resumed.screen.m_control_info;
		// The selection comes back on cell b with hint row 1, the quarter last touched, and
		// selection type 0.
		assertEquals(0, control.m_selgrid_type);
		assertEquals(b[0], control.m_selgrid_row);
		assertEquals(b[1], control.m_selgrid_col);
		assertEquals(1, control.m_selhint_row);
		assertEquals(4, control.m_help_number);
		assertTrue(resumed.screen.m_dosudoku_info.m_times >= 1);
	}
}
