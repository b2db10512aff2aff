/*
 * Static helpers shared by the tests. start brings the app up as a user would: it waits for the
 * drive server, sets up a Wi-Fi connection, launches LoadingActivity and follows each started
 * Intent through next. It clicks through the tutorial if shown, until MainPageActivity lists a
 * folder. until is the one waiting primitive; it advances the main looper in 100 ms steps and
 * polls, so every helper that waits also runs pending UI work. The dialog, api and touch helpers
 * read dialogs, change server state and inject touches.
 */
package com.teltario.wifihdd;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part under Robolectric: hands each Intent the app starts on to the activity it names,
 * as Android's activity manager does, and waits on the drive's stand-in.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper, its clock too (so animations end and delayed posts run), until the condition holds; fails after 60 s. */
	public static void until(String what, BooleanSupplier condition) {
		// The deadline uses wall-clock time, not the looper clock that idleFor advances, so a
		// condition that never holds fails after 60 real seconds.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Advances the paused looper's clock by 100 ms and runs whatever is due, so delayed
			// posts and animations complete in test time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// A short real sleep lets background threads, such as loader workers and network
				// calls, make progress between polls.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until from starts an activity and returns the Intent it started. */
	public static Intent started(Activity from) {
		until("an activity started by " + from.getLocalClassName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the Intent, so a later call waits for the next start.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until from starts an activity and starts the activity its Intent names. */
	public static Activity next(Activity from) {
		Intent intent = started(from);
		try {
			Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume, so it is ready as a
			// running activity.
			return Robolectric.buildActivity(target, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the drive's stand-in, started beside the tests, takes connections. */
	public static void driveUp() {
		until("the drive's stand-in", () -> {
			// Any IOException, such as a refused connection, counts as not up yet.
			// try-with-resources closes the probe socket at once.
			try (Socket s = new Socket(WebDavUtility.HOST1, 81)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** The phone is on the drive's Wi-Fi. */
	public static void wifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the Wi-Fi entry and the active network are set, so code that checks either one sees
		// a connected Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Starts the app at its launcher, goes through the tutorial on a first run as a new user would,
	 * and waits until the main page lists the first HDD partition of the drive.
	 */
	public static MainPageActivity start() {
		driveUp();
		wifiConnected();
		Activity next = next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		// Only a first run shows the tutorial; its button leads on to the main page.
		if (next instanceof LoadingTutorial) {
			next.findViewById(R.id.btn_tutorial).performClick();
			next = next(next);
		}
		final MainPageActivity main = (MainPageActivity) next;
		// Being available, having buttons enabled and a non-empty adapter are together taken as
		// the folder being shown.
		until("the first HDD's folder", () -> main.isWebDavAvailable && main.enableButtons
				&& main.mListView.getAdapter() != null && main.mListView.getAdapter().getCount() > 0);
		return main;
	}

	/** The names of the songs a playlist holds. */
	public static List<String> songs(String playlist) {
		List<String> r = new ArrayList<String>();
		for (HashMap<String, String> song : XmlUtility.xmlReader(playlist)) {
			r.add(song.get(FileUtility.kFileName));
		}
		return r;
	}

	/** The text of the dialog shown last, or null. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as none. The result is also null when the dialog has no
		// standard message view.
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Whether a dialog with this message is showing. */
	public static boolean showing(String message) {
		// Looks through every dialog shown so far, not only the latest, so a message under a later
		// dialog is still found.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.findViewById(android.R.id.message);
			if (d.isShowing() && m != null && message.equals(m.getText().toString()))
				return true;
		}
		return false;
	}

	/** Presses a button of the alert dialog shown last. */
	public static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the work the button's click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the dialog shown last, as its OK button does. */
	public static void closeDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An AlertDialog closes through its positive button, so that button's handler runs; other
		// dialogs are only dismissed.
		if (d instanceof AlertDialog) {
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if (d != null) {
			d.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the drive's stand-in directly (to set, read or restore its state); returns the body. */
	public static String api(String method, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + WebDavUtility.HOST1 + path).openConnection();
			c.setRequestMethod(method);
			if (form != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(form.getBytes(UTF_8));
			}
			// getInputStream throws IOException for an error status, so a failed call reaches the
			// caller as the exception below.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (IOException e) {
			// Wrapped as unchecked, so tests and lambdas need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	/** Touches the view as a finger does (down, up). */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time at (1, 1) in view coordinates, giving a tap with no
		// movement.
		touch(v, t, t, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, t, t, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the view one touch event of a finger. */
	public static void touch(View v, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled right after dispatch, so the receiving view must not keep the event.
		e.recycle();
	}
}
