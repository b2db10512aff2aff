package com.teltario.wifihdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.adapter.ListSearchAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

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
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(value.getBytes());
		}
	}

	/** Starts the launcher screen and returns the Intent it goes on with. */
	private static Intent launch(boolean reload) {
		Activity l = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("reload", reload)).setup().get();
		Host.waitUntil("the loading screen to go on", () -> shadowOf(l).peekNextStartedActivity() != null, 20);
		return shadowOf(l).getNextStartedActivity();
	}

	/** The main page started straight, as LoadingActivity starts it. */
	private static ActivityController<MainPageActivity> main() {
		Host.driveUp();
		return Robolectric.buildActivity(MainPageActivity.class, new Intent().putExtra("wifiConnected", true));
	}

	/** A finger tap: the touch, then the click it makes. */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Slips 1 and 2: the welcome screen shows once, and the tutorial hands on the start's extras. */
	@Test
	public void tutorialShowsOnceAndPassesTheExtrasOn() throws Exception {
		Host.wifiConnected();
		save("userTutorialStatus", "1");
		Intent i = launch(true);
		assertEquals(LoadingTutorial.class.getName(), i.getComponent().getClassName());
		Activity tutorial = Robolectric.buildActivity(LoadingTutorial.class, i).setup().get();
		tutorial.findViewById(R.id.btn_tutorial).performClick();
		i = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("wifiConnected", false) && i.getBooleanExtra("reload", false));
		assertEquals(MainPageActivity.class.getName(), launch(false).getComponent().getClassName());
	}

	/** Slip 3: a screen recreated in the photo category keeps the category and its list. */
	@Test
	public void recreatedScreenKeepsItsModeAndList() {
		Host.wifiConnected();
		ActivityController<MainPageActivity> c = main().setup();
		ListScreen.shows(c.get(), "Photos");
		c.get().findViewById(R.id.btn_main_photo).performClick();
		ListScreen.shows(c.get(), "sunset.jpg");
		MainPageActivity m = c.recreate().get();
		assertEquals(m.SHOW_PHOTO, MainPageActivity.SHOW_MODE);
		ListScreen.shows(m, "sunset.jpg");
	}

	/** Slip 4: after More -> Search on a phone, closing the More popup again keeps search mode, and a result opens its file. */
	@Test
	public void moreSearchResultOpensItsFile() {
		MainPageActivity m = Host.start();
		touch(m.findViewById(R.id.btn_main_more));
		ViewGroup more = shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		more.getChildAt(0).performClick();
		assertEquals(m.SHOW_SEARCH, MainPageActivity.SHOW_MODE);
		EditText search = m.findViewById(R.id.edit_search);
		search.setText("sunset");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.waitUntil("the results", () -> m.mListView.getAdapter() instanceof ListSearchAdapter, 30);
		touch(m.findViewById(R.id.btn_main_more));
		shadowOf(m.getApplication()).getLatestPopupWindow().dismiss();
		m.mListView.performItemClick(null, 0, 0);
		Host.waitUntil("the photo viewer", () -> shadowOf(m).peekNextStartedActivity() != null, 30);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").endsWith(FileUtility.allFileManager.searchArray.get(0).get(FileUtility.kFileURL)));
	}

	/** Slip 5: a start without the drive lists local storage once. */
	@Test
	public void offlineStartListsLocalStorageOnce() {
		Host.wifiConnected();
		ActivityController<MainPageActivity> c = main();
		String host = WebDavUtility.HOST1, host2 = WebDavUtility.HOST2;
		WebDavUtility.HOST1 = WebDavUtility.HOST2 = "127.0.0.3";
		try {
			MainPageActivity m = c.setup().get();
			ListScreen.shows(m, "Back");
			assertEquals("Local", m.txtParSelect.getText().toString());
			assertEquals(1, ListScreen.listings(FileUtility.ASUS_CACHE));
		} finally {
			c.get().stopTimer();
			WebDavUtility.HOST1 = WebDavUtility.HOST = host;
			WebDavUtility.HOST2 = host2;
		}
	}

	/** Slips 9 and 6: a language change during an upload restarts the app, which then starts in the stored language. */
	@Test
	public void languageChangeDuringAnUploadRestartsInTheNewLanguage() throws Exception {
		MainPageActivity m = Host.start();
		File song = new File(FileUtility.ASUS_CACHE_MUSIC, "t1-up-" + System.nanoTime() + ".mp3");
		assertTrue(song.createNewFile());
		ListScreen.chooser(m).performItemClick(null, 0, 0);
		ListScreen.shows(m, "Music");
		ListScreen.open(m, "Music", song.getName());
		m.findViewById(R.id.btn_edit).performClick();
		ListScreen.tap(m, song.getName());
		Host.waitUntil("the selection", () -> m.selectedItemList.size() == 1, 30);
		m.findViewById(R.id.btn_edit_upload_download).performClick();
		m.setLanguage(m, "fr", "null");
		Host.closeDialog();
		Activity loading = Host.next(m);
		assertTrue(loading.getIntent().getBooleanExtra("reload", false));
		Host.waitUntil("the loading screen to go on", () -> shadowOf(loading).peekNextStartedActivity() != null, 20);
		MainPageActivity restarted = (MainPageActivity) Host.next(loading);
		assertEquals(new Locale("fr"), restarted.getResources().getConfiguration().locale);
		ListScreen.shows(restarted, "Music");
		String done = m.getString(R.string.successfully_uploaded_to_hdd);
		Host.waitUntil("the upload", () -> String.valueOf(Host.dialogText()).startsWith(done), 30);
		assertTrue(new File("target/drive/sda1/Upload", song.getName()).delete());
	}

	/**
	 * Slips 7 and 8: the start reads the saved low-battery choice and fills the drive's summary itself. Wi-Fi reads
	 * as off and the polls are stopped, so no poll can fill it.
	 */
	@Test
	public void startReadsTheBatteryChoiceAndTheSummary() throws Exception {
		save("userBatteryStatus", "0");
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
		WebDavUtility.httpClient = new HttpClient() {
			@Override
			public int executeMethod(HttpMethod method) {
				throw new IllegalStateException("drive fault");
			}
		};
		String alert = m.getString(R.string.cannot_connect_to_wireless_duo_device);
		try {
			ListScreen.tap(m, "Music");
			Host.waitUntil("the alert", () -> String.valueOf(Host.dialogText()).startsWith(alert), 30);
		} finally {
			WebDavUtility.setHttpClient();
		}
		assertEquals(View.GONE, m.findViewById(R.id.progressBar_main).getVisibility());
		Host.closeDialog();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListScreen.shows(m, "Music");
	}
}
