/*
 * Draws a game's grid through a fake surface holder into an off-screen bitmap, then checks the
 * pixels for the colours expected after a run of moves: givens, a right and a wrong fill, a hint
 * mark, help highlighting, and a selection frame that changes over time. The shows helper scans a
 * cell rectangle for a colour, so each check needs only bounds from SubjectGridView's static
 * helpers and a colour resource.
 */
package com.fensavan.hotsudoku.control;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fensavan.hotsudoku.Play;
import com.fensavan.hotsudoku.R;
import com.fensavan.hotsudoku.Saved;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectGridViewTest {
	private Bitmap screen;
	private Play play;

	/** Whether the area shows the colour somewhere, give or take the edges of smoothed text. */
	private boolean shows(Rect area, int colorId) {
		int want = play.screen.getResources().getColor(colorId);
		for (int x = area.left; x < area.right; x++)
			for (int y = area.top; y < area.bottom; y++) {
				// Only the three low bytes of each ARGB pixel (red, green and blue) are compared,
				// and alpha is ignored; far keeps the largest channel difference, so a pixel
				// matches only if every channel is within 39.
				int pixel = screen.getPixel(x, y), far = 0;
				for (int shift = 0; shift < 24; shift += 8)
					far = Math.max(far, Math.abs((pixel >> shift & 0xFF) - (want >> shift & 0xFF)));
				if (far < 40) return true;
			}
		return false;
	}

	@Test
	public void gridDrawsGivensFillsErrorsHintsHelpAndAPulsingSelection() throws Exception {
		Saved.clear();
		play = new Play(1, 1);
		SubjectGridView grid = (SubjectGridView) play.screen.findViewById(R.id.id_subject_grid);
		screen = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		// The host's part: a surface whose canvas draws into the screen bitmap.
		grid.m_surface_holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		// This is called after the holder is replaced so the view gets the canvas that writes into
		// screen; the finally block pairs it with surfaceDestroyed even when an assertion fails.
		grid.surfaceCreated(grid.m_surface_holder);
		try {
			byte[][] solution = play.solution();
			int[] a = play.empty(0), b = play.empty(1), c = play.empty(2);
			int given = 0;
			while (play.base()[0][given] == 0) given++;
			play.touch(a[0], a[1], 0, 0);
			play.digit(solution[a[0]][a[1]]);
			play.touch(b[0], b[1], 0, 0);
			play.digit(play.wrong(b[0]));
			// The wait gives drawing time to reach the bitmap before any pixel is read.
			Play.sleep(300);
			Rect givenCell = SubjectGridView.getGridBound(0, given);
			assertTrue(shows(givenCell, R.color.number_base));
			// The given's background depends on its block of three columns: columns 3 to 5 (given
			// / 3 == 1) expect back_base_snd, and the others expect back_base.
			assertTrue(shows(givenCell, given / 3 == 1 ? R.color.back_base_snd : R.color.back_base));
			assertTrue(shows(SubjectGridView.getGridBound(a[0], a[1]), R.color.number_fill));
			assertTrue(shows(SubjectGridView.getGridBound(b[0], b[1]), R.color.number_error));

			play.press(R.id.id_btn_hint);
			play.touch(c[0], c[1], 0, 1);
			play.digit(7);
			play.press(R.id.id_btn_help);
			play.digit(play.base()[0][given]);
			Play.sleep(1500);
			assertTrue(shows(SubjectGridView.getHintGridBound(c[0], c[1], 0, 1), R.color.number_hint));
			assertFalse(shows(SubjectGridView.getHintGridBound(c[0], c[1], 1, 0), R.color.number_hint));
			assertFalse(shows(SubjectGridView.getGridBound(b[0], b[1]), R.color.number_error));
			int open = 0;
			while (play.base()[0][open] != 0 || play.fills()[0][open] != 0) open++;
			assertTrue(shows(SubjectGridView.getGridBound(0, open), R.color.help_line));
			assertTrue(shows(givenCell, R.color.number_base_help));

			play.press(R.id.id_btn_fill);
			Rect frame = SubjectGridView.getGridBound(c[0], c[1]);
			Set<Integer> pulse = new HashSet<Integer>();
			// One pixel inside the selected cell's frame is sampled ten times, 60 ms apart; more
			// than one distinct value shows that the pixel changes.
			for (int i = 0; i < 10; i++) {
				pulse.add(screen.getPixel(frame.left + 2, frame.top + 8));
				Thread.sleep(60);
			}
			assertTrue(pulse.size() > 1);
		} finally {
			grid.surfaceDestroyed(grid.m_surface_holder);
		}
	}
}
