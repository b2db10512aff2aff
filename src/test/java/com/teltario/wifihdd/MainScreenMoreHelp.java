/*
 * Small Robolectric helpers for the More tests. popup() fetches the latest popup window from the
 * application's shadow, while titles() and popupRow() read and tap the rows of the view
 * PlayerTestKit.popup returns. more() waits for enableButtons and touches the More button, and
 * controller() reads the shadow's private "controller" field to reach lifecycle calls such as
 * pause and configurationChange.
 */
package com.teltario.wifihdd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Small helpers of the MainScreenMore* tests. */
final class MainScreenMoreHelp {

	private MainScreenMoreHelp() {
	}

	static PopupWindow popup(MainPageActivity main) {
		return shadowOf(main.getApplication()).getLatestPopupWindow();
	}

	/** The titles of the popup's rows, trimmed. */
	static List<String> titles(MainPageActivity main) {
		List<String> r = new ArrayList<String>();
		ViewGroup rows = PlayerTestKit.popup(main);
		for (int i = 0; i < rows.getChildCount(); i++)
			r.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().trim());
		return r;
	}

	/** Taps row i of the popup shown last. */
	static void popupRow(MainPageActivity main, int i) {
		PlayerTestKit.popup(main).getChildAt(i).performClick();
		// Idling the main looper runs what the click posted, so the row's action has finished when
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the phone's More popup with a finger. */
	static void more(MainPageActivity main) {
		Host.until("buttons on", () -> main.enableButtons);
		Host.touch(main.findViewById(R.id.btn_main_more));
	}

	/** The lifecycle controller Robolectric made for the activity. */
	static ActivityController<?> controller(Activity a) {
		// The field is read by name, so a Robolectric version without it fails here.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}
}
