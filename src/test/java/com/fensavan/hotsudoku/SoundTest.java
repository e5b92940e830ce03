/*
 * Checks which sounds start: a rule-breaking digit plays fillerror, while the hint button and a
 * pick in the list play changegrid, and a sound played to its end lets its player go. Each test
 * registers media info for both resources and records every ShadowMediaPlayer created.
 */
package com.fensavan.hotsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * A copy-on-write list lets the create listener add players even while started is iterating
	 * over them.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Before
	public void listen() {
		Saved.clear();
		// MediaInfo(200, 0) gives each sound a 200 ms duration with no preparation delay.
		for (int sound : new int[] { R.raw.fillerror, R.raw.changegrid })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fensavan.hotsudoku/" + sound),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private boolean started(int sound) {
		for (ShadowMediaPlayer player : players)
			if (player.getSourceResId() == sound && player.getState() == ShadowMediaPlayer.State.STARTED) return true;
		return false;
	}

	@Test
	public void aWrongDigitAPickAndASoundButtonEachStartTheirSound() throws Exception {
		Play play = new Play(1, 1);
		int[] a = play.empty(0);
		play.touch(a[0], a[1], 0, 0);
		play.digit(play.wrong(a[0]));
		Thread.sleep(300);
		assertTrue(started(R.raw.fillerror));
		assertFalse(started(R.raw.changegrid));

		play.press(R.id.id_btn_hint);
		assertTrue(started(R.raw.changegrid));

		// Clearing the list means the next check sees only players created by the list pick.
		players.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSubject.class).putExtra("SELECT_LEVEL", 1);
		SelectSubject list = Robolectric.buildActivity(SelectSubject.class, intent).setup().get();
		Play.idle();
		GridView grid = (GridView) list.findViewById(R.id.id_grid_subjectlist);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		assertTrue(started(R.raw.changegrid));

		// Played to its end, a sound lets its player go.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
