/*
 * Tests the application settings page of the settings dialog on a tablet: SSID, password,
 * language, power actions, services and local switches. Each test opens the dialog through
 * SettingsSteps, taps rows, confirms dialogs with answer and checks the result through the device
 * API, local files or the row's switch image. Changes on the device are undone in finally so later
 * tests find it as before. An @After hook stops the polls. After a change the dialog is reopened
 * with reopen before the next step.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.api;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.SettingsSteps.answer;
import static com.teltario.wifihdd.SettingsSteps.go;
import static com.teltario.wifihdd.SettingsSteps.image;
import static com.teltario.wifihdd.SettingsSteps.open;
import static com.teltario.wifihdd.SettingsSteps.reopen;
import static com.teltario.wifihdd.SettingsSteps.row;
import static com.teltario.wifihdd.SettingsSteps.start;
import static com.teltario.wifihdd.SettingsSteps.str;
import static com.teltario.wifihdd.SettingsSteps.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.DeviceUtility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Application settings on a tablet (settings button), jobs 39-44. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingsAppTest {

	private static final int APP = DeviceUtility.DETAIL_APPLICATION;

	@After
	public void stopPolls() {
		SettingsSteps.stop();
	}

	private static ListView app(Dialog d) {
		// Row 1 of the top settings list opens the application page. go returns its detail list.
		return go(d, R.id.list_setting, 1, APP);
	}

	/** Job 39: hide the SSID, then (the drive found again) rename it. */
	@Test
	public void ssidIsHiddenAndRenamed() {
		MainPageActivity main = start();
		try {
			Dialog d = open(main);
			app(d);
			// On the SSID page, row 0 holds the name field and row 1 the hide switch.
			ListView ssid = go(d, R.id.list_setting_detail, 0, DeviceUtility.DETAIL_SSID);
			assertEquals("MyDrive", ((EditText) row(ssid, 0).findViewById(R.id.input_list_edittext)).getText().toString());
			ssid.performItemClick(row(ssid, 1), 1, 1);
			answer(str(R.string.are_you_sure_to_hide_the_ssid), null);
			answer(str(R.string.successfully_changed), null);
			// The device API must now report that the SSID is not broadcast.
			assertTrue(api("GET", "/api/wifi", null).contains("\"broadcast\":false"));

			d = reopen(main, d);
			app(d);
			ssid = go(d, R.id.list_setting_detail, 0, DeviceUtility.DETAIL_SSID);
			assertEquals(R.drawable.setting_off, image(ssid, 1, R.id.on_off_list_img_off_on));
			EditText name = row(ssid, 0).findViewById(R.id.input_list_edittext);
			name.setText("t4Drive");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the field takes Enter 500 ms after the page shows
			// Enter in the name field starts the rename. Two confirmations follow.
			name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			answer(str(R.string.are_you_sure_to_change_ssid), null);
			answer(str(R.string.successfully_changed), null);
			assertTrue(api("GET", "/api/wifi", null).contains("\"ssid\":\"t4Drive\""));
		} finally {
			// The name and broadcast setting are restored even if a step above failed.
			api("PUT", "/api/wifi", "ssid=MyDrive");
			api("PUT", "/api/wifi", "broadcast=true");
		}
	}

	/** Job 40: change the password, turn protection off, then on again with the first password. */
	@Test
	public void passwordIsChangedTurnedOffAndOn() {
		MainPageActivity main = start();
		try {
			Dialog d = open(main);
			app(d);
			ListView pass = go(d, R.id.list_setting_detail, 1, DeviceUtility.DETAIL_PASSWORD);
			// Row 1 changes the password: old, new and confirm are entered in turn, then the
			// device must accept the new one.
			pass.performItemClick(row(pass, 1), 1, 1);
			answer(str(R.string.enter_old_password), "12345678");
			answer(str(R.string.enter_new_password), "t4pass99");
			answer(str(R.string.confirm_new_password), "t4pass99");
			answer(str(R.string.successfully_changed_password), null);
			assertTrue(api("POST", "/api/wifi/password_verify", "password=t4pass99").contains("true"));

			d = reopen(main, d);
			app(d);
			pass = go(d, R.id.list_setting_detail, 1, DeviceUtility.DETAIL_PASSWORD);
			// Row 0 switches protection. Turning it off asks for the current password, and turning
			// it on asks for a new one twice.
			pass.performItemClick(row(pass, 0), 0, 0);
			answer(str(R.string.enter_password), "t4pass99");
			answer(str(R.string.successfully_turned_off_password_protection), null);
			assertTrue(api("GET", "/api/wifi", null).contains("\"encryption\":false"));

			d = reopen(main, d);
			app(d);
			pass = go(d, R.id.list_setting_detail, 1, DeviceUtility.DETAIL_PASSWORD);
			assertEquals(R.drawable.setting_off, image(pass, 0, R.id.on_off_list_img_off_on));
			pass.performItemClick(row(pass, 0), 0, 0);
			answer(str(R.string.enter_new_password), "12345678");
			answer(str(R.string.confirm_new_password), "12345678");
			answer(str(R.string.successfully_turned_on_password_protection), null);
			assertTrue(api("GET", "/api/wifi", null).contains("\"encryption\":true"));
			assertTrue(api("POST", "/api/wifi/password_verify", "password=12345678").contains("true"));
		} finally {
			// Puts back the first password and its security settings in one call.
			api("PUT", "/api/wifi", "password=12345678&security_type=PSK2&enc_type=AES");
		}
	}

	/** Job 41: German, Traditional Chinese, then English again; each restarts the app through the loading screen in it. */
	@Test
	public void languageRestartsTheAppInIt() {
		// Row 10 is ticked at first. Each call's from is the row the previous call picked, so the
		// three calls go to row 3, then row 0, then back to row 10.
		MainPageActivity main = choose(start(), 10, 3, "de", "Interneteinstellungen");
		main = choose(main, 3, 0, "zh_TW", "網際網路設定");
		choose(main, 0, 10, "en", "Internet setting");
	}

	/** Picks the language at row to (row from ticked) and returns the restarted app, checking its locale and settings list. */
	private static MainPageActivity choose(MainPageActivity main, int from, int to, String locale, String internet) {
		Dialog d = open(main);
		app(d);
		ListView langs = go(d, R.id.list_setting_detail, 2, DeviceUtility.DETAIL_LANGUAGE);
		// The language page must list eleven rows.
		assertEquals(11, langs.getAdapter().getCount());
		assertTrue(((CheckBox) row(langs, from).findViewById(R.id.radio_list_checkbox)).isChecked());
		langs.performItemClick(row(langs, to), to, to);
		answer(str(R.string.are_you_sure_to_change_language_to), null);
		answer(str(R.string.successfully_changed), null);
		// After success the dialog closes and the app restarts through the loading screen with
		// reload set.
		assertFalse(d.isShowing());
		Activity loading = Host.next(main);
		assertTrue(loading instanceof LoadingActivity && loading.getIntent().getBooleanExtra("reload", false));
		Activity next = Host.next(loading);
		// The tutorial appears only when its saved status asks for it. Its button passes the start
		// on to the main page.
		if (next instanceof LoadingTutorial) {
			next.findViewById(R.id.btn_tutorial).performClick();
			next = Host.next(next);
		}
		MainPageActivity restarted = SettingsSteps.keep((MainPageActivity) next);
		// The locale is read from the new activity's resources, so it is the language of the
		// restarted app.
		assertEquals(locale, next.getResources().getConfiguration().getLocales().get(0).toString());
		until("the drive listed again", () -> restarted.isWebDavAvailable && restarted.enableButtons);
		Dialog settings = open(restarted);
		// The first row of the top list must carry its name in the new language.
		assertEquals(internet, text(settings.findViewById(R.id.list_setting), 0, R.id.txt_setting_item_name));
		// The dialog is closed before returning, so the next call opens a fresh one on the
		// restarted page.
		settings.dismiss();
		return restarted;
	}

	/** Job 42: shut down, restart and restore factory settings each send the app offline; the reset reaches the drive. */
	@Test
	public void shutDownRestartAndFactoryResetGoOffline() {
		MainPageActivity main = start();
		Dialog d = open(main);
		// The three questions belong to rows 3, 4 and 5, in this order, which is why the row is 3
		// + i.
		int[] asks = { R.string.are_you_sure_to_turn_off_wireless_duo, R.string.are_you_sure_to_restart_wireless_duo,
				R.string.are_you_sure_to_reset_to_factory_defaults };
		try {
			for (int i = 0; i < asks.length; i++) {
				if (i == 2) {
					// Before the factory reset a user-defined network is added. After the reset it
					// must be gone from the list.
					api("POST", "/api/wifi/user_defined", "ssid=t4+Reset&password=&security_type=NONE");
				}
				ListView app = app(d);
				app.performItemClick(row(app, 3 + i), 3 + i, 3 + i);
				answer(str(asks[i]), null);
				// Each action ends in the lost-connection message, and the dialog is reopened for
				// the next row.
				answer(str(R.string.lost_connection_with_wireless_duo), null);
				d = reopen(main, d);
			}
			assertFalse(api("GET", "/api/wifi/list", null).contains("t4 Reset"));
		} finally {
			// The network is deleted in finally too, in case the reset did not remove it. %20 is
			// the space that "+" encoded when it was added.
			api("DELETE", "/api/wifi/user_defined/t4%20Reset", null);
		}
	}

	/** Job 43: each tap turns the drive's Samba or DLNA the other way, the first one too. */
	@Test
	public void sambaAndDlnaTurnTheOtherWay() {
		Dialog d = open(start());
		ListView app = app(d);
		try {
			// Samba is row 6 and DLNA row 7. The predicate looks for "true" or "false" in the
			// service's reply.
			flipTwice(app, 6, on -> api("GET", "/api/service/samba", null).contains(String.valueOf(on)));
			flipTwice(app, 7, on -> api("GET", "/api/service/dlna", null).contains(String.valueOf(on)));
		} finally {
			// Both services are turned back on whatever state the taps left.
			api("PUT", "/api/service/samba", "flag=on");
			api("PUT", "/api/service/dlna", "flag=on");
		}
	}

	/** Job 44: low-battery alert and welcome screen are kept in the app's local files. */
	@Test
	public void lowBatteryAlertAndWelcomeScreenAreKeptInLocalFiles() {
		MainPageActivity main = start();
		ListView app = app(open(main));
		Path files = main.getFilesDir().toPath();
		// Rows 8 and 9 keep "1" or "0" in local files, for the low-battery alert and the welcome
		// screen.
		flipTwice(app, 8, on -> read(files.resolve("userBatteryStatus")).equals(on ? "1" : "0"));
		flipTwice(app, 9, on -> read(files.resolve("userTutorialStatus")).equals(on ? "1" : "0"));
	}

	/** Taps an on/off row twice; after each tap its switch and what it keeps (kept) follow. */
	private static void flipTwice(ListView app, int pos, Predicate<Boolean> kept) {
		// The first tap must reach the opposite of the starting state and the second must return
		// to it. Starting on, for example, gives off and then on.
		boolean was = image(app, pos, R.id.on_off_list_img_off_on) == R.drawable.setting_on;
		for (boolean on : new boolean[] { !was, was }) {
			app.performItemClick(row(app, pos), pos, pos);
			// Each wait ends only when both the kept value and the row's switch image follow the
			// tap.
			until("row " + pos + " " + on, () -> kept.test(on)
					&& image(app, pos, R.id.on_off_list_img_off_on) == (on ? R.drawable.setting_on : R.drawable.setting_off));
		}
	}

	private static String read(Path file) {
		try {
			// A file that does not exist reads as "", so the predicate stays false and until keeps
			// waiting until the file is written.
			return Files.exists(file) ? new String(Files.readAllBytes(file), UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
