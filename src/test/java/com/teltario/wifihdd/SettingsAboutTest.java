/*
 * Tests the About and Help pages of the settings dialog on a phone. SettingsSteps opens the dialog
 * and moves between pages and rows, Host.api changes the device's state, and answer confirms each
 * dialog in turn. The tests change the user count, the drive's address and its ip_change flag, all
 * of which are shared, so each puts them back in finally. An @After hook stops the polls after
 * every test.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.api;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.SettingsSteps.answer;
import static com.teltario.wifihdd.SettingsSteps.back;
import static com.teltario.wifihdd.SettingsSteps.go;
import static com.teltario.wifihdd.SettingsSteps.open;
import static com.teltario.wifihdd.SettingsSteps.row;
import static com.teltario.wifihdd.SettingsSteps.start;
import static com.teltario.wifihdd.SettingsSteps.str;
import static com.teltario.wifihdd.SettingsSteps.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** About and Help, jobs 45 and 46, on a phone (More -> Setting). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	/**
	 * ABOUT and INFO are the detail pages go waits for when opening rows.
	 */
	private static final int ABOUT = DeviceUtility.DETAIL_ABOUT, INFO = DeviceUtility.DETAIL_DISPLAY;

	@After
	public void stopPolls() {
		// Stops the polls after every test, including failed ones, so none keeps running into the
		// next test.
		SettingsSteps.stop();
	}

	/** Job 45: connected devices (as many as the drive counts), device information, and the drive's IP changed from HOST1 to HOST2. */
	@Test
	public void aboutListsUsersAndDeviceAndChangesTheIp() {
		MainPageActivity main = start();
		Dialog d = open(main);
		go(d, R.id.list_setting, 3, ABOUT);
		// The count goes back to 1 in finally, before the assertions run, so the device is reset
		// even if opening the page fails.
		api("PUT", "/stub/device", "user_count=2");
		ListView users;
		try {
			users = go(d, R.id.list_setting_detail, 0, DeviceUtility.DETAIL_USER);
		} finally {
			api("PUT", "/stub/device", "user_count=1");
		}
		assertEquals(2, users.getCount());
		assertEquals("android-phone-1", text(users, 0, R.id.txt_sett_det_user_name));
		assertEquals("android-phone-2", text(users, 1, R.id.txt_sett_det_user_name));
		back(d, ABOUT);
		// Once the drive reports one user again, the main page must clear multiUsers.
		until("one user", () -> !main.multiUsers);
		ListView info = go(d, R.id.list_setting_detail, 1, INFO);
		assertEquals("1.0", text(info, 0, R.id.txt_setting_detail));
		assertEquals("02:11:22:33:44:55", text(info, 2, R.id.txt_setting_detail));
		// Rows 3 and 4 list the two hosts. The row at position 3 shows the host in use.
		assertEquals(WebDavUtility.HOST1, text(info, 3, R.id.ip_list_txt_setting_detail_1));
		assertEquals(WebDavUtility.HOST2, text(info, 4, R.id.ip_list_txt_setting_detail_1));
		try {
			// Tapping the row for the second host starts the change. Two dialogs follow, the
			// question and the success message.
			info.performItemClick(row(info, 4), 4, 4);
			answer(str(R.string.are_you_sure_to_change_the_device_ip), null);
			answer(str(R.string.successfully_changed_the_device_ip_please_manually_reboot_wireless_duo_device_using_setting_wifi_to_reconnect), null);
			assertEquals(WebDavUtility.HOST2, WebDavUtility.HOST);
			assertEquals(WebDavUtility.HOST2, text(info, 3, R.id.ip_list_txt_setting_detail_1));
			// The test waits until the main page finds the drive at its new address, and the host
			// must still be HOST2 afterwards.
			until("the drive found at " + WebDavUtility.HOST2, () -> main.isWebDavAvailable);
			assertEquals(WebDavUtility.HOST2, WebDavUtility.HOST);
		} finally {
			// The host is put back for later tests, whether the change succeeded or not.
			WebDavUtility.HOST = WebDavUtility.HOST1;
		}
	}

	/**
	 * A drive that refuses the change ("change":false) keeps its address: the settings close, the
	 * host stays. On a landscape phone a finger scrolls the information list to its host rows.
	 */
	@Test
	@Config(qualifiers = "land")
	public void refusedIpChangeKeepsTheHost() {
		// The device is set to refuse address changes, and the flag is turned back on in finally.
		api("PUT", "/stub/device", "ip_change=false");
		try {
			Dialog d = open(start());
			go(d, R.id.list_setting, 3, ABOUT);
			ListView info = go(d, R.id.list_setting_detail, 1, INFO);
			// On a short landscape screen, scrolling by the list's height brings the host rows
			// into view before they are read.
			info.scrollListBy(info.getHeight());
			assertEquals(WebDavUtility.HOST2, text(info, 4, R.id.ip_list_txt_setting_detail_1));
			info.performItemClick(row(info, 4), 4, 4);
			answer(str(R.string.are_you_sure_to_change_the_device_ip), null);
			// After a refusal the settings dialog closes, and the host must not move.
			until("the settings closed", () -> !d.isShowing());
			assertEquals(WebDavUtility.HOST1, WebDavUtility.HOST);
		} finally {
			WebDavUtility.HOST = WebDavUtility.HOST1;
			api("PUT", "/stub/device", "ip_change=true");
		}
	}

	/** Job 46: troubleshooting and licence PDFs open in another app; the user manual shows a notice. */
	@Test
	public void helpAndLicenceOpenPdfsInAnotherApp() throws IOException {
		MainPageActivity main = start();
		Dialog d = open(main);
		ListView help = go(d, R.id.list_setting, 2, DeviceUtility.DETAIL_HELP);
		help.performItemClick(row(help, 0), 0, 0);
		// The Help page's row 0 opens the troubleshooting PDF, and row 1 shows a notice instead.
		pdfOpened(main, "troubleshooting2.pdf");
		help.performItemClick(row(help, 1), 1, 1);
		answer(str(R.string.go_to_asus_see_the_user_manual), null);
		// Back returns to the top list, from which About is opened again for the licence PDF.
		back(d, DeviceUtility.DETAIL_NONE);
		ListView about = go(d, R.id.list_setting, 3, ABOUT);
		about.performItemClick(row(about, 2), 2, 2);
		pdfOpened(main, "license_information.pdf");
	}

	private static void pdfOpened(MainPageActivity main, String name) throws IOException {
		// Checks that the started Intent is a VIEW of type application/pdf, on a file with the
		// expected name.
		Intent view = Host.started(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/" + name));
		// Reads the file's first four bytes, which must be "%PDF". A file shorter than four bytes
		// makes new String throw.
		assertEquals("%PDF", new String(Files.readAllBytes(Paths.get(view.getData().getPath())), 0, 4, UTF_8));
	}
}
