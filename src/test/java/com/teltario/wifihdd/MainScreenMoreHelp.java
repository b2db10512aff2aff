package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Small helpers of the MainScreenMore* tests. */
final class MainScreenMoreHelp {

	private MainScreenMoreHelp() {
	}

	/** Like Host.waitUntil, but lets the app's clock run too, so animations end and delayed posts run. */
	static void await(String what, BooleanSupplier condition, int seconds) {
		Host.waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		}, seconds);
	}

	static final List<Path> MADE = new ArrayList<Path>();

	/** A fresh folder on the drive's first HDD holding the given files; removed by removeMade(). */
	static Path driveFolder(String... files) throws IOException {
		Path dir = Files.createDirectories(Paths.get("target/drive/sda1/t2-" + System.nanoTime()));
		MADE.add(dir);
		for (String f : files)
			Files.write(dir.resolve(f), ("text of " + f).getBytes("UTF-8"));
		return dir;
	}

	/** Removes the folders this test put on the drive. */
	static void removeMade() throws IOException {
		for (Path d : MADE)
			try (Stream<Path> s = Files.walk(d)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		MADE.clear();
	}

	/** Taps the row named so, once it is shown, as a user would. */
	static void tap(MainPageActivity main, String name) {
		ListView lv = main.mListView;
		await(name + " listed", () -> main.enableButtons && row(main, name) >= 0 && lv.getChildCount() > 0, 60);
		int pos = row(main, name);
		lv.setSelection(pos);
		await(name + " on screen", () -> lv.getChildAt(pos - lv.getFirstVisiblePosition()) != null, 10);
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
	}

	/** Presses the button once the screen takes input. */
	static void click(MainPageActivity main, int id) {
		await("buttons on", () -> main.enableButtons, 60);
		main.findViewById(id).performClick();
	}

	/** Enters edit mode and selects the row named so. */
	static void select(MainPageActivity main, String name) {
		click(main, R.id.btn_edit);
		tap(main, name);
		await(name + " selected", () -> main.selectedItemList.size() == 1, 30);
	}

	/** Touches the view as a finger does (down, up). */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow popup(MainPageActivity main) {
		return shadowOf(main.getApplication()).getLatestPopupWindow();
	}

	/** The rows of the popup shown last. */
	static ViewGroup popupRows(MainPageActivity main) {
		return (ViewGroup) popup(main).getContentView().findViewById(R.id.tracks);
	}

	/** The titles of the popup's rows, trimmed. */
	static List<String> titles(MainPageActivity main) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < popupRows(main).getChildCount(); i++)
			r.add(((TextView) popupRows(main).getChildAt(i).findViewById(R.id.tv_title)).getText().toString().trim());
		return r;
	}

	/** Taps row i of the popup shown last. */
	static void popupRow(MainPageActivity main, int i) {
		popupRows(main).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a dialog with this message is showing. */
	static boolean showing(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.findViewById(android.R.id.message);
			if (d.isShowing() && m != null && message.equals(m.getText().toString()))
				return true;
		}
		return false;
	}

	/** Opens the phone's More popup with a finger. */
	static void more(MainPageActivity main) {
		await("buttons on", () -> main.enableButtons, 60);
		touch(main.findViewById(R.id.btn_main_more));
	}

	/** The lifecycle controller Robolectric made for the activity. */
	static ActivityController<?> controller(Activity a) {
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** Presses a button of the alert dialog shown last. */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
