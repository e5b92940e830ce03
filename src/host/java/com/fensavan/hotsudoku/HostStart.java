/*
 * Runs the app's main menu under Robolectric as a JUnit test started from a plain main method,
 * prints the label of each text view in the menu's window, and saves a PNG of that window. main
 * hands the class to JUnitCore, which runs start; start builds the activity, walks its view tree
 * through print, then draws the decor view into a bitmap the size of the laid-out window.
 */
package com.fensavan.hotsudoku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches HotSudoku in Robolectric, which is its host here, prints what the main menu
 * shows and writes a PNG screenshot of its window to target/hotsudoku-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {
	public static void main(String[] args) {
		// The exit status is 0 only when every test in the class passed, so a calling script can
		// check the run.
		System.exit(JUnitCore.runClasses(HostStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		HotSudoku menu = Robolectric.setupActivity(HotSudoku.class);
		View root = menu.getWindow().getDecorView();
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target folder must already exist, because FileOutputStream does not create missing
		// folders.
		FileOutputStream out = new FileOutputStream("target/hotsudoku-menu.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/hotsudoku-menu.png");
	}

	private static void print(View v) {
		// The TextView check comes first because Button extends TextView, so buttons print their
		// labels and disabled ones are flagged; groups are walked depth first in child order, and
		// other views print nothing.
		if (v instanceof TextView) {
			System.out.println("[" + ((TextView) v).getText() + "]" + (v.isEnabled() ? "" : " (disabled)"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
