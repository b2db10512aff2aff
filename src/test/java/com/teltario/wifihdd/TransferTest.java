/*
 * Robolectric tests of moving files between the app's local cache folders and the drive's WebDAV
 * storage, whose first partition is the target/drive/sda1 directory. Each test instance takes an
 * id from the nanosecond clock in base 36, so its files never clash with another test's. setUp
 * builds a folder holding a photo, a document and an empty Dest sub-folder. tearDown deletes every
 * path containing the id up to three levels deep. Results are compared byte for byte with
 * assertSame, the keep-screen-on flag is checked around transfers, and outcomes are read from
 * dialogs.
 */
package com.teltario.wifihdd;

import static com.teltario.wifihdd.Host.api;
import static com.teltario.wifihdd.Host.started;
import static com.teltario.wifihdd.Host.until;
import static com.teltario.wifihdd.ListScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.stream.Stream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Transfers between the phone and the drive's stand-in (jobs 11, 12, 14, 15, 16, 33), each on
 * files of its own: a folder on the first HDD holding a photo, a document and a sub-folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	static final Path HDD = Paths.get("target/drive/sda1");
	/**
	 * JUnit makes a new instance for each test, so every test gets its own short base-36 id.
	 */
	String id = "Xfer" + Long.toString(System.nanoTime(), 36);
	String photo = id + "p.jpg", doc = id + "d.txt";
	Path dir;

	@Before
	public void setUp() throws Exception {
		dir = folder(photo, "Photos/sunset.jpg", doc, "Documents/readme.txt");
		Files.createDirectories(dir.resolve("Dest"));
		// the phone's own table of types, which the host lacks
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
	}

	@After
	public void tearDown() throws Exception {
		try (Stream<Path> s = Files.find(HDD, 3, (p, a) -> p.toString().contains(id))) {
			// Reverse order puts children before their parents, so each folder is already empty
			// when its delete comes.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		removeMade();
	}

	@Test
	public void downloadsTwoSelectedFilesIntoTheirCacheFolders() throws Exception {
		MainPageActivity m = openFolder();
		select(m, photo, doc);
		m.findViewById(R.id.btn_edit_upload_download).performClick();
		// The keep-screen-on flag is set while the download runs and cleared once it ends.
		assertTrue(screenOn(m));
		waitForDialog(m.getString(R.string.successfully_downloaded_to_local) + "\n" + m.getString(R.string.go_to_download_folder_to_find_downloaded_files));
		assertFalse(screenOn(m));
		// Each file lands in the cache folder for its type: the photo in the photo cache, the text
		// file in the document cache.
		assertSame(dir.resolve(photo), FileUtility.ASUS_CACHE_PHOTO + "/" + photo);
		assertSame(dir.resolve(doc), FileUtility.ASUS_CACHE_DOCUMENT + "/" + doc);
	}

	@Test
	public void downloadFromTheHddSucceedsWhileTheDrivesCardIsOut() throws Exception {
		MainPageActivity m = openFolder();
		select(m, doc);
		m.findViewById(R.id.btn_edit_upload_download).performClick();
		// The card is pulled after the download starts, and the HDD download must still succeed.
		// The finally puts the card back for later tests.
		api("PUT", "/stub/device", "sd_card=false");
		try {
			waitForDialog(m.getString(R.string.successfully_downloaded_to_local) + "\n" + m.getString(R.string.go_to_download_folder_to_find_downloaded_files));
		} finally {
			api("PUT", "/stub/device", "sd_card=true");
		}
	}

	@Test
	public void opensADriveDocumentInAnotherApp() throws Exception {
		MainPageActivity m = openFolder();
		tap(m, doc);
		// Tapping a document downloads it into the document cache and starts a view intent. The
		// intent's type comes from the txt mapping added in setUp.
		Intent view = started(m);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertSame(dir.resolve(doc), view.getData().getPath());
		assertEquals(FileUtility.ASUS_CACHE_DOCUMENT + "/" + doc, view.getData().getPath());
		assertEquals(m.getString(R.string.successfully_downloaded), Host.dialogText());
		until("the screen flag cleared", () -> !screenOn(m));
	}

	@Test
	public void longPressSharesADriveDocument() throws Exception {
		MainPageActivity m = openFolder();
		int i = row(m, doc);
		// Calls the long-click listener directly with the row scrolled into sight; the app asks
		// for confirmation before downloading.
		m.mListView.getOnItemLongClickListener().onItemLongClick(m.mListView, inSight(m.mListView, i), i, i);
		waitForDialog(m.getString(R.string.opening_file_in_3rd_party_app_will_take_time_to_download_are_you_sure_to_proceed));
		Host.closeDialog();
		assertEquals(FileUtility.ASUS_CACHE_DOCUMENT + "/" + doc, shared(m, dir.resolve(doc)));
		until("the screen flag cleared", () -> !screenOn(m));
	}

	/** More files than the drive client keeps connections for (20), one of them under a taken name. */
	@Test
	public void uploadsLocalFilesRenamingATakenName() throws Exception {
		Path upload = HDD.resolve("Upload");
		Files.write(upload.resolve(id + "a.txt"), "taken".getBytes());
		MainPageActivity m = Host.start();
		String[] names = new String[22];
		for (int i = 0; i < names.length; i++) {
			// Index 0 gets the taken name "a". The others get "b" plus the letter 'a' + i, so i =
			// 1 gives "bb" and i = 21 gives "bv".
			names[i] = id + (i == 0 ? "a" : "b" + (char) ('a' + i)) + ".txt";
			Files.write(Paths.get(FileUtility.ASUS_CACHE_OTHERS, names[i]), ("file " + i).getBytes());
		}
		// Picks the chooser's first entry, then opens the local Others folder and selects all 22
		// files.
		chooser(m).performItemClick(null, 0, 0);
		open(m, "Others", id + "a.txt");
		select(m, names);
		m.findViewById(R.id.btn_edit_upload_download).performClick();
		waitForDialog(m.getString(R.string.successfully_uploaded_to_hdd) + "\n" + m.getString(R.string.go_to_upload_folder_to_find_uploaded_files));
		assertFalse(screenOn(m));
		assertEquals("taken", new String(Files.readAllBytes(upload.resolve(id + "a.txt"))));
		// The upload of "a" takes the free name a_1 because a.txt already exists, and the file
		// already there keeps its content.
		assertEquals("file 0", new String(Files.readAllBytes(upload.resolve(id + "a_1.txt"))));
		for (int i = 1; i < names.length; i++)
			assertEquals("file " + i, new String(Files.readAllBytes(upload.resolve(names[i]))));
	}

	@Test
	public void copiesTwoDriveFilesToAPartitionRootAndToASubFolder() throws Exception {
		MainPageActivity m = openFolder();
		select(m, photo, doc);
		ListView des = copyDialog(m);
		// The HDD root is found by its URL ending in /sda1; clicking that row copies the selection
		// there.
		int hdd = desRow(des, "/sda1");
		des.performItemClick(null, hdd, hdd);
		waitForDialog(m.getString(R.string.successfully_copied_to_destination_folder));
		assertFalse(screenOn(m));
		assertSame(dir.resolve(photo), HDD.resolve(photo).toString());
		assertSame(dir.resolve(doc), HDD.resolve(doc).toString());

		Host.closeDialog();
		select(m, photo, doc);
		ListView sub = copyDialog(m);
		// goToSub descends through each row's go-to-sub button, from sda1 into the test folder;
		// then Dest is picked as the target.
		goToSub(sub, "/sda1");
		goToSub(sub, "/" + dir.getFileName());
		int dest = desRow(sub, "/Dest");
		sub.performItemClick(null, dest, dest);
		waitForDialog(m.getString(R.string.successfully_copied_to_destination_folder));
		assertSame(dir.resolve(photo), dir.resolve("Dest/" + photo).toString());
		assertSame(dir.resolve(doc), dir.resolve("Dest/" + doc).toString());
		// the rule the copy's renaming rests on: a file is no folder, a folder is one
		String copied = WebDavUtility.getBaseURL() + "/sda1/" + dir.getFileName() + "/Dest";
		assertFalse(WebDavUtility.isWebDavDirectory(copied + "/" + photo));
		assertTrue(WebDavUtility.isWebDavDirectory(copied));
	}

	@Test
	public void cancelledDownloadAndCopyClearTheScreenFlagAndResumePollingOnce() throws Exception {
		String big = id + "b.bin";
		// 8 << 20 is 8 MiB, so the transfer is still running when the negative answer cancels it.
		Files.write(dir.resolve(big), new byte[8 << 20]);
		MainPageActivity m = openFolder();
		select(m, big);
		m.findViewById(R.id.btn_edit_upload_download).performClick();
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		waitForDialog(m.getString(R.string.download_cancelled));
		// After the cancel, the status poll must come back as a timer and the screen flag must
		// clear; no partial file may be left in the cache.
		until("polling resumed and the screen flag cleared", () -> m.timerDeviceInfo != null && !screenOn(m));
		assertFalse(new File(FileUtility.ASUS_CACHE_OTHERS, big).exists());

		Host.closeDialog();
		ListView des = copyDialog(m);
		int hdd = desRow(des, "/sda1");
		des.performItemClick(null, hdd, hdd);
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		// afterCancel is read right after the copy's cancel. Its being null shows the poll was
		// stopped during the copy. The wait then needs a fresh timer, so the poll resumes exactly
		// once.
		Timer afterCancel = m.timerDeviceInfo;
		until("polling resumed", () -> m.timerDeviceInfo != null && m.timerDeviceInfo != afterCancel);
		assertNull("a second status timer runs", afterCancel);
		assertFalse(screenOn(m));
	}

	/** A share whose download fails on the network says so and shares nothing; once the drive answers it shares. */
	@Test
	public void sharesAPhotoFromTheViewer() throws Exception {
		// galleries tell their listener of a selection as Android does, only when it changes
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		PhotoViewActivity viewer = (PhotoViewActivity) openFile(Host.start(), dir.getFileName().toString(), photo);
		until("the photo", () -> viewer.mainAdapter != null);
		// Swaps the shared HTTP client for one whose every request throws, so the share's download
		// fails. The finally restores a working client.
		WebDavUtility.httpClient = new HttpClient() {
			@Override
			public int executeMethod(HttpMethod method) throws IOException {
				throw new IOException("the drive went away");
			}
		};
		try {
			viewer.findViewById(R.id.btn_photo_share).performClick();
			waitForDialog(viewer.getString(R.string.sync_failed));
		} finally {
			WebDavUtility.setHttpClient();
		}
		// The failed share must start no chooser.
		assertNull(shadowOf(viewer).getNextStartedActivity());
		Host.closeDialog();
		viewer.findViewById(R.id.btn_photo_share).performClick();
		assertEquals(FileUtility.ASUS_CACHE_PHOTO + "/" + photo, shared(viewer, dir.resolve(photo)));
	}

	MainPageActivity openFolder() {
		MainPageActivity m = Host.start();
		open(m, dir.getFileName().toString(), photo);
		return m;
	}

	static ListView copyDialog(MainPageActivity m) {
		m.findViewById(R.id.btn_edit_copy).performClick();
		// The newest dialog is the destination picker that the copy button just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.findViewById(R.id.lv_dialog_des);
	}

	/** The row of the destination list whose URL ends so, once listed. */
	@SuppressWarnings("unchecked")
	static int desRow(ListView des, String end) {
		// A one-element array lets the lambda report the index it found.
		int[] row = { -1 };
		until("the destination " + end, () -> {
			for (int i = 0; i < des.getAdapter().getCount(); i++) {
				// Each adapter item is a map of row fields, matched here on the end of its URL.
				if (((HashMap<String, String>) des.getAdapter().getItem(i)).get(FileUtility.kFileURL).endsWith(end)) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	static void goToSub(ListView des, String end) {
		// inSight scrolls the row into view so its go-to-sub button exists before the click.
		inSight(des, desRow(des, end)).findViewById(R.id.btn_dialog_item_gotosub).performClick();
	}

	/** Waits for a shown dialog with this text; a status alert of the poll may lie on top of it. */
	static void waitForDialog(String text) {
		until("the dialog \"" + text + "\"", () -> Host.showing(text));
	}

	/** Waits for the share chooser and returns the path of the file it offers, which must hold the source's bytes. */
	static String shared(Activity a, Path source) throws Exception {
		// The chooser's EXTRA_INTENT holds the send intent, and its stream URI's path is the local
		// file being shared.
		Intent send = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String path = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertSame(source, path);
		return path;
	}

	static void assertSame(Path source, String copy) throws Exception {
		// The copy's path is used as the failure message, so a mismatch names the file; both files
		// are read fully into memory.
		assertArrayEquals(copy, Files.readAllBytes(source), Files.readAllBytes(Paths.get(copy)));
	}

	static boolean screenOn(Activity a) {
		// Tests the keep-screen-on bit in the window's current layout flags.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
