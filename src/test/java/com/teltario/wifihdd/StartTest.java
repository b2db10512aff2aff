/*
 * Starts the app through Host.start and checks that the main page lists the five top-level folders
 * of the first HDD partition, printing each row's name and URL. It then draws the window's decor
 * view into an ARGB bitmap, which the native graphics mode fills with real pixels, and writes it
 * as a PNG under target.
 */
package com.teltario.wifihdd;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (job 1), and the README's start command: loading screen, tutorial on a
 * first run, then the main page listing the first HDD partition of the drive's stand-in. It prints
 * the rows shown and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startListsTheFirstHdd() throws Exception {
		MainPageActivity main = Host.start();

		List<String> rows = new ArrayList<String>();
		for (HashMap<String, String> row : main.showingArray) {
			rows.add(row.get(FileUtility.kFileName));
			System.out.println("row: " + row.get(FileUtility.kFileName) + "  " + row.get(FileUtility.kFileURL));
		}
		assertTrue(rows.toString(), rows.containsAll(List.of("Music", "Photos", "Video", "Documents", "Upload")));

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
