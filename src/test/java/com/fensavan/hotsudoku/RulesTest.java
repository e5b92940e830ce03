/*
 * Tests of the game's rules and stored data without any screen: IsValid's row, column and box
 * checks, DoHistory's undo and redo, the saved game's round trip, each level's finished marks and
 * recent ID, and a scan of all 3000 stored puzzles. Each test starts with the saved-files folder
 * emptied.
 */
package com.fensavan.hotsudoku;

import static org.junit.Assert.*;

import android.content.Context;

import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;
import com.fensavan.hotsudoku.archive.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		Saved.clear();
	}

	@Test
	public void isValidChecksRowColumnAndBoxAgainstGivensAndFills() {
		byte[][] base = new byte[9][9];
		byte[][] fills = new byte[9][9];
		// Cell (4,4) is checked against base and fills together: the row clash comes from
		// base[4][0], the column clash from base[0][4], and the box clash from fills[3][5], which
		// lies in the centre box of rows 3–5 and columns 3–5.
		base[4][0] = 5;
		fills[4][4] = 5;
		assertFalse("row", DoSudoku.IsValid(base, fills, 4, 4));
		fills[4][4] = 6;
		base[0][4] = 6;
		assertFalse("column", DoSudoku.IsValid(base, fills, 4, 4));
		fills[4][4] = 7;
		fills[3][5] = 7;
		assertFalse("box", DoSudoku.IsValid(base, fills, 4, 4));
		fills[4][4] = 8;
		assertTrue(DoSudoku.IsValid(base, fills, 4, 4));
		fills[4][4] = 0;
		assertTrue("empty cell", DoSudoku.IsValid(base, fills, 4, 4));
	}

	@Test
	public void historyUndoesRedoesAndANewEditDropsTheRedoEntries() {
		DoHistory history = new DoHistory();
		assertFalse(history.CanUndo());
		assertNull(history.Undo());
		// The arguments are row, col, old value and new value, so the undo that follows returns
		// the second entry first.
		history.AddFillHistory((byte) 0, (byte) 1, (byte) 0, (byte) 3);
		history.AddFillHistory((byte) 2, (byte) 3, (byte) 0, (byte) 4);
		DoHistory.HistoryItem item = history.Undo();
		assertEquals(2, item.row);
		assertEquals(4, item.new_value);
		assertTrue(history.CanRedo());
		assertSame(item, history.Redo());
		assertFalse(history.CanRedo());
		assertNull(history.Redo());

		// Two undos followed by a new edit drop both redo entries, leaving only the new edit to
		// undo.
		history.Undo();
		history.Undo();
		history.AddFillHistory((byte) 5, (byte) 5, (byte) 0, (byte) 9);
		assertFalse(history.CanRedo());
		assertEquals(5, history.Undo().row);
		assertFalse(history.CanUndo());
	}

	@Test
	public void savedGameKeepsEveryFieldUntilCleared() {
		byte[][] fills = new byte[9][9];
		byte[][][][] hints = new byte[9][9][2][2];
		fills[8][7] = 9;
		hints[3][2][1][0] = 4;
		// The values 999 and 70000 are beyond the byte range, which checks that the ID and cost
		// time are kept as full ints.
		new CurrentSubject().SetCurSubject(3, 999, 70000, (byte) 2, (byte) 8, (byte) 7, (byte) 1,
				(byte) 0, (byte) 6, fills, hints);

		CurrentSubject loaded = new CurrentSubject();
		assertTrue(loaded.LoadCurSubject());
		assertEquals(3, loaded.GetLevel());
		assertEquals(999, loaded.GetID());
		assertEquals(70000, loaded.GetCostTimes());
		assertEquals(2, loaded.GetSelectType());
		assertEquals(8, loaded.GetSelectRow());
		assertEquals(7, loaded.GetSelectCol());
		assertEquals(1, loaded.GetSelectHintRow());
		assertEquals(0, loaded.GetSelectHintCol());
		assertEquals(6, loaded.GetHelpValue());
		assertArrayEquals(fills, loaded.GetFills());
		assertArrayEquals(hints, loaded.GetHints());

		loaded.ClearCurSubject();
		assertFalse(new CurrentSubject().LoadCurSubject());
	}

	@Test
	public void levelInfoKeepsFinishedMarksAndRecentIdPerLevel() {
		LevelSubjectInfo info = new LevelSubjectInfo(context, 2);
		// Level 2 holds IDs 1 to 1000; marking 1001 is out of range, so it does not show as
		// finished.
		assertEquals(1000, info.GetMaxID());
		info.FinishSubject(1);
		info.FinishSubject(9);
		info.FinishSubject(1000);
		info.FinishSubject(1001);
		info.SetRecentID(9);

		LevelSubjectInfo again = new LevelSubjectInfo(context, 2);
		assertTrue(again.IsFinished(1));
		assertTrue(again.IsFinished(9));
		assertFalse(again.IsFinished(8));
		assertFalse(again.IsFinished(10));
		assertTrue(again.IsFinished(1000));
		assertFalse(again.IsFinished(1001));
		assertEquals(9, again.GetRecentID());
		// Marks and recent IDs belong to one level only, and a level with no recent ID reports 0.
		assertFalse(new LevelSubjectInfo(context, 1).IsFinished(9));
		assertEquals(0, new LevelSubjectInfo(context, 3).GetRecentID());

		// Once cleared, marks can be set again and are still kept.
		again.ClearFinishedInfo();
		again.FinishSubject(5);
		assertTrue(new LevelSubjectInfo(context, 2).IsFinished(5));
		assertFalse(new LevelSubjectInfo(context, 2).IsFinished(1));
	}

	@Test
	public void everyPuzzleOfEveryLevelHas81CellsWhoseGivensBreakNoRule() {
		for (int level = 1; level <= 3; level++) {
			for (int id = 1; id <= 1000; id++) {
				byte[][] base = new Subject(context, level, id).GetSubject();
				int givens = 0;
				for (int row = 0; row < 9; row++) {
					for (int col = 0; col < 9; col++) {
						assertTrue(base[row][col] >= 0 && base[row][col] <= 9);
						if (base[row][col] > 0) givens++;
						// Passing base as both arguments checks each given against the other
						// givens; empty cells always pass.
						assertTrue(level + "/" + id, DoSudoku.IsValid(base, base, row, col));
					}
				}
				// 17 is the fewest givens a uniquely solvable 9×9 sudoku can have.
				assertTrue(givens >= 17);
			}
		}
	}
}
