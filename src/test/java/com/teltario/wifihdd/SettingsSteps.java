/*
 * Drives the settings dialog of a running MainPageActivity in Robolectric tests. open() clicks
 * into the dialog and waits until its five-row main list has finished loading; go() and back()
 * move between that list and a detail page and wait for the page to fill. row(), text() and
 * image() read a list row after scrolling it into view. Every activity started through start() or
 * keep() is recorded in STARTED, and stop() must run after each test to end those polls. answer()
 * finds one of the app's AlertDialogs by its text and confirms it.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the settings tests: open the dialog, go to a page, answer its prompts. */
final class SettingsSteps {

	/**
	 * Static and shared across tests; only stop() empties it, so entries stay here until a test's
	 * cleanup calls it.
	 */
	private static final List<MainPageActivity> STARTED = new ArrayList<MainPageActivity>();

	private SettingsSteps() {
	}

	/** Host.start(), keeping the app so that stop() can end its 5 s poll. */
	static MainPageActivity start() {
		return keep(Host.start());
	}

	/**
	 * Records an activity started some other way than start(); it returns its argument so it can
	 * wrap the call that made it.
	 */
	static MainPageActivity keep(MainPageActivity main) {
		STARTED.add(main);
		return main;
	}

	/** Ends the polls of the apps started; they would go on into the next test and change its settings list. */
	static void stop() {
		for (MainPageActivity main : STARTED) {
			main.stopTimer();
		}
		STARTED.clear();
	}

	/** Opens the settings: the tablet's settings button, or More -> Setting on a phone. */
	static Dialog open(MainPageActivity main) {
		if (AppUtility.isTablet) {
			main.findViewById(R.id.btn_main_setting).performClick();
		} else {
			main.findViewById(R.id.btn_main_more).performClick();
			PlayerTestKit.popup(main).getChildAt(3).performClick();
		}
		// The newest dialog is the settings dialog, because the click above just opened it.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.list_setting);
		// Waits out the first status load before the row check, so that later taps on the main
		// list are not ignored while isloading is set.
		settle(d);
		until("the settings", () -> lv.getChildCount() == 5 && str(R.string.internet_setting).equals(text(lv, 0, R.id.txt_setting_item_name)));
		return d;
	}

	/** Closes the settings once the app has found the drive again (after it went offline) and opens them anew. */
	static Dialog reopen(MainPageActivity main, Dialog d) {
		until("the drive online", () -> main.isWebDavAvailable);
		d.dismiss();
		return open(main);
	}

	/**
	 * The settings ignore main-list taps while they reload their status: a worker sets isloading
	 * and a post to the main looper clears it, so it is seen set before the looper runs again.
	 */
	private static void settle(Dialog d) {
		// Spins for up to 10 s without running the main looper, waiting for the worker to set the
		// flag. Only a post to the main looper clears it, so a false reading here means loading
		// has not started yet. After the 10 s the wait below runs anyway.
		long end = System.currentTimeMillis() + 10000;
		while (!loading(d) && System.currentTimeMillis() < end) {
			Thread.onSpinWait();
		}
		until("the settings loaded", () -> !loading(d));
	}

	private static boolean loading(Dialog d) {
		try {
			// Reads the private field by reflection on the dialog's runtime class. If the field is
			// missing, the reflective failure becomes an AssertionError that fails the test.
			Field f = d.getClass().getDeclaredField("isloading");
			f.setAccessible(true);
			return f.getBoolean(d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The row shown at a position, scrolled into view. */
	static View row(ListView lv, int pos) {
		// A position outside the visible range has no child view. setSelection scrolls to it, and
		// idling the main looper lays the list out so the child exists. For example, with rows 0
		// to 4 visible and pos 6, the list scrolls and the child index becomes 6 minus the new
		// first visible position.
		if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
			lv.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String text(ListView lv, int pos, int id) {
		View row = row(lv, pos);
		// row() returns null when the position has no child even after scrolling; text() then
		// gives null instead of throwing.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image row shows (its image, or its background for the signal bars). */
	static int image(ListView lv, int pos, int id) {
		ImageView v = row(lv, pos).findViewById(id);
		// The signal bars are set as the view's background, so an ImageView with no drawable falls
		// back to its background. The shadow reports the resource id the drawable was created
		// from.
		return shadowOf(v.getDrawable() != null ? v.getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	/** Taps a row of the main or the detail list and waits until the page of that mode is filled. */
	static ListView go(Dialog d, int list, int pos, int mode) {
		ListView lv = d.findViewById(list);
		// The row's position is passed both as position and as id.
		lv.performItemClick(row(lv, pos), pos, pos);
		return shown(d, mode);
	}

	/** Presses the settings' back button, again while a poll's reload refuses it, and waits for the page it goes back to. */
	static ListView back(Dialog d, int mode) {
		View button = d.findViewById(R.id.img_setting_back);
		until("back to settings page " + mode, () -> {
			// Clicks only while the mode still differs, so no extra back press happens once the
			// page is reached. Repeated rounds cover presses the dialog refused while a poll was
			// reloading.
			if (DeviceUtility.DETAIL_MODE != mode)
				button.performClick();
			return DeviceUtility.DETAIL_MODE == mode;
		});
		return shown(d, mode);
	}

	private static ListView shown(Dialog d, int mode) {
		ListView main = d.findViewById(R.id.list_setting), detail = d.findViewById(R.id.list_setting_detail);
		View spinner = d.findViewById(R.id.progressbar_setting);
		// The main list has no mode-specific signal to wait for, so returning to it just waits for
		// the status load to finish.
		if (mode == DeviceUtility.DETAIL_NONE) {
			settle(d);
			return main;
		}
		// A detail page counts as ready only when four things hold: the mode matches, the progress
		// spinner is hidden, the detail list is visible and it has at least one row.
		until("settings page " + mode, () -> DeviceUtility.DETAIL_MODE == mode && spinner.getVisibility() != View.VISIBLE
				&& detail.getVisibility() == View.VISIBLE && detail.getChildCount() > 0);
		return detail;
	}

	/** Waits for a shown alert whose message or title holds the text, types input into it if given, presses OK. */
	static void answer(String shown, String input) {
		// A one-element array lets the lambda hand out the dialog it finds, since captured locals
		// must be effectively final.
		AlertDialog[] found = new AlertDialog[1];
		until("an alert with " + shown, () -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				// getShownDialogs can still hold dismissed dialogs, hence the isShowing check.
				// String.valueOf turns a null message or title into "null", so contains never
				// throws.
				if (x.isShowing() && x instanceof AlertDialog) {
					ShadowAlertDialog a = shadowOf((AlertDialog) x);
					if (String.valueOf(a.getMessage()).contains(shown) || String.valueOf(a.getTitle()).contains(shown)) {
						found[0] = (AlertDialog) x;
						return true;
					}
				}
			}
			return false;
		});
		// When input is given, the alert's custom view must be an EditText; otherwise the cast
		// fails.
		if (input != null) {
			((EditText) shadowOf(found[0]).getView()).setText(input);
		}
		found[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the OK handler's posted work runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
