package com.teltario.wifihdd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.Utilities.XmlUtility;

import java.io.IOException;
import java.net.Socket;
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

	/** Runs the main looper until the condition holds; fails after the given seconds. */
	public static void waitUntil(String what, BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the next Intent started by from names; null when there is none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(target, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the drive's stand-in, started beside the tests, takes connections. */
	public static void driveUp() {
		waitUntil("the drive's stand-in", () -> {
			try (Socket s = new Socket(WebDavUtility.HOST1, 81)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 30);
	}

	/** The phone is on the drive's Wi-Fi. */
	public static void wifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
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
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitUntil("the loading screen to go on", () -> shadowOf(loading).peekNextStartedActivity() != null, 20);
		Activity next = next(loading);
		if (next instanceof LoadingTutorial) {
			next.findViewById(R.id.btn_tutorial).performClick();
			next = next(next);
		}
		final MainPageActivity main = (MainPageActivity) next;
		waitUntil("the first HDD's folder", () -> main.isWebDavAvailable && main.enableButtons
				&& main.mListView.getAdapter() != null && main.mListView.getAdapter().getCount() > 0, 60);
		return main;
	}

	/** Position of the row named so in the main page's list, or -1. */
	public static int row(MainPageActivity main, String name) {
		for (int i = 0; i < main.showingArray.size(); i++) {
			if (name.equals(main.showingArray.get(i).get(FileUtility.kFileName))) {
				return i;
			}
		}
		return -1;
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
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Closes the dialog shown last, as its OK button does. */
	public static void closeDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog) {
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if (d != null) {
			d.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
