/*
 * Robolectric tests in an xlarge landscape configuration that change the device state the drive
 * reports through api PUTs to /stub/device, then wait through Host.until for the screen's polling
 * to react. main is kept in a field so stop() can end its timer after every test, failing or not,
 * before removing folders recorded in MADE. Other tests swap WebDavUtility's static hosts, media
 * player info or play mode and restore them in finally.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.*;
import static com.teltario.wifihdd.ListScreen.*;
import static com.teltario.wifihdd.MainScreenMoreHelp.*;
import static com.teltario.wifihdd.PlayerTestKit.icon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 21-23, 25 and 26 of the main screen on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MainScreenMoreTabletTest {

	/**
	 * The device state every test leaves behind; deviceStatus PUTs it in finally so the next test
	 * starts from it.
	 */
	static final String NORMAL = "capacity=80&ac=false&charger=0&sd_card=true&user_count=1&ip_conflict=false&upgradable=false";

	MainPageActivity main;

	@After
	public void stop() throws IOException {
		// Ends the activity's polling so it does not keep running into the next test.
		if (main != null)
			main.stopTimer();
		removeMade();
	}

	/** Job 21: one-click backup copies the SD card into a folder named by the job on the first HDD; its Cancel stops the copy, and a backup the drive does not start is not reported as completed. */
	@Test
	public void backup() throws Exception {
		main = Host.start();
		// The completion text ends with the job's folder name, so the text after done is that
		// name.
		String done = main.getString(R.string.sd_backup_completed) + "\n" + main.getString(R.string.this_backup_is_stored_in_the_folder_named);
		until("the SD card", () -> main.findViewById(R.id.btn_main_sdcard).isEnabled() && main.SdCardPluginStatus);
		click(main, R.id.btn_main_sdcard);
		// The card is reported gone after the button but before the confirmation, so the backup
		// has no card to copy.
		api("PUT", "/stub/device", "sd_card=false");
		answer(AlertDialog.BUTTON_POSITIVE);
		// The thread is read by reflection; the looper is idled after it ends so any message it
		// posted is on screen before the check.
		until("the backup the drive did not start", () -> !ReflectionHelpers.<Thread>getField(main, "backupThread").isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("no job, no completed backup", showing(done + "0"));
		api("PUT", "/stub/device", "sd_card=true");
		until("the SD card", () -> main.findViewById(R.id.btn_main_sdcard).isEnabled() && main.SdCardPluginStatus);
		click(main, R.id.btn_main_sdcard);
		answer(AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A progress strictly between 0 and 100 proves the copy is under way when cancelled.
		until("a progress below the total", () -> progress.getProgress() > 0 && progress.getProgress() < 100);
		// jobkey names the cancelled copy's folder; adding it to MADE has stop() remove it.
		Path cancelled = Paths.get("target/drive/sda1", ReflectionHelpers.<String>getField(main, "jobkey"));
		MADE.add(cancelled);
		progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
		until("the cancelled backup ended", () -> !ReflectionHelpers.<Thread>getField(main, "backupThread").isAlive());
		// Sums the lengths of every path under the folder; equal sums 2 s apart mean nothing is
		// still writing.
		Callable<Long> copied = () -> {
			try (Stream<Path> s = Files.walk(cancelled)) {
				return s.mapToLong(p -> p.toFile().length()).sum();
			}
		};
		long stopped = copied.call();
		Thread.sleep(2000);
		assertEquals("the copy stopped", stopped, (long) copied.call());
		click(main, R.id.btn_main_sdcard);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		until("the backup", () -> Host.dialogText() != null && Host.dialogText().startsWith(done));
		String job = Host.dialogText().substring(done.length());
		Path copy = Paths.get("target/drive/sda1", job);
		// Added only if the completed job's folder is not already recorded.
		if (!MADE.contains(copy))
			MADE.add(copy);
		// A file from the card must be in the copy.
		assertTrue(Files.exists(copy.resolve("DCIM/IMG_0001.jpg")));
		until("the backup folder listed", () -> row(main, job) >= 0);
	}

	/** Job 22: the 5 s poll shows battery, Wi-Fi, users and SD card, and raises the device's alerts. */
	@Test
	public void deviceStatus() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player reports a 1000 ms source, and each shadow is collected to find the alert
		// sound.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		try {
			// Set before the start, so the first poll already sees 5% capacity, an IP conflict and
			// an update.
			api("PUT", "/stub/device", "capacity=5&user_count=1&ip_conflict=true&upgradable=true");
			main = Host.start();
			// One user shows icon_01_2, two users icon_01.
			assertEquals(R.drawable.icon_01_2, icon(main.imgMultiUsers));
			api("PUT", "/stub/device", "user_count=2");
			View sd = main.findViewById(R.id.btn_main_sdcard);
			until("low battery, IP conflict and firmware alerts", () -> showing(main.getString(R.string.battery_level_is_less_than_10_please_charge_the_device))
					&& showing(main.getString(R.string.ip_conflict_is_detected_please_go_to_device_information_under_setting_to_change_the_ip_address))
					&& showing(main.getString(R.string.new_firmware_update_now_available_please_visit_the_asus_official_website_to_download_it)) && !sd.isEnabled());
			assertEquals("5%", main.txtBattCapacity.getText().toString());
			assertEquals(R.drawable.power_01, icon(main.imgBattery));
			assertEquals(R.drawable.icon_01, icon(main.imgMultiUsers));
			assertEquals(R.drawable.line_01, icon(main.imgWiFi));
			// The low-battery sound was started, or has already finished.
			assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.battery_low_alert && EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(p.getState())));

			// ac=true with charger=0 raises the charger warning; sd_card=false raises the
			// unmounted alert.
			api("PUT", "/stub/device", "capacity=80&ac=true&charger=0&user_count=1&sd_card=false&ip_conflict=false&upgradable=false");
			until("charger and SD card alerts", () -> showing(main.getString(R.string.warning_adapter_cannot_charge))
					&& showing(main.getString(R.string.sd_card_is_unmounted)));
			assertEquals(R.drawable.power_05, icon(main.imgBattery));
			assertEquals(R.drawable.icon_01_2, icon(main.imgMultiUsers));
			assertFalse(sd.isEnabled());
			api("PUT", "/stub/device", NORMAL);
			until("SD card mounted", () -> showing(main.getString(R.string.sd_card_is_mounted)));
			assertEquals(R.drawable.power_03, icon(main.imgBattery));
			assertTrue(sd.isEnabled());
			// Mounted again, the SD button is back at full opacity on both the image and the view.
			assertEquals(255, ((ImageView) sd).getImageAlpha());
			assertEquals(1f, sd.getAlpha(), 0f);
		} finally {
			// Reset even when an assertion failed.
			api("PUT", "/stub/device", NORMAL);
		}
	}

	/** Job 23: the drive goes away (offline alert, Local listing) and comes back ("ready" alert). */
	@Test
	public void loseAndRegainDrive() {
		main = Host.start();
		// The hosts are static; they are saved here and restored in finally.
		String host1 = WebDavUtility.HOST1, host2 = WebDavUtility.HOST2, host = WebDavUtility.HOST;
		try {
			// All three hosts point where no drive answers, so the polls fail.
			WebDavUtility.HOST = WebDavUtility.HOST1 = WebDavUtility.HOST2 = "127.0.0.3";
			until("the offline alert", () -> showing(main.getString(R.string.lost_connection_with_wireless_duo)));
			until("the local listing", () -> !main.isWebDavAvailable && row(main, "Document") >= 0 && row(main, "Music") >= 0);
			assertEquals(main.getString(R.string.local), main.txtParSelect.getText().toString());
			Host.closeDialog();
			// Only HOST1 and HOST2 are restored here; HOST stays redirected until finally, so
			// reconnecting must go through those two.
			WebDavUtility.HOST1 = host1;
			WebDavUtility.HOST2 = host2;
			until("the ready alert", () -> main.isWebDavAvailable && showing(main.getString(R.string.wireless_duo_device_is_ready)));
		} finally {
			WebDavUtility.HOST1 = host1;
			WebDavUtility.HOST2 = host2;
			WebDavUtility.HOST = host;
		}
	}

	/** Job 26: while a song plays in the mini bar, the volume keys move its volume bar. */
	@Test
	public void volumeKeys() {
		// A 60 s source keeps the song playing for the whole test.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		main = Host.start();
		tap(main, "Music");
		tap(main, "Night Drive.mp3");
		until("the song playing", () -> CustomMiniPlayback.audioController.getPlayMode() && main.miniPlayback.getVisibility() == View.VISIBLE);
		SeekBar volume = main.miniPlayback.volumeSeekbar;
		int before = volume.getProgress();
		// true means the activity consumed the key; each press moves the bar by one.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(before + 2, volume.getProgress());
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(before + 1, volume.getProgress());
	}

	/** Job 25 on a tablet: turned upright, it swaps the category icons for the upright set and keeps the full sort bar. */
	@Test
	public void rotate() {
		main = Host.start();
		// The class runs in landscape; "+port" turns it upright.
		RuntimeEnvironment.setQualifiers("+port");
		controller(main).configurationChange();
		assertEquals(R.drawable.selector_allfile_ver, icon(main.findViewById(R.id.btn_main_all)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu_sort_full).getVisibility());
	}
}
