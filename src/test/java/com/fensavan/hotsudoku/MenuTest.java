/*
 * Tests for the main menu activity, built fresh over an empty saved-files folder before each test.
 * They check the button labels and when Continue is enabled, the intents and request code the
 * level buttons start, how list and puzzle results chain back into the menu, the Setup dialog's
 * reset, the About dialog's mail intent, and Quit. click and saveGame are also used by
 * DoSudokuTest and SelectSubjectTest.
 */
package com.fensavan.hotsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;

import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ActivityController<HotSudoku> controller;
	private HotSudoku menu;

	@Before
	public void start() {
		Saved.clear();
		// setup takes the menu through create, start and resume so its views exist; the controller
		// is kept so tests can pause and resume it to make the menu check the save again.
		controller = Robolectric.buildActivity(HotSudoku.class).setup();
		menu = controller.get();
	}

	/**
	 * Draining the main looper after the click lets the handler's posted work run before any
	 * assertion.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button button(int id) {
		return (Button) menu.findViewById(id);
	}

	/**
	 * The arguments are level 1, puzzle 1, cost time 5, selection type 1, every other selection
	 * and help value 0, and empty fills and hints.
	 */
	static void saveGame() {
		new CurrentSubject().SetCurSubject(1, 1, 5, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, new byte[9][9], new byte[9][9][2][2]);
	}

	@Test
	public void menuShowsItsButtonsAndContinueOnlyWithASavedGame() throws Exception {
		assertEquals("Continue", button(R.id.id_btn_continuegame).getText().toString());
		assertEquals("Hot", button(R.id.id_btn_level_hot).getText().toString());
		assertEquals("Very Hot", button(R.id.id_btn_level_veryhot).getText().toString());
		assertEquals("Super Hot", button(R.id.id_btn_level_superhot).getText().toString());
		assertEquals("Setup", button(R.id.id_btn_setup).getText().toString());
		assertEquals("About", button(R.id.id_btn_about).getText().toString());
		assertEquals("Quit", button(R.id.id_btn_quit).getText().toString());
		assertNotNull(menu.findViewById(R.id.ad));
		assertFalse(button(R.id.id_btn_continuegame).isEnabled());

		saveGame();
		// Pausing and resuming makes the menu re-read the save, which enables Continue and colors
		// it number_fill_help.
		controller.pause().resume();
		Button cont = button(R.id.id_btn_continuegame);
		assertTrue(cont.isEnabled());
		assertEquals(menu.getResources().getColor(R.color.number_fill_help), cont.getCurrentTextColor());

		// A cut-short save file is no game to continue.
		try (RandomAccessFile file = new RandomAccessFile("/data/data/com.fensavan.hotsudoku/saved/current.dat", "rw")) {
			// Cut to 200 bytes, the save no longer loads, so Continue is disabled after the next
			// resume.
			file.setLength(200);
		}
		controller.pause().resume();
		assertFalse(button(R.id.id_btn_continuegame).isEnabled());
	}

	@Test
	public void levelButtonsOpenTheListAndResultsChainListPuzzleList() {
		int[] buttons = { R.id.id_btn_level_hot, R.id.id_btn_level_veryhot, R.id.id_btn_level_superhot };
		ShadowActivity shadow = shadowOf(menu);
		// Levels 1 to 3 map to Hot, Very Hot and Super Hot, and each opens SelectSubject for a
		// result with SELECT_LEVEL set.
		for (int level = 1; level <= 3; level++) {
			button(buttons[level - 1]).performClick();
			ShadowActivity.IntentForResult list = shadow.getNextStartedActivityForResult();
			assertEquals(SelectSubject.class.getName(), list.intent.getComponent().getClassName());
			assertEquals(level, list.intent.getIntExtra("SELECT_LEVEL", 0));
			assertEquals(HotSudoku.REQUEST_SELECT_SUBJECT, list.requestCode);
		}

		// The list's Level and ID extras become the puzzle intent's SELECT_LEVEL and SELECT_ID.
		shadow.receiveResult(new Intent(menu, SelectSubject.class), Activity.RESULT_OK,
				new Intent().putExtra("Level", 2).putExtra("ID", 17));
		ShadowActivity.IntentForResult play = shadow.getNextStartedActivityForResult();
		assertEquals(DoSudoku.class.getName(), play.intent.getComponent().getClassName());
		assertEquals(2, play.intent.getIntExtra("SELECT_LEVEL", 0));
		assertEquals(17, play.intent.getIntExtra("SELECT_ID", 0));

		// A cancelled puzzle stays on the menu; a finished one reopens its level's list.
		shadow.receiveResult(play.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
		shadow.receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("Level", 3));
		assertEquals(3, shadow.getNextStartedActivityForResult().intent.getIntExtra("SELECT_LEVEL", 0));
	}

	@Test
	public void setupClearsFinishedMarksRecentIdsAndTheSavedGameOnlyOnOk() {
		// Puzzle 7 is marked finished and recent in all three levels, and a game is saved, so the
		// reset has something to clear.
		for (int level = 1; level <= 3; level++) {
			LevelSubjectInfo info = new LevelSubjectInfo(menu, level);
			info.FinishSubject(7);
			info.SetRecentID(7);
		}
		saveGame();
		controller.pause().resume();

		button(R.id.id_btn_setup).performClick();
		// Negative leaves the marks, the save and the enabled Continue button untouched.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new LevelSubjectInfo(menu, 2).IsFinished(7));
		assertTrue(new CurrentSubject().LoadCurSubject());
		assertTrue(button(R.id.id_btn_continuegame).isEnabled());

		button(R.id.id_btn_setup).performClick();
		// Positive clears every level's marks and recent ID (back to 0) and the saved game, and
		// Continue is disabled without needing a resume.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		for (int level = 1; level <= 3; level++) {
			LevelSubjectInfo info = new LevelSubjectInfo(menu, level);
			assertFalse(info.IsFinished(7));
			assertEquals(0, info.GetRecentID());
		}
		assertFalse(new CurrentSubject().LoadCurSubject());
		assertFalse(button(R.id.id_btn_continuegame).isEnabled());
	}

	@Test
	public void aboutShowsTheMessageAndEmailOpensAMailComposer() {
		button(R.id.id_btn_about).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.about_message), shadowOf(about).getMessage().toString());
		// The positive button starts ACTION_SENDTO with mailto: followed by the email string
		// resource.
		click(about, DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + menu.getString(R.string.email), mail.getData().toString());
	}

	@Test
	public void quitClosesTheMenu() {
		button(R.id.id_btn_quit).performClick();
		assertTrue(menu.isFinishing());
	}
}
