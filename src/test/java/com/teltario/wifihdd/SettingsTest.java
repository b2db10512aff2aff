/*
 * Robolectric tests of the settings dialog against the drive's HTTP API. They cover the main
 * list's rows and connected SSID, the Wi-Fi page's signal, lock and connected marks, connecting,
 * disconnecting and removing profiles, and the add dialog's SSID and key checks. Each test sets
 * drive state with Host.api, works the UI through SettingsSteps, then checks both the UI and the
 * API's JSON. Finally blocks disconnect the drive and delete test profiles, so later tests start
 * from a disconnected drive.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.api;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.SettingsSteps.answer;
import static com.teltario.wifihdd.SettingsSteps.back;
import static com.teltario.wifihdd.SettingsSteps.go;
import static com.teltario.wifihdd.SettingsSteps.image;
import static com.teltario.wifihdd.SettingsSteps.open;
import static com.teltario.wifihdd.SettingsSteps.row;
import static com.teltario.wifihdd.SettingsSteps.start;
import static com.teltario.wifihdd.SettingsSteps.str;
import static com.teltario.wifihdd.SettingsSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.DeviceUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the main list and the drive's Internet (Wi-Fi) page, jobs 35-38, and the key check of issue 3. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The detail mode go() waits for after tapping row 0, Internet setting.
	 */
	private static final int WIFI = DeviceUtility.DETAIL_WIFI;

	/**
	 * Runs after failures too, so no activity's poll keeps reloading a settings list during the
	 * next test.
	 */
	@After
	public void stopPolls() {
		SettingsSteps.stop();
	}

	/** Job 35 on a phone (More -> Setting); the SSID the drive connects to appears under Internet setting. */
	@Test
	public void mainListShowsTheConnectedSsidAndMailsSupport() {
		MainPageActivity main = start();
		Dialog d = open(main);
		ListView lv = d.findViewById(R.id.list_setting);
		// The five main-list rows, checked by position.
		int[] names = { R.string.internet_setting, R.string.application_settings, R.string.help, R.string.about, R.string.online_support };
		for (int i = 0; i < names.length; i++) {
			assertEquals(str(names[i]), text(lv, i, R.id.txt_setting_item_name));
		}
		try {
			// Tells the drive it is connecting to HomeNet; the wait then lets the app's poll bring
			// that SSID into row 0. The finally disconnects even if the wait times out.
			api("PUT", "/api/wifi", "connecting_wifi_ssid=HomeNet");
			until("HomeNet under Internet setting", () -> "HomeNet".equals(text(lv, 0, R.id.txt_setting_detail)));
		} finally {
			api("POST", "/api/wifi/disconnect", null);
		}
		// Row 4 is online support. Its tap starts a chooser, and the chooser's EXTRA_INTENT holds
		// the send-mail intent checked below.
		lv.performItemClick(row(lv, 4), 4, 4);
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Job 36 on a tablet (settings button): sorted by signal; back writes the SSID to Internet setting only. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void wifiListShowsSignalLockAndConnectedMark() {
		// Sets the connection before the app starts, so the first load of the Wi-Fi page already
		// marks HomeNet.
		api("PUT", "/api/wifi", "connecting_wifi_ssid=HomeNet");
		try {
			Dialog d = open(start());
			ListView w = go(d, R.id.list_setting, 0, WIFI);
			// Rows are expected strongest signal first, from line_04 for HomeNet down to line_01
			// for Saved Net. CoffeeShop at index 1 is the one row without a lock, and HomeNet at
			// index 0 is the one with the connected mark.
			String[] names = { "HomeNet", "CoffeeShop", "Office", "Saved Net" };
			int[] bars = { R.drawable.line_04, R.drawable.line_03, R.drawable.line_02, R.drawable.line_01 };
			for (int i = 0; i < names.length; i++) {
				assertEquals(names[i], text(w, i, R.id.txt_sett_del_wifi_name));
				assertEquals(names[i], bars[i], image(w, i, R.id.img_sett_detail_wifi_signal));
				assertEquals(names[i], i == 1 ? View.INVISIBLE : View.VISIBLE, row(w, i).findViewById(R.id.img_sett_detail_wifi_lock).getVisibility());
				assertEquals(names[i], i == 0 ? View.VISIBLE : View.INVISIBLE, row(w, i).findViewById(R.id.img_wifi_setting_connected).getVisibility());
			}
			// Back to the main list: the SSID shows under row 0, and row 1's detail stays empty.
			ListView lv = back(d, DeviceUtility.DETAIL_NONE);
			assertEquals("HomeNet", text(lv, 0, R.id.txt_setting_detail));
			assertEquals("", text(lv, 1, R.id.txt_setting_detail));
		} finally {
			api("POST", "/api/wifi/disconnect", null);
		}
	}

	/** Job 37: a password only for a secured network; a connected one disconnects; a saved profile is removed. */
	@Test
	public void connectDisconnectAndRemoveAProfile() {
		// Adds a saved profile first. The form-encoded "+" in t4+Saved decodes to a space, giving
		// the "t4 Saved" tapped below and deleted as t4%20Saved.
		api("POST", "/api/wifi/user_defined", "ssid=t4+Saved&password=t4secret1&security_type=PSK2");
		try {
			Dialog d = open(start());
			ListView w = go(d, R.id.list_setting, 0, WIFI);
			// CoffeeShop needs no password, so its connect dialog hides the input field; cancel
			// closes the dialog without connecting.
			Dialog c = tap(w, "CoffeeShop");
			assertEquals(View.GONE, c.findViewById(R.id.view_input_edittext).getVisibility());
			c.findViewById(R.id.btn_wificonntectDialog_cancel).performClick();
			c = tap(w, "HomeNet");
			((EditText) c.findViewById(R.id.view_input_edittext)).setText("homepass1");
			c.findViewById(R.id.btn_wificonntectDialog_connect).performClick();
			// Connecting makes the app ask the user to rejoin the drive's network. After OK, the
			// API must report HomeNet as connected.
			answer(str(R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi), null);
			assertTrue(api("GET", "/api/wifi", null).contains("\"connected_ssid\":\"HomeNet\""));

			// Leaving and re-entering the page reloads it, so HomeNet now shows as connected and
			// its dialog's connect button reads Disconnect.
			back(d, DeviceUtility.DETAIL_NONE);
			ListView w2 = go(d, R.id.list_setting, 0, WIFI);
			c = tap(w2, "HomeNet");
			assertEquals(str(R.string.disconnect), ((TextView) c.findViewById(R.id.btn_wificonntectDialog_connect)).getText().toString());
			c.findViewById(R.id.btn_wificonntectDialog_connect).performClick();
			// Waits for both the row's mark and the API's empty connected_ssid, since either can
			// lag the other.
			until("HomeNet disconnected", () -> row(w2, 0).findViewById(R.id.img_wifi_setting_connected).getVisibility() != View.VISIBLE
					&& api("GET", "/api/wifi", null).contains("\"connected_ssid\":\"\""));

			c = tap(w2, "t4 Saved");
			// The remove button is expected on a saved profile's dialog.
			assertEquals(View.VISIBLE, c.findViewById(R.id.btn_wificonntectDialog_removed).getVisibility());
			c.findViewById(R.id.btn_wificonntectDialog_removed).performClick();
			answer(str(R.string.selected_wifi_network_profile_is_removed), null);
			assertFalse(api("GET", "/api/wifi/list", null).contains("t4 Saved"));
		} finally {
			// Runs even if a step above failed, leaving the drive disconnected and without the
			// test profile.
			api("POST", "/api/wifi/disconnect", null);
			api("DELETE", "/api/wifi/user_defined/t4%20Saved", null);
		}
	}

	/** Job 38: "+" adds a profile; an open one needs only its SSID, which must not be blank, nor for a secured one. */
	@Test
	public void plusAddsAProfile() {
		try {
			Dialog d = open(start());
			go(d, R.id.list_setting, 0, WIFI);
			// Spinner entry 1 takes a WEP key. With a blank SSID, OK is refused with the
			// blank-SSID alert and the add dialog stays open.
			Dialog wep = plus(d, "", 1);
			((EditText) wep.findViewById(R.id.edit_wifiDialog_password_WEP)).setText("abcde");
			wep.findViewById(R.id.btn_wifiDialog_ok).performClick();
			answer(str(R.string.ssid_network_name_cannot_be_blank), null);
			assertTrue(wep.isShowing());
			wep.cancel();
			// Spinner entry 0 needs no key, so only the SSID is checked. Once the SSID is typed,
			// the profile is saved with security_type NONE and the dialog closes.
			Dialog add = plus(d, "", 0);
			add.findViewById(R.id.btn_wifiDialog_ok).performClick();
			answer(str(R.string.ssid_network_name_cannot_be_blank), null);
			((EditText) add.findViewById(R.id.edit_wifiDialog_ssid)).setText("t4 Open");
			add.findViewById(R.id.btn_wifiDialog_ok).performClick();
			answer(str(R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi), null);
			assertFalse(add.isShowing());
			assertTrue(api("GET", "/api/wifi/list", null).contains("\"ssid\":\"t4 Open\",\"security_type\":\"NONE\""));
		} finally {
			api("DELETE", "/api/wifi/user_defined/t4%20Open", null);
		}
	}

	/** Issue 3: WEP takes 5 or 13 characters or 10 or 26 hex digits, WPA 8-63 characters or 64 hex digits. */
	@Test
	public void addDialogChecksWepAndWpaKeys() {
		// The table holds four keys, each with its spinner entry and expected outcome. hex +
		// hex.substring(6) is 16 + 10 = 26 hex digits, a valid WEP key. "abcdefghij" has 10
		// characters but g to j are not hex, so it is rejected. For entry 3, 64 'g's are 64
		// characters that are not hex, so they are rejected. "abcd1234" has 8 characters and is
		// accepted.
		String hex = "0123456789abcdef";
		Object[][] keys = { { 1, "abcdefghij", false }, { 1, hex + hex.substring(6), true }, { 3, "g".repeat(64), false },
				{ 3, "abcd1234", true } };
		try {
			Dialog d = open(start());
			go(d, R.id.list_setting, 0, WIFI);
			for (Object[] k : keys) {
				// Entry 1 fills the WEP key field; other entries fill the general password field.
				boolean wep = (int) k[0] == 1, good = (boolean) k[2];
				Dialog add = plus(d, "t4 Key", (int) k[0]);
				EditText key = add.findViewById(wep ? R.id.edit_wifiDialog_password_WEP : R.id.edit_wifiDialog_password);
				assertEquals(View.VISIBLE, key.getVisibility());
				key.setText((String) k[1]);
				add.findViewById(R.id.btn_wifiDialog_ok).performClick();
				// The awaited alert depends on the outcome: the reconnect prompt for an accepted
				// key, otherwise the WEP or WPA key rule.
				answer(str(good ? R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi
						: wep ? R.string.password_for_wep_security_type_must_be_either_5_13_ascii_characters_or_10_26_hexdecimal_digits
								: R.string.password_for_wpa_wpa2_security_type_must_be_either_8_63_ascii_characters_or_8_64_hexdecimal_digits), null);
				// An accepted key appears as a profile password and closes the dialog. A rejected
				// one is not saved and leaves the dialog open; cancel closes it either way before
				// the next round.
				assertEquals(k[1] + "", good, api("GET", "/api/wifi/list", null).contains("\"password\":\"" + k[1] + "\""));
				assertEquals(k[1] + "", !good, add.isShowing());
				add.cancel();
			}
		} finally {
			// Every round uses the SSID "t4 Key", so one delete removes what the rounds saved.
			api("DELETE", "/api/wifi/user_defined/t4%20Key", null);
		}
	}

	private static Dialog tap(ListView w, String ssid) {
		// Walks every adapter item, scrolling each into view through text(), and returns the
		// dialog the tap just opened.
		for (int i = 0; i < w.getAdapter().getCount(); i++) {
			if (ssid.equals(text(w, i, R.id.txt_sett_del_wifi_name))) {
				w.performItemClick(row(w, i), i, i);
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError(ssid + " not listed");
	}

	/** Opens the add dialog with "+" and fills in the SSID and the security type. */
	private static Dialog plus(Dialog d, String ssid, int type) {
		View plus = d.findViewById(R.id.btn_setting_plus);
		// The "+" button must be visible on the Wi-Fi page before it is clicked.
		assertEquals(View.VISIBLE, plus.getVisibility());
		plus.performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_wifiDialog_ssid)).setText(ssid);
		((Spinner) add.findViewById(R.id.list_wifiDialog_type)).setSelection(type);
		// Idles the main looper so the dialog reacts to the new security type before the caller
		// checks or fills its fields.
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}
}
