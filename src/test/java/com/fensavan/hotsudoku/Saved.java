package com.fensavan.hotsudoku;

import java.io.File;

/** The app keeps its files in one fixed folder; each test starts with none there. */
public final class Saved {
	public static void clear() {
		File[] files = new File("/data/data/com.fensavan.hotsudoku/saved").listFiles();
		if (files != null) for (File f : files) f.delete();
	}
}
