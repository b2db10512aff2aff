package com.teltario.wifihdd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** The main screen's file list as its user sees and taps it. */
final class ListScreen {

	private ListScreen() {
	}

	/** The names of the rows shown, in order. */
	static List<String> names(MainPageActivity m) {
		List<String> r = new ArrayList<String>();
		for (HashMap<String, String> row : m.showingArray)
			r.add(row.get(FileUtility.kFileName));
		return r;
	}

	/** Waits until the list is ready and shows the given row. */
	static void shows(MainPageActivity m, String name) {
		until(m, name, () -> names(m).contains(name));
	}

	/** Waits, letting delayed refreshes and animations run, until the list is ready and the condition holds. */
	static void until(MainPageActivity m, String what, BooleanSupplier ok) {
		Host.waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return m.enableButtons && ok.getAsBoolean();
		}, 60);
	}

	/** How often the folder was listed since the test began. */
	static long listings(String path) {
		return ShadowLog.getLogsForTag("setListViewItems").stream().filter(l -> l.msg.endsWith(path)).count();
	}

	/** Opens the partition chooser and returns its list. */
	static ListView chooser(MainPageActivity m) {
		m.findViewById(R.id.layout_main_partition_chooser).performClick();
		return m.parDialog.findViewById(R.id.lv_dialog_des);
	}

	/** Taps the row with the given name. */
	static void tap(MainPageActivity m, String name) {
		int i = names(m).indexOf(name);
		m.mListView.performItemClick(null, i, i);
	}

	/** Taps the folder row and waits for the folder to show the given row. */
	static void open(MainPageActivity m, String folder, String row) {
		tap(m, folder);
		shows(m, row);
	}

	/** Taps a file of a drive folder and returns the Intent it starts. */
	static Intent start(MainPageActivity m, String folder, String file) {
		open(m, folder, file);
		tap(m, file);
		Host.waitUntil("an activity for " + file, () -> shadowOf(m).peekNextStartedActivity() != null, 30);
		return shadowOf(m).getNextStartedActivity();
	}
}
