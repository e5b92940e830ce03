/*
 * Tests for the puzzle list of one level: its 1000 numbers are shown in pages whose size depends
 * on the screen, finished ones are marked, paging stops at the first and last pages, the list
 * opens on the recent puzzle's page, and a pick returns its result. Each test starts with the
 * saved-files folder emptied.
 */
package com.fensavan.hotsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SelectSubjectTest {
	private SelectSubject list;
	private GridView grid;

	@Before
	public void clear() {
		Saved.clear();
	}

	/** Opens the list the way the menu's level button does. */
	private void open(int level) {
		// The SELECT_LEVEL extra matches what the menu's level buttons send, and draining the
		// looper lets posted page setup finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSubject.class)
				.putExtra("SELECT_LEVEL", level);
		list = Robolectric.buildActivity(SelectSubject.class, intent).setup().get();
		grid = (GridView) list.findViewById(R.id.id_grid_subjectlist);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String page() {
		return ((TextView) list.findViewById(R.id.id_txt_pageno)).getText().toString();
	}

	private void press(int id) {
		list.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView cell(int position) {
		// Passing null builds a fresh cell view for that position on the current page, so its
		// color and background can be read without a layout pass.
		return (TextView) grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void listShowsTheLevelsNumbersPagedWithFinishedOnesMarked() {
		new LevelSubjectInfo(RuntimeEnvironment.getApplication(), 2).FinishSubject(2);
		open(2);
		assertEquals("Level 2", ((TextView) list.findViewById(R.id.id_text_title)).getText().toString());
		// On the default screen a page holds 30 numbers, and 1000 / 30 rounded up gives 34 pages.
		assertEquals("1/34", page());
		assertEquals(30, grid.getAdapter().getCount());
		assertEquals("1", cell(0).getText().toString());
		// Unfinished numbers are black on subject_normal, while puzzle 2 at position 1 is
		// 0xFF000080 on subject_finished.
		assertEquals(0xFF000000, cell(0).getCurrentTextColor());
		assertEquals(0xFF000080, cell(1).getCurrentTextColor());
		assertEquals(R.drawable.subject_finished, shadowOf(cell(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.subject_normal, shadowOf(cell(0).getBackground()).getCreatedFromResId());

		press(R.id.id_btn_back_selectlevel);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void pagingStaysWithinTheFirstAndLastPage() {
		open(1);
		press(R.id.id_btn_prevpage);
		assertEquals("1/34", page());
		press(R.id.id_btn_nextpage);
		assertEquals("2/34", page());
		// Page 2 starts at 31, right after the 30 numbers of page 1.
		assertEquals("31", cell(0).getText().toString());
		press(R.id.id_btn_lastpage);
		assertEquals("34/34", page());
		// The last page holds only the rest: 991..1000.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("1000", cell(9).getText().toString());
		press(R.id.id_btn_nextpage);
		assertEquals("34/34", page());
		press(R.id.id_btn_prevpage);
		assertEquals("33/34", page());
		press(R.id.id_btn_firstpage);
		assertEquals("1/34", page());
	}

	@Test
	@Config(qualifiers = "w440dp-h360dp")
	public void aPageSizeThatDividesNineHundredNinetyNineStillReachesPuzzle1000() {
		open(1);
		assertEquals(27, grid.getAdapter().getCount());
		assertEquals("1/38", page());
		press(R.id.id_btn_lastpage);
		assertEquals("38/38", page());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("1000", cell(0).getText().toString());
	}

	@Test
	public void theRecentPuzzlesPageComesFirst() {
		new LevelSubjectInfo(RuntimeEnvironment.getApplication(), 3).SetRecentID(95);
		open(3);
		// With 30 per page, recent ID 95 falls on page 4 (91–120), and item IDs are the puzzle
		// numbers, so the first is 91.
		assertEquals("4/34", page());
		assertEquals(91, grid.getAdapter().getItemId(0));
	}

	@Test
	public void pickingANumberSavesItAsRecentClearsTheSavedGameAndReturnsIt() {
		MenuTest.saveGame();
		open(3);
		press(R.id.id_btn_nextpage);
		// Page 2, position 4 is puzzle 35; picking it sets it as recent and clears the game saved
		// by saveGame.
		grid.performItemClick(grid.getChildAt(4), 4, grid.getAdapter().getItemId(4));

		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(3, result.getIntExtra("Level", 0));
		assertEquals(35, result.getIntExtra("ID", 0));
		assertEquals(35, new LevelSubjectInfo(list, 3).GetRecentID());
		assertFalse(new CurrentSubject().LoadCurSubject());
	}
}
