/*
 * Drives the main screen's file list the way a user would. names() reads the rows from the
 * activity's showingArray, and shows() and click() wait through Host.until for enableButtons
 * before anything acts. tap() picks whichever of the list or grid view is visible, scrolls the row
 * into sight and clicks it; select(), open() and openFile() chain taps with waits on top of it.
 * folder() makes folders under target/drive/sda1 and records them in the shared MADE list, which
 * removeMade() deletes and empties after each test.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowLog;

/** The main screen's file list as its user sees and taps it. */
final class ListScreen {

	private ListScreen() {
	}

	/** The names of the rows shown, in order. */
	static List<String> names(MainPageActivity m) {
		List<String> r = new ArrayList<String>();
		// Each row is a map read under FileUtility.kFileName, so a row lacking that key adds null;
		// either way the result keeps showingArray's positions, which is why row() indexes match
		// item positions.
		for (HashMap<String, String> row : m.showingArray)
			r.add(row.get(FileUtility.kFileName));
		return r;
	}

	/** Position of the row named so, or -1. */
	static int row(MainPageActivity m, String name) {
		return names(m).indexOf(name);
	}

	/** Waits until the list is ready and shows the given row. */
	static void shows(MainPageActivity m, String name) {
		// enableButtons is waited for along with the name, so a later tap never lands while the
		// screen still refuses input.
		Host.until(name + " listed", () -> m.enableButtons && names(m).contains(name));
	}

	/** How often the folder was listed since the test began. */
	static long listings(String path) {
		// Every line logged under "setListViewItems" counts if it ends with the path, so "/a" also
		// matches a line for "/b/a"; callers compare counts taken before and after an action.
		return ShadowLog.getLogsForTag("setListViewItems").stream().filter(l -> l.msg.endsWith(path)).count();
	}

	/** Opens the partition chooser and returns its list. */
	static ListView chooser(MainPageActivity m) {
		m.findViewById(R.id.layout_main_partition_chooser).performClick();
		return m.parDialog.findViewById(R.id.lv_dialog_des);
	}

	/** Taps the row (or grid cell) named so once it is listed, scrolled into sight as a user does. */
	static void tap(MainPageActivity m, String name) {
		shows(m, name);
		// The list view is used when visible, otherwise the grid view, so one position works in
		// either layout.
		AbsListView list = m.mListView.getVisibility() == View.VISIBLE ? m.mListView : m.mGridView;
		int i = row(m, name);
		// The position doubles as the id, and the view clicked is the on-screen child for that
		// position.
		list.performItemClick(inSight(list, i), i, i);
	}

	/** Row i of the list, scrolled into sight as the user does. */
	static View inSight(AbsListView list, int i) {
		list.setSelection(i);
		// getChildAt takes an index among the children on screen, not an adapter position, hence
		// the subtraction: with row 10 first in sight, row 12 is child 2. setSelection only asks
		// for the scroll, so the wait lasts until layout has made that child.
		Host.until("row " + i + " in sight", () -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Presses the button once the screen takes input. */
	static void click(MainPageActivity m, int id) {
		Host.until("buttons on", () -> m.enableButtons);
		m.findViewById(id).performClick();
	}

	/** Enters edit mode and selects the rows named so. */
	static void select(MainPageActivity m, String... names) {
		click(m, R.id.btn_edit);
		for (String name : names) {
			// The size is taken before the tap, so the wait ends only when this tap has added a
			// selection, not on an earlier one.
			int n = m.selectedItemList.size();
			tap(m, name);
			Host.until(name + " selected", () -> m.selectedItemList.size() > n);
		}
	}

	/** Taps the folder row and waits for the folder to show the given row. */
	static void open(MainPageActivity m, String folder, String row) {
		tap(m, folder);
		shows(m, row);
	}

	/** Opens a drive folder, then a file of it; returns the activity the file starts. */
	static Activity openFile(MainPageActivity m, String folder, String file) {
		open(m, folder, file);
		tap(m, file);
		return Host.next(m);
	}

	/**
	 * Shared by every test in the run; folder() adds to it and removeMade() empties it.
	 */
	static final List<Path> MADE = new ArrayList<Path>();

	/**
	 * A fresh folder on the drive's first HDD, removed by removeMade(), with the files named, each given
	 * as its name and the stand-in's file it copies; a source "big" makes a 1200 by 900 photo. All share
	 * one date, so they are listed by name.
	 */
	static Path folder(String... files) throws IOException {
		// System.nanoTime in the name keeps the folders of successive tests apart.
		Path dir = Files.createDirectories(Paths.get("target/drive/sda1/t-" + System.nanoTime()));
		MADE.add(dir);
		// Arguments alternate name and source: ("a.jpg", "Photos/sunset.jpg", "b.txt", "big")
		// makes a copy and a new 1200 by 900 JPEG; an odd count throws on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			Path f = dir.resolve(files[i]);
			if (files[i + 1].equals("big"))
				ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", f.toFile());
			else
				Files.copy(Paths.get("stubs/drive/sda1", files[i + 1]), f);
			// One fixed time on every file, so no ordering by date can separate them.
			Files.setLastModifiedTime(f, FileTime.fromMillis(1500000000000L));
		}
		return dir;
	}

	/** Removes the folders the test put on the drive. */
	static void removeMade() throws IOException {
		for (Path d : MADE)
			if (Files.exists(d))
				try (Stream<Path> s = Files.walk(d)) {
					// Reverse order puts deeper paths first, so files go before their folder;
					// File.delete reports failure by returning false, so a failed delete passes
					// silently.
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
		// Emptied so the next test's cleanup does not revisit folders already gone.
		MADE.clear();
	}
}
