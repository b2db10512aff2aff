/*
 * Robolectric tests of the launcher and the main page, driven through Host and ListScreen: they
 * write settings files or flip Wi-Fi state first, then build LoadingActivity, LoadingTutorial or
 * MainPageActivity and check where control goes and what the lists show. Several tests change
 * static state that all tests share: WebDavUtility's hosts and HTTP client, and
 * MainPageActivity.SHOW_MODE. Each restores that state in a finally block so later tests see the
 * usual drive. Order matters here: anything the activity reads in onCreate must be saved before
 * the activity is built.
 */
package com.teltario.wifihdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.io.FileOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mends of issue 8's slips in the start and the main screen hold (slip numbers as in the issue). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSlipsTest {

	/** Stores a value in one of the app's own settings files. */
	private static void save(String file, String value) throws Exception {
		// MODE_PRIVATE replaces the file's content, so the value becomes its whole content.
		// Try-with-resources closes the stream before the activity is built, so the activity reads
		// the complete value.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(value.getBytes());
		}
	}

	/** Starts the launcher screen and returns the Intent it goes on with. */
	private static Intent launch(boolean reload) {
		// setup() runs create, start and resume, so the launcher has already chosen its next
		// screen by the time Host.started reads the Intent it started.
		return Host.started(Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("reload", reload)).setup().get());
	}

	/** The main page started straight, as LoadingActivity starts it. */
	private static ActivityController<MainPageActivity> main() {
		// The drive is brought up before building, but the controller is returned uncreated, so a
		// caller can still change state or hosts before calling setup() or create().
		Host.driveUp();
		return Robolectric.buildActivity(MainPageActivity.class, new Intent().putExtra("wifiConnected", true));
	}

	/** Slips 1 and 2: the welcome screen shows once, and the tutorial hands on the start's extras. */
	@Test
	public void tutorialShowsOnceAndPassesTheExtrasOn() throws Exception {
		Host.wifiConnected();
		// A saved "1" makes the launcher go to the tutorial. The last assertion, launching again,
		// must go straight to the main page, so the tutorial appears only once.
		save("userTutorialStatus", "1");
		Intent i = launch(true);
		assertEquals(LoadingTutorial.class.getName(), i.getComponent().getClassName());
		Activity tutorial = Robolectric.buildActivity(LoadingTutorial.class, i).setup().get();
		tutorial.findViewById(R.id.btn_tutorial).performClick();
		i = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), i.getComponent().getClassName());
		// Both extras must survive the hop through the tutorial, not only the one the launcher
		// sets itself.
		assertTrue(i.getBooleanExtra("wifiConnected", false) && i.getBooleanExtra("reload", false));
		assertEquals(MainPageActivity.class.getName(), launch(false).getComponent().getClassName());
	}

	/** Slip 3: a screen recreated in the photo category keeps the category and its list. */
	@Test
	public void recreatedScreenKeepsItsModeAndList() {
		Host.wifiConnected();
		ActivityController<MainPageActivity> c = main().setup();
		// Seeing "Photos" first shows the category list has loaded, so the click below lands on a
		// ready screen.
		ListScreen.shows(c.get(), "Photos");
		c.get().findViewById(R.id.btn_main_photo).performClick();
		ListScreen.shows(c.get(), "sunset.jpg");
		// recreate() destroys the activity and builds a new instance. SHOW_MODE is static, so it
		// is read through the class and compared with the new instance's SHOW_PHOTO.
		MainPageActivity m = c.recreate().get();
		assertEquals(m.SHOW_PHOTO, MainPageActivity.SHOW_MODE);
		ListScreen.shows(m, "sunset.jpg");
	}

	/** Slip 5: a start without the drive lists local storage once. */
	@Test
	public void offlineStartListsLocalStorageOnce() {
		Host.wifiConnected();
		ActivityController<MainPageActivity> c = main();
		// Both hosts are saved here so the finally block can put them back even if an assertion
		// fails.
		String host = WebDavUtility.HOST1, host2 = WebDavUtility.HOST2;
		// Both hosts now name an address where the drive never answers, so the start finds no
		// drive and falls back to local storage.
		WebDavUtility.HOST1 = WebDavUtility.HOST2 = "127.0.0.3";
		try {
			MainPageActivity m = c.setup().get();
			ListScreen.shows(m, "Back");
			assertEquals("Local", m.txtParSelect.getText().toString());
			// Exactly one listing of the cache folder. Two would mean local storage was listed
			// twice on the same start.
			assertEquals(1, ListScreen.listings(FileUtility.ASUS_CACHE));
		} finally {
			// Stops the poll that setup() started, so it cannot keep running into the next test.
			c.get().stopTimer();
			// HOST gets the saved first host as well as HOST1, so the next test starts from HOST1
			// whatever this start left in HOST.
			WebDavUtility.HOST1 = WebDavUtility.HOST = host;
			WebDavUtility.HOST2 = host2;
		}
	}

	/**
	 * Slips 7 and 8: the start reads the saved low-battery choice and fills the drive's summary itself. Wi-Fi reads
	 * as off and the polls are stopped, so no poll can fill it.
	 */
	@Test
	public void startReadsTheBatteryChoiceAndTheSummary() throws Exception {
		// "0" turns the low-battery alert off. It has to be on disk before create(), which is
		// where the choice is read.
		save("userBatteryStatus", "0");
		// Only create() runs, with no start or resume, and the timer is stopped right after, so
		// the summary can only come from the start itself.
		MainPageActivity m = main().create().get();
		m.stopTimer();
		assertFalse(m.powerAlertStatus);
		ListScreen.shows(m, "Music");
		assertNotNull(m.deviceSummaryData);
	}

	/** Slip 10: a listing that fails on the drive unlocks the screen again. */
	@Test
	public void failedListingUnlocksTheScreen() {
		MainPageActivity m = Host.start();
		// The static client now throws on every request, so any listing the screen asks for fails.
		WebDavUtility.httpClient = new HttpClient() {
			@Override
			public int executeMethod(HttpMethod method) {
				throw new IllegalStateException("drive fault");
			}
		};
		String alert = m.getString(R.string.cannot_connect_to_wireless_duo_device);
		try {
			ListScreen.tap(m, "Music");
			// The test waits for the alert text. startsWith allows more text to follow the
			// message.
			Host.until("the alert", () -> String.valueOf(Host.dialogText()).startsWith(alert));
		} finally {
			// The real client is restored even if the wait times out, so no later test inherits
			// the throwing client.
			WebDavUtility.setHttpClient();
		}
		// After the failure the progress bar must be gone, which shows the screen was unlocked.
		assertEquals(View.GONE, m.findViewById(R.id.progressBar_main).getVisibility());
		Host.closeDialog();
		// Back must return to the category list. Finding "Music" there again proves the screen
		// accepts input after the failure.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListScreen.shows(m, "Music");
	}
}
