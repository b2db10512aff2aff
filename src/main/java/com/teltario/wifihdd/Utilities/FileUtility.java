/*
 * Lists files on the device's WebDav share and in local storage as maps of string properties, and
 * runs the download, upload, delete, copy, open and search flows on top of those lists. Every
 * listed file is a HashMap keyed by the kFile* names, with type, date and size worked out from
 * WebDav properties, the device's category index or java.io.File. getFileList stores each listing
 * in the static mFileManager, and both getAllFileList overloads append into the shared
 * allFileManager category arrays. The transfer entry points show a ProgressDialog or confirm
 * dialog, reset the static cancelClicked and processResult flags, then hand the work to a task on
 * a new thread. Several API URL fields are rebuilt from WebDavUtility.HOST just before each
 * request, so they follow the current host.
 */
package com.teltario.wifihdd.Utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.PhotoViewActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.controller.AllFileManager;
import com.teltario.wifihdd.controller.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtility {

	/**
	 * Log tag shared by most log calls here; a few calls pass literal tags instead.
	 */
	static String TAG = FileUtility.class.getSimpleName();

	/**
	 * Replaced by every setFileManager call, so each getFileList call overwrites the listing that
	 * earlier callers may still hold.
	 */
	public static FileManager mFileManager;
	static public final String BROADCAST_REFRESH = "com.teltario.wifihdd.refresh";
	static public final String BROADCAST_REFRESH_FILE_LIST = "com.teltario.wifihdd.refresh.filelist";
	static Intent refreshIntent;
	/**
	 * Shared cancel flag. Each transfer or delete entry point resets it to false, and the dialog's
	 * cancel button sets it to true.
	 */
	static public boolean cancelClicked = false;
	/**
	 * Set to true at the start of download, upload and copy runs; the worker tasks share it
	 * through this static field.
	 */
	public static boolean processResult;

	// local file path
	public static String SDDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * DCIM path; getFileList treats a path list holding only this entry as the request for the
	 * five local category folders.
	 */
	public static String SDDIR_CAMERAROLL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	private static String ASUS_NAME = "ASUS_Wireless_Duo";
	/**
	 * Local cache root; the category folders, the thumbnails folder and the downloaded FAQ file
	 * all live under it.
	 */
	public static String ASUS_CACHE = SDDIR + "/" + ASUS_NAME;
	public static String ASUS_CACHE_THUMB = SDDIR + "/" + ASUS_NAME + "/" + "thumbnails";
	public static String ASUS_CACHE_VIDEO = SDDIR + "/" + ASUS_NAME + "/" + "Video";
	public static String ASUS_CACHE_PHOTO = SDDIR + "/" + ASUS_NAME + "/" + "Photo";
	public static String ASUS_CACHE_MUSIC = SDDIR + "/" + ASUS_NAME + "/" + "Music";
	public static String ASUS_CACHE_DOCUMENT = SDDIR + "/" + ASUS_NAME + "/" + "Document";
	public static String ASUS_CACHE_OTHERS = SDDIR + "/" + ASUS_NAME + "/" + "Others";

	/**
	 * Shared accumulator for the whole-share category views; both getAllFileList overloads append
	 * to its arrays and never rebuild them from scratch.
	 */
	public static AllFileManager allFileManager = new AllFileManager();

	// Key
	public static String kFileType = "ContentType";
	/**
	 * Map keys used for every file entry; callers read the same keys back, so renaming one changes
	 * the map layout everywhere.
	 */
	public static String kFileName = "Name";
	public static String kFileURL = "Url";
	public static String kFileSize = "Size";
	public static String kFileDate = "Date";
	public static String kFileAlbum = "Album";
	public static String kFileArtist = "Artist";
	public static String kFileGenre = "Genre";
	public static String kFileTitle = "Title";
	public static String kFileThumbnail = "Thumbnail";

	/**
	 * Sort kinds numbered 1 to 8; kSortType below starts at date sort.
	 */
	public static int kNameSort = 1;
	public static int kSizeSort = 2;
	public static int kDateSort = 3;
	public static int kAblumSort = 4;
	public static int kArtistSort = 5;
	public static int kGenresSort = 6;
	public static int kPositionSort = 7;
	public static int kWifiSignaliSort = 8;

	public static int kSortType = kDateSort;

	public static int kSortASC = 1;
	public static int kSortDESC = 2;

	/**
	 * Sort direction defaults to descending, so with the default sort kind the newest entries come
	 * first.
	 */
	public static int kSortOrder = kSortDESC;

	/**
	 * Dot-joined extension list, matched with String.contains; getAllFileList also matches whole
	 * type names such as "pdf" or "txt" against it to pick document entries.
	 */
	public static String suportExt = ".txt.doc.docx.ppt.pptx.xls.xlsx.pdf.xml.apk.zip.html.key.numbers.pages.rtf.odt.document";
	static String imageExt = ".bmp.gif.jpg.jpeg.png.tif.tiff.webp";
	static String musicExt = ".aac.mp3.flac.mid.m4a.xmf.mxmf.rtttl.rtx.ota.imy.ogg.wav.mpa.ra.wma";
	static String videoExt = ".3g2.3gp.3gpp.asf.avi.divx.flv.mkv.mov.mp4.m4v.mpg.mpeg.m2ts.mts.rm.rmvb.swf.ts.tp.m2p.wmv.Webm.xvid";

	/**
	 * Extensions canOpenFile accepts on the non-KF branch; the KF lists below are used on the
	 * other branch.
	 */
	static String imageExtOpen = ".gif.jpg.png.bmp.jpeg.webp";
	static String musicExtOpen = ".mp3.aac.wav.flac.mid.xmf.mxmf.rtx.rtttl.ota.imy.ogg";
	static String videoExtOpen = ".mp4.3gp.ts.webm";

	static String imageExtOpenKF = ".jpg.jpeg.gif.png.bmp";
	static String musicExtOpenKF = ".aac.mp3.mid.midi.ogg.wav.wave";
	static String videoExtOpenKF = ".mp4.3gp.3gpp.ts.webm";
	static String documentExtOpenKF = ".azw.txt.pdf.mobi.prc.doc.docx";

	/**
	 * Shared JSON client. getFileList replaces it with a new instance before parsing a WebDav
	 * listing; the search and audio calls use whichever instance is current.
	 */
	static JSONParser jParser = new JSONParser();

	public static String portAPIs = ":81";

	/**
	 * Built from HOST when the class loads; getApiAudioUrl rebuilds it before each use so a later
	 * host change is picked up.
	 */
	public static String audioAPI = "http://" + WebDavUtility.HOST + "/api/music/info?file_path=";

	public static String audioAPIWithIP = "http://" + WebDavUtility.HOST + "/api/music/info?file_path=";

	public static String audioThumbnailAPI = "http://" + WebDavUtility.HOST + "/api/thumbnail?file_path=";

	public static String builtTimeString = "http://" + WebDavUtility.HOST + "/api/index/built_time";

	public static String rebuiltTimeString = "http://" + WebDavUtility.HOST + "/api/index/rebuild";

	public static String sendSearchRequest = "http://" + WebDavUtility.HOST + "/api/index/search";

	public static String getSearchRequest = "http://" + WebDavUtility.HOST + "/api/search";

	/**
	 * Set to true only after sendRebuildIndex gets HTTP 200 from the rebuild call;
	 * sendSearchRequest resets it to false first.
	 */
	public static boolean sendingBuildTime = false;

	/**
	 * Parses WebDav creation dates such as "2014-01-01 07:19:07" once 'T' and 'Z' have been
	 * removed; both getCreationDate overloads share it and set UTC on it each time.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Parses HTTP-style last-modified values once their commas are removed, e.g. "Wed 01 Jan 2014
	 * 07:19:07 GMT".
	 */
	static SimpleDateFormat formattergetLastModified = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss zzzz", Locale.US);
	static TimeZone tz = TimeZone.getTimeZone("UTC");

	static boolean copyMethodResult = false;

	/**
	 * Reset to 0 by FileCopier at the start of each copy run.
	 */
	static int coutTimeCopy = 0;

	// Builds the local root folders (video, music, photo, document, others), creating them if needed
	private static ArrayList<HashMap<String, String>> getLocalRootDirs() {

		// Entries are added in the fixed order video, music, photo, document, others. Each folder
		// is created when missing, then its name, absolute path, "folder" type, File.length() and
		// last-modified time are recorded.
		ArrayList<HashMap<String, String>> localRootDirs = new ArrayList<HashMap<String, String>>();

		Calendar calendar = Calendar.getInstance();
		HashMap<String, String> hmVideoDir = new HashMap<String, String>();
		File videoDir = new File(ASUS_CACHE_VIDEO);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		hmVideoDir.put(kFileName, videoDir.getName());
		hmVideoDir.put(kFileURL, videoDir.getAbsolutePath());
		hmVideoDir.put(kFileType, "folder");
		hmVideoDir.put(kFileSize, String.valueOf(videoDir.length()));
		calendar.setTimeInMillis(videoDir.lastModified());
		// Dates of local entries use "yyyy/MM/dd kk:mm", the same pattern the local file listing
		// uses.
		hmVideoDir.put(kFileDate, (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar));

		HashMap<String, String> hmAudioDir = new HashMap<String, String>();
		File AudioDir = new File(ASUS_CACHE_MUSIC);
		if (!AudioDir.exists()) {
			AudioDir.mkdirs();
		}
		hmAudioDir.put(kFileName, AudioDir.getName());
		hmAudioDir.put(kFileURL, AudioDir.getAbsolutePath());
		hmAudioDir.put(kFileType, "folder");
		hmAudioDir.put(kFileSize, String.valueOf(AudioDir.length()));
		calendar.setTimeInMillis(AudioDir.lastModified());
		hmAudioDir.put(kFileDate, (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar));

		HashMap<String, String> hmPhotoDir = new HashMap<String, String>();
		File photoDir = new File(ASUS_CACHE_PHOTO);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		hmPhotoDir.put(kFileName, photoDir.getName());
		hmPhotoDir.put(kFileURL, photoDir.getAbsolutePath());
		hmPhotoDir.put(kFileType, "folder");
		hmPhotoDir.put(kFileSize, String.valueOf(photoDir.length()));
		calendar.setTimeInMillis(photoDir.lastModified());
		hmPhotoDir.put(kFileDate, (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar));

		HashMap<String, String> hmDocDir = new HashMap<String, String>();
		File docDir = new File(ASUS_CACHE_DOCUMENT);
		if (!docDir.exists()) {
			docDir.mkdirs();
		}
		hmDocDir.put(kFileName, docDir.getName());
		hmDocDir.put(kFileURL, docDir.getAbsolutePath());
		hmDocDir.put(kFileType, "folder");
		hmDocDir.put(kFileSize, String.valueOf(docDir.length()));
		calendar.setTimeInMillis(docDir.lastModified());
		hmDocDir.put(kFileDate, (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar));

		HashMap<String, String> hmOtherDir = new HashMap<String, String>();
		File otherDir = new File(ASUS_CACHE_OTHERS);
		if (!otherDir.exists()) {
			otherDir.mkdirs();
		}
		hmOtherDir.put(kFileName, otherDir.getName());
		hmOtherDir.put(kFileURL, otherDir.getAbsolutePath());
		hmOtherDir.put(kFileType, "folder");
		hmOtherDir.put(kFileSize, String.valueOf(otherDir.length()));
		calendar.setTimeInMillis(otherDir.lastModified());
		hmOtherDir.put(kFileDate, (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar));

		localRootDirs.add(hmVideoDir);
		localRootDirs.add(hmAudioDir);
		localRootDirs.add(hmPhotoDir);
		localRootDirs.add(hmDocDir);
		localRootDirs.add(hmOtherDir);

		return localRootDirs;
	}

	/**
	 * Wraps the list in a new FileManager and stores it in the shared mFileManager field instead
	 * of returning it.
	 */
	public static void setFileManager(ArrayList<HashMap<String, String>> allArray) {
		mFileManager = new FileManager(allArray);
	}

	/**
	 * Returns the shared mFileManager after refilling it, or null when an exception escapes the
	 * outer try. In WebDav mode it lists path through WebDavUtility.findMethod; in local mode
	 * pathArray chooses between the synthetic category folders, SDDIR, and path.
	 */
	public static FileManager getFileList(String path, ArrayList<String> pathArray, boolean isInWebDav) {

		Log.i(TAG, "getFileList : " + path);

		try {

			String mContentType = "";

			if (isInWebDav) {
				String mUrl;
				String mFileName = "";

				MultiStatusResponse[] responses = WebDavUtility.findMethod(path, false);

				ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();

				// An empty or missing response still installs an empty FileManager, so callers get
				// an empty list rather than the previous one.
				if (responses == null || responses.length == 0) {
					Log.i(TAG, "getFileList responses = null ");
					setFileManager(fileList);
					return mFileManager;
				}

				jParser = new JSONParser();

				for (int i = 0; i < responses.length; i++) {
					try {
						HashMap<String, String> mFile = new HashMap<String, String>();
						MultiStatusResponse currResponse = responses[i];

						// Properties are read under the status code of the first status entry in
						// each response.
						int mStatus = currResponse.getStatus()[0].getStatusCode();
						System.err.println(mStatus);
						DavPropertySet propSet = currResponse.getProperties(mStatus);
						mUrl = BaseUtility.decodeString(currResponse.getHref());
						mFile.put(kFileURL, mUrl);

						// Hrefs that end with '/' are skipped. For any other href the name is the
						// text after the last '/', e.g. ".../Music/a.mp3" gives "a.mp3".
						int index = mUrl.lastIndexOf("/");
						if (index == mUrl.length() - 1) {
							continue;
						}
						if (index != -1) {
							mFileName = mUrl.substring(index + 1);
						}
						mFile.put(kFileName, mFileName);
						Log.i(TAG, mFileName);

						// A folder is recognised only through the content-type property, because
						// this path always passes isDirectory = false.
						mContentType = getFileType(propSet, mUrl, false);
						Log.i(TAG, mContentType);
						mFile.put(kFileType, mContentType);

						// WebDav listings take their date from getlastmodified, formatted as
						// "yyyy-MM-dd kk:mm:ss", while the full-share walk uses creationdate in
						// "yyyy/MM/dd kk:mm".
						String mCreationDate = getLastModified(propSet);
						mFile.put(kFileDate, mCreationDate);

						String mFileSize = getFileSize(propSet, mContentType);
						mFile.put(kFileSize, mFileSize);

						// A single space marks the audio fields as not yet fetched;
						// getAllAudioDetail trims the thumbnail and treats a blank one as still to
						// load.
						mFile.put(kFileAlbum, " ");
						mFile.put(kFileArtist, " ");
						mFile.put(kFileGenre, " ");
						mFile.put(kFileTitle, " ");
						mFile.put(kFileThumbnail, " ");

						// Names that start with a dot, plus the listed system and recycle-bin
						// folders, are dropped from the listing.
						if (mFile.get(kFileName).indexOf(".") == 0 || mFileName.equals(".cache") || mFileName.equals(".asus_hdd") || mFileName.equals(".asus") || mFileName.equals("$RECYCLE.BIN") || mFileName.equals("RECYCLER")) {
						} else {
							fileList.add(mFile);
						}
					} catch (Exception e) {
						Log.i(TAG, "getFileList WebDav error :" + e.toString());
					}
				}

				setFileManager(fileList);

				return mFileManager;
			} else {

				// A path list holding only the DCIM path stands for the local root, which shows
				// the five cache category folders rather than DCIM itself.
				if (pathArray.size() == 1 && pathArray.get(0).equals(SDDIR_CAMERAROLL)) {
					setFileManager(getLocalRootDirs());
					return mFileManager;

				} else {

					File file;

					// When the only path entry is SDDIR, the external storage root is listed and
					// the path argument is ignored.
					if (pathArray.size() == 1 && pathArray.get(0).equals(SDDIR)) {

						file = new File(SDDIR);

					} else {

						file = new File(path);

					}

					File[] files = file.listFiles();

					String mFileName = "";
					String mUrl;
					ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();

					// listFiles returns null for a path that is missing or not a folder; both that
					// case and an empty folder install an empty list.
					if (files == null || files.length == 0) {
						setFileManager(fileList);
						return mFileManager;
					}
					Log.i("Path", path);

					for (int i = 0; i < files.length; i++) {
						try {

							// Only entries the app can both read and write are listed; the others
							// are left out silently.
							if (files[i].canRead() && files[i].canWrite()) {
								HashMap<String, String> mFile = new HashMap<String, String>();
								mUrl = files[i].getAbsolutePath();
								mFile.put(kFileURL, mUrl);
								mFileName = files[i].getName();
								mFile.put(kFileName, mFileName);
								long intCreationDate = files[i].lastModified();

								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(intCreationDate);
								String mCreationDate = (String) DateFormat.format("yyyy/MM/dd kk:mm", calendar);
								mFile.put(kFileDate, mCreationDate);

								String mFileSize = String.valueOf(files[i].length());
								mFile.put(kFileSize, mFileSize);

								mContentType = getFileType(null, mUrl, files[i].isDirectory());
								mFile.put(kFileType, mContentType);
								// Local audio files get their tags straight from the file, and the
								// thumbnail is set to "local" instead of blank so
								// getAllAudioDetail skips them.
								if (mContentType.equals("audio")) {

									HashMap<String, String> audioDetail = getAudioDetailLocal(mUrl);

									mFile.put(kFileAlbum, audioDetail.get(kFileAlbum));
									mFile.put(kFileArtist, audioDetail.get(kFileArtist));
									mFile.put(kFileGenre, audioDetail.get(kFileGenre));
									mFile.put(kFileTitle, audioDetail.get(kFileTitle));
									mFile.put(kFileThumbnail, "local");

								} else {
									mFile.put(kFileAlbum, " ");
									mFile.put(kFileArtist, " ");
									mFile.put(kFileGenre, " ");
									mFile.put(kFileTitle, " ");
									mFile.put(kFileThumbnail, " ");
								}

								if (mFile.get(kFileName).indexOf(".") == 0) {

								} else {
									Log.i("kFileName", mFileName);
									// Inside the cache root, the thumbnails and playlist_cache
									// folders and the three bundled PDF names are also hidden.
									if (path.equals(ASUS_CACHE) && (mFileName.equals("thumbnails") || mFileName.equals("playlist_cache") || mFileName.equals("troubleshooting.pdf") || mFileName.equals("troubleshooting2.pdf") || mFileName.equals("license_information.pdf"))) {
									} else if (mFile.get(kFileName).indexOf(".") == 0 || mFileName.equals(".cache") || mFileName.equals(".asus_hdd") || mFileName.equals(".asus") || mFileName.equals("$RECYCLE.BIN") || mFileName.equals("RECYCLER")) {
									} else {
										fileList.add(mFile);
									}
								}
							}
						} catch (Exception e) {
							Log.i(TAG, "getFileList Local error :" + e.toString());
						}
					}

					setFileManager(fileList);

					return mFileManager;
				}
			}
		} catch (Exception e) {
		}

		// Reached only when the outer catch swallows an exception, so callers must handle a null
		// result.
		return null;

	}

	// Walks the WebDav tree recursively and sorts the entries into the category arrays
	public synchronized static void getAllFileList(String path, Thread thread) {

		try {

			MultiStatusResponse[] responses = null;

			Log.i(TAG, "Alex -get all file path = " + path + " in thread ... \n");

			// Checked on entry and before each response, so setting MainPageActivity.stopThread
			// ends the walk at the next check.
			if (MainPageActivity.stopThread) {
				return;
			}
			Log.i(TAG, "getAllFileList");
			// An empty or missing response is only logged; a missing array then makes the loop
			// throw, and the outer catch ends this level.
			responses = WebDavUtility.findMethod(path, true);

			if (responses == null || responses.length == 0) {
				Log.i("FileUtility", String.valueOf(responses));
			}

			ArrayList<HashMap<String, String>> allFileList = new ArrayList<HashMap<String, String>>();

			String mUrl;
			String mFileName = "";
			Queue<String> pathArray = new LinkedList<String>();

			for (int i = 0; i < responses.length; i++) {

				try {

					if (MainPageActivity.stopThread) {
						break;
					}

					HashMap<String, String> mFile = new HashMap<String, String>();
					MultiStatusResponse currResponse = responses[i];

					int mStatus = currResponse.getStatus()[0].getStatusCode();

					DavPropertySet propSet = currResponse.getProperties(mStatus);
					mUrl = BaseUtility.decodeString(currResponse.getHref());
					mFile.put(kFileURL, mUrl);

					int index = mUrl.lastIndexOf("/");
					if (index == mUrl.length() - 1) {
						continue;
					}
					if (index != -1) {
						mFileName = mUrl.substring(index + 1);
					}
					mFile.put(kFileName, mFileName);

					String mContentType = getFileType(propSet, mUrl, false);
					mFile.put(kFileType, mContentType);

					String mCreationDate = getCreationDate(propSet);
					mFile.put(kFileDate, mCreationDate);

					String mFileSize = getFileSize(propSet, mContentType);
					mFile.put(kFileSize, mFileSize);

					mFile.put(kFileAlbum, " ");
					mFile.put(kFileArtist, " ");
					mFile.put(kFileGenre, " ");
					mFile.put(kFileTitle, " ");
					mFile.put(kFileThumbnail, " ");

					// Entries whose names start with a dot are not categorised, but the folder
					// check below still runs for them.
					if (mFile.get(kFileName).indexOf(".") == 0) {

					} else {
						allFileList.add(mFile);

						if (mFile.get(kFileType).equalsIgnoreCase("audio")) {

							allFileManager.allAudioArray.add(mFile);
						} else if (mFile.get(kFileType).equalsIgnoreCase("video")) {

							allFileManager.allVideoArray.add(mFile);

						} else if (mFile.get(kFileType).equalsIgnoreCase("image")) {

							allFileManager.allImageArray.add(mFile);

						} else if (suportExt.contains(mFile.get(kFileType))) {
							allFileManager.allDocArray.add(mFile);
						}

					}

					if (mContentType.equalsIgnoreCase("folder")) {

						// Only folders that pass this name filter are walked further, so hidden
						// and system folders are never entered.
						if (mFile.get(kFileName).indexOf(".") == 0 || mFileName.equals(".cache") || mFileName.equals(".asus_hdd") || mFileName.equals(".asus")) {

						} else {
							pathArray.add(mUrl);
						}
					}
				} catch (Exception e) {
					// Recomputes the URL only so the log line names the entry that failed.
					HashMap<String, String> mFile = new HashMap<String, String>();
					MultiStatusResponse currResponse = responses[i];
					int mStatus = currResponse.getStatus()[0].getStatusCode();
					DavPropertySet propSet = currResponse.getProperties(mStatus);
					mUrl = BaseUtility.decodeString(currResponse.getHref());

					Log.i(TAG, "getAllFileList error :" + e.toString() + " : " + mUrl);
				}

			}

			// Subfolders are visited only after every entry at this level has been added, in the
			// order the server returned them.
			while (!pathArray.isEmpty()) {

				String tmpUrl = pathArray.poll();

				if (tmpUrl != null) {
					getAllFileList(tmpUrl, thread);
				}
			}

		} catch (Exception e) {

		}

	}

	// Loads every category list from the device index
	public static void getAllFileList(String path) {

		// Fetch order is images, videos, documents, musics; each result goes to the matching
		// allFileManager array at the end of its pass.
		String[] arrayValue = new String[] { "images", "videos", "documents", "musics" };
		for (int j = 0; j < arrayValue.length; j++) {
			String type = arrayValue[j];

			ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

			String mUrl = "";

			try {
				// Waits one second before each category request, so a full run takes at least four
				// seconds.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			ArrayList<HashMap<String, String>> result = DeviceUtility.getCategoryData(type, path);
			Log.i(TAG, "Alex -get all file path = " + path + " size = " + result.size() + "\n");

			String mFileName = "";
			for (int i = 0; i < result.size(); i++) {

				try {

					if (MainPageActivity.stopThread) {
						break;
					}

					HashMap<String, String> mFile = new HashMap<String, String>();

					// The index gives a path relative to the share; the base URL is prefixed, and
					// the result is encoded and then decoded so it matches the form of the WebDav
					// hrefs.
					mUrl = WebDavUtility.getBaseURL() + result.get(i).get(DeviceUtility.kCategoryPath);
					mUrl = BaseUtility.encodePath(mUrl);
					mUrl = BaseUtility.decodeString(mUrl);
					mFile.put(kFileURL, mUrl);

					int index = mUrl.lastIndexOf("/");
					if (index == mUrl.length() - 1) {
						continue;
					}
					if (index != -1) {
						mFileName = mUrl.substring(index + 1);
					}
					mFile.put(kFileName, mFileName);

					// The type comes from the extension the index reports, not from the URL,
					// through the one-argument getFileType.
					String mContentType = getFileType(result.get(i).get(DeviceUtility.kCategoryExt).trim());
					mFile.put(kFileType, mContentType);

					String mCreationDate = getCreationDate(result.get(i).get(DeviceUtility.kCategoryModTime));
					mFile.put(kFileDate, mCreationDate);

					String mFileSize = result.get(i).get(DeviceUtility.kCategorySize);
					mFile.put(kFileSize, mFileSize);

					mFile.put(kFileAlbum, " ");
					mFile.put(kFileArtist, " ");
					mFile.put(kFileGenre, " ");
					mFile.put(kFileTitle, " ");
					mFile.put(kFileThumbnail, " ");

					// Hidden files are dropped by name, and anything under a hidden or recycle-bin
					// folder is dropped by the path segments found in the URL.
					if (mFile.get(kFileName).indexOf(".") == 0 || mUrl.contains("/.asus_hdd/") || mUrl.contains("/.cache/") || mUrl.contains("/.asus/") || mUrl.contains("/$RECYCLE.BIN/") || mUrl.contains("/RECYCLER/")) {

					} else {
						// Only the musics category is filtered again by extension, so only entries
						// typed "audio" reach the audio array.
						if (type.equals("musics")) {
							if (mContentType.equals("audio")) {
								mData.add(mFile);
							}

						} else {
							mData.add(mFile);
						}

					}
				} catch (Exception e) {
					Log.i(TAG, "getAllFileList error :" + e.toString() + " : " + mUrl);
				}
			}

			// A non-empty result is appended to the existing array, so repeated runs add the same
			// entries again unless the caller clears the arrays first.
			if (mData.size() > 0) {
				if (type.equalsIgnoreCase("musics")) {

					allFileManager.allAudioArray.addAll(mData);
				} else if (type.equalsIgnoreCase("videos")) {

					allFileManager.allVideoArray.addAll(mData);
				} else if (type.equalsIgnoreCase("images")) {

					allFileManager.allImageArray.addAll(mData);

				} else if (type.equals("documents")) {
					allFileManager.allDocArray.addAll(mData);
				}
			} else {

				// An empty result clears that category's array, so a category the index reports as
				// empty shows as empty.
				if (type.equalsIgnoreCase("musics")) {

					allFileManager.allAudioArray.clear();
				} else if (type.equalsIgnoreCase("videos")) {

					allFileManager.allVideoArray.clear();
				} else if (type.equalsIgnoreCase("images")) {

					allFileManager.allImageArray.clear();

				} else if (type.equals("documents")) {
					allFileManager.allDocArray.clear();
				}

			}

		}

	}

	// Fills in album, artist, genre and thumbnail of the audio entries
	public static void getAllAudioDetail(ArrayList<HashMap<String, String>> allAudioArray, boolean isAllFile, MainPageActivity mainActivity) {

		// Incremental mode resumes at mainActivity.curAudio and advances it once per processed
		// entry, so a later call continues where this one stopped.
		if (!isAllFile) {
			for (int i = mainActivity.curAudio; i < allAudioArray.size(); i++) {

				// Asks the activity to redraw once after index 30 and once at the last entry, not
				// after every item.
				if (i == 30 || i == allAudioArray.size() - 1) {
					mainActivity.refreshAudioDetail();
				}

				try {
					// Waits half a second per entry before the stop checks, so the stop flags are
					// read at least every half second.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Returns as soon as a page load starts or the audio fetch is stopped; curAudio
				// keeps the index reached so far.
				if (mainActivity.pageLoading || mainActivity.stopGetAudio) {
					return;
				}

				HashMap<String, String> mFile = allAudioArray.get(i);
				String mContentType = mFile.get(kFileType);
				String mUrl = mFile.get(kFileURL);
				String mFileName = mFile.get(kFileName);

				// Entries without a thumbnail key get two-space placeholders; these trim to empty,
				// so the next check still fetches them.
				if (mFile.get(kFileThumbnail) == null) {
					mFile.put(kFileAlbum, "  ");
					mFile.put(kFileArtist, "  ");
					mFile.put(kFileGenre, "  ");
					mFile.put(kFileTitle, "  ");
					mFile.put(kFileThumbnail, "  ");
				}

				// Only entries whose thumbnail is blank are fetched; "local", a fetched URL, or
				// "false" from a failed fetch all skip the request.
				if (mFile.get(kFileThumbnail).trim().equals("")) {
					if (mContentType == "audio") {

						mUrl = BaseUtility.encodePath(mUrl);
						String mApiUrl = getApiAudioUrl("http://" + WebDavUtility.HOST + ":" + WebDavUtility.PORT, mUrl);
						Log.i(TAG, "getAllAudioDetail audio : " + i + " with URL : " + mApiUrl);
						HashMap<String, String> audioDetailData = FileUtility.getAudioDetail(mApiUrl);

						mFile.put(kFileAlbum, audioDetailData.get(kFileAlbum));
						mFile.put(kFileArtist, audioDetailData.get(kFileArtist));
						mFile.put(kFileGenre, audioDetailData.get(kFileGenre));
						mFile.put(kFileThumbnail, audioDetailData.get(kFileThumbnail));
						// The title is set to the file name; the title the API returns is not
						// used.
						mFile.put(kFileTitle, mFileName);

					} else {
						mFile.put(kFileAlbum, "  ");
						mFile.put(kFileArtist, "  ");
						mFile.put(kFileGenre, "  ");
						mFile.put(kFileTitle, "  ");
						mFile.put(kFileThumbnail, "  ");
					}
				}

				mainActivity.curAudio++;
			}
		} else {

			// Whole-share mode goes through every entry without pausing, without redraws and
			// without moving curAudio, and stops only on stopGetAudioAllFile.
			for (int i = 0; i < allAudioArray.size(); i++) {

				if (mainActivity.stopGetAudioAllFile) {
					return;
				}

				HashMap<String, String> mFile = allAudioArray.get(i);
				String mContentType = mFile.get(kFileType);
				String mUrl = mFile.get(kFileURL);
				String mFileName = mFile.get(kFileName);

				if (mFile.get(kFileThumbnail) == null) {
					mFile.put(kFileAlbum, "  ");
					mFile.put(kFileArtist, "  ");
					mFile.put(kFileGenre, "  ");
					mFile.put(kFileTitle, "  ");
					mFile.put(kFileThumbnail, "  ");
				}

				if (mFile.get(kFileThumbnail).trim().equals("")) {
					if (mContentType == "audio") {

						mUrl = BaseUtility.encodePath(mUrl);
						String mApiUrl = getApiAudioUrl("http://" + WebDavUtility.HOST + ":" + WebDavUtility.PORT, mUrl);

						HashMap<String, String> audioDetailData = FileUtility.getAudioDetail(mApiUrl);

						mFile.put(kFileAlbum, audioDetailData.get(kFileAlbum));
						mFile.put(kFileArtist, audioDetailData.get(kFileArtist));
						mFile.put(kFileGenre, audioDetailData.get(kFileGenre));
						mFile.put(kFileThumbnail, audioDetailData.get(kFileThumbnail));
						mFile.put(kFileTitle, mFileName);

					} else {
						mFile.put(kFileAlbum, "  ");
						mFile.put(kFileArtist, "  ");
						mFile.put(kFileGenre, "  ");
						mFile.put(kFileTitle, "  ");
						mFile.put(kFileThumbnail, "  ");
					}
				}
			}

		}

	}

	/**
	 * When WebDav properties are present, the content-type property decides whether the entry is a
	 * folder and the URL's extension decides every other type. Without properties, isDirectory
	 * decides folder and the extension decides the rest.
	 */
	private static String getFileType(DavPropertySet propSet, String mUrl, boolean isDirectory) {

		if (null != propSet) {
			DavProperty<?> prop = propSet.get(DavPropertyName.GETCONTENTTYPE);

			if (null != prop) {
				String propValue = (String) prop.getValue();

				if (propValue != null) {
					return setFileType(propValue, mUrl);
				} else {
					return setFileType("", mUrl);
				}
			} else {
				return setFileType("", mUrl);
			}
		} else {

			if (isDirectory) {
				return "folder";
			} else {
				return setFileType("", mUrl);
			}

		}

	}

	/**
	 * Maps a bare extension from the device index to a type name. The lists are tried in order and
	 * the first one that contains the dotted extension wins, so ".html" becomes "html" before
	 * suportExt could make it "document". An empty extension gives "unsupported".
	 */
	private static String getFileType(String fileExt) {

		if (fileExt.equals("")) {
			return "unsupported";
		}

		fileExt = "." + fileExt;

		if (imageExt.contains(fileExt)) {
			return "image";
		} else if (musicExt.contains(fileExt)) {
			return "audio";
		} else if (videoExt.contains(fileExt)) {
			return "video";
		} else if (".pdf".contains(fileExt)) {
			return "pdf";
		} else if (".xls.xlsx".contains(fileExt)) {
			return "xls";
		} else if (".doc.docx".contains(fileExt)) {
			return "doc";
		} else if (".ppt.pptx".contains(fileExt)) {
			return "ppt";
		} else if (".htm.html.xhtml".contains(fileExt)) {
			return "html";
		} else if (".rar".contains(fileExt)) {
			return "rar";
		} else if (".zip".contains(fileExt)) {
			return "zip";
		} else if (".txt.rtf".contains(fileExt)) {
			return "txt";
		} else if (suportExt.contains(fileExt)) {
			return "document";
		} else {
			return "unsupported";
		}

	}

	/**
	 * Returns "folder" only for the directory content type. Otherwise it uses the text from the
	 * URL's last dot to its end, lowercased, tried against the same ordered lists as the extension
	 * overload. A URL without a dot, or an unknown extension, gives "unsupported".
	 */
	@SuppressLint("DefaultLocale")
	private static String setFileType(String propValue, String mUrl) {

		if (propValue.equalsIgnoreCase("httpd/unix-directory")) {

			return "folder";

		} else {

			if (mUrl.lastIndexOf(".") == -1) {
				return "unsupported";
			}

			// Lowercasing lets "PHOTO.JPG" match ".jpg" in the lowercase lists.
			String fileExt = mUrl.substring(mUrl.lastIndexOf("."), mUrl.length()).toLowerCase();

			if (fileExt.equals("")) {
				return "unsupported";
			}

			if (imageExt.contains(fileExt)) {
				return "image";
			} else if (musicExt.contains(fileExt)) {
				return "audio";
			} else if (videoExt.contains(fileExt)) {
				return "video";
			} else if (".pdf".contains(fileExt)) {
				return "pdf";
			} else if (".xls.xlsx".contains(fileExt)) {
				return "xls";
			} else if (".doc.docx".contains(fileExt)) {
				return "doc";
			} else if (".ppt.pptx".contains(fileExt)) {
				return "ppt";
			} else if (".htm.html.xhtml".contains(fileExt)) {
				return "html";
			} else if (".rar".contains(fileExt)) {
				return "rar";
			} else if (".zip".contains(fileExt)) {
				return "zip";
			} else if (".txt.rtf".contains(fileExt)) {
				return "txt";
			} else if (suportExt.contains(fileExt)) {
				return "document";
			} else {
				return "unsupported";
			}

		}

	}

	/**
	 * Unlike the private overloads, this one returns "folder" when the URL has no dot, because
	 * substring(-1) throws and the catch returns the default, and it returns "" for an unknown
	 * extension.
	 */
	public static String setFileType(String mFullUrl) {

		String fileExt, result = "folder";

		try {
			fileExt = mFullUrl.substring(mFullUrl.lastIndexOf("."), mFullUrl.length()).toLowerCase();
		} catch (Exception e) {
			return result;
		}

		if (fileExt.equals("")) {
			return "folder";
		}

		if (imageExt.contains(fileExt)) {
			return "image";
		} else if (musicExt.contains(fileExt)) {
			return "audio";
		} else if (videoExt.contains(fileExt)) {
			return "video";
		} else if (".pdf".contains(fileExt)) {
			return "pdf";
		} else if (".xls.xlsx".contains(fileExt)) {
			return "xls";
		} else if (".doc.docx".contains(fileExt)) {
			return "doc";
		} else if (".ppt.pptx".contains(fileExt)) {
			return "ppt";
		} else if (".htm.html.xhtml".contains(fileExt)) {
			return "html";
		} else if (".rar".contains(fileExt)) {
			return "rar";
		} else if (".zip".contains(fileExt)) {
			return "zip";
		} else if (".txt.rtf".contains(fileExt)) {
			return "txt";
		} else if (suportExt.contains(fileExt)) {
			return "document";
		} else {
			return "";
		}

	}

	/**
	 * Reads the creationdate property, e.g. "2014-01-01T07:19:07Z". It drops 'T' and 'Z', parses
	 * the text as UTC, and formats it in the device's default zone as "yyyy/MM/dd kk:mm". It
	 * returns "" when the property is missing or does not parse.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getCreationDate(DavPropertySet propSet) {

		DavProperty<?> prop = propSet.get("creationdate");

		if (null != prop) {

			String result;

			String creationDate = (String) prop.getValue();

			creationDate = creationDate.replace("T", " ").replace("Z", "");

			Calendar calendar = Calendar.getInstance();

			// Set on every call because the formatter is shared with the String overload.
			formatter.setTimeZone(TimeZone.getTimeZone(tz.getID()));

			Date time = null;
			try {
				time = formatter.parse(creationDate);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			if (time == null) {
				return "";
			} else {
				result = (String) DateFormat.format("yyyy/MM/dd kk:mm", time);
				return result;
			}

		} else {
			return "";
		}

	}

	/**
	 * Same parsing as the property version, for timestamps from the device index; the input is
	 * trimmed first and "" is returned when it does not parse.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getCreationDate(String createTime) {

		String result;

		String creationDate = createTime.trim();

		creationDate = creationDate.replace("T", " ").replace("Z", "");

		Calendar calendar = Calendar.getInstance();

		formatter.setTimeZone(TimeZone.getTimeZone(tz.getID()));

		Date time = null;
		try {
			time = formatter.parse(creationDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		if (time == null) {
			result = "";
		} else {
			result = (String) DateFormat.format("yyyy/MM/dd kk:mm", time);
		}

		return result;
	}

	// Commas are stripped so a value like "Wed, 01 Jan 2014 07:19:07 GMT" fits formattergetLastModified
	@SuppressLint("SimpleDateFormat")
	private static String getLastModified(DavPropertySet propSet) {

		// Returns "" when the getlastmodified property is missing or its value does not fit
		// formattergetLastModified.
		DavProperty<?> lastmodifiedprop = propSet.get(DavPropertyName.GETLASTMODIFIED);

		if (null != lastmodifiedprop) {

			String result;

			String lastmodified = (String) lastmodifiedprop.getValue();

			lastmodified = lastmodified.replace(",", "");

			Log.i(TAG, "getLastModified : " + lastmodified);

			formattergetLastModified.setTimeZone(tz);

			Date time = null;
			try {
				time = formattergetLastModified.parse(lastmodified);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			if (time == null) {

				return "";
			} else {
				// Produces "yyyy-MM-dd kk:mm:ss", with dashes and seconds, unlike the slash format
				// the other date helpers produce.
				result = (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", time);
				return result;
			}

		} else {

			return "";
		}

	}

	/**
	 * Strips 'T' and 'Z' and parses with the last-modified pattern, so the input must already be
	 * in the weekday-day-month form without commas; otherwise the result is "".
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getLastModified(String createTime) {

		String result;

		String creationDate = createTime.trim();

		creationDate = creationDate.replace("T", " ").replace("Z", "");
		formattergetLastModified.setTimeZone(TimeZone.getTimeZone(tz.getID()));

		Date time = null;
		try {
			time = formattergetLastModified.parse(creationDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		if (time == null) {
			result = "";
		} else {
			result = (String) DateFormat.format("yyyy/MM/dd kk:mm", time);
		}

		return result;
	}

	// Reads the file size from the WebDav properties, "0" when missing
	private static String getFileSize(DavPropertySet propSet, String fileType) {

		// The property value is taken as is, so the size is the server's byte count as text.
		String value = "";

		DavProperty<?> prop = propSet.get(DavPropertyName.GETCONTENTLENGTH);
		if (null != prop) {

			value = (String) prop.getValue();

			if (value == null) {
				value = "0";
			}
		} else {

			value = "0";
		}

		return value;

	}

	// Returns the MIME type of a local file
	public static String getLocalFileType(File f) {

		// The extension is taken from the file URI and looked up in MimeTypeMap; the result is
		// null for extensions the map does not know.
		Uri selectedUri = Uri.fromFile(f);
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

		return mimeType;
	}

	// Reads the audio tags of a local file
	public static HashMap<String, String> getAudioDetailLocal(String filePath) {

		HashMap<String, String> audioDetailData = new HashMap<String, String>();

		// Returns title, album, artist and genre; any tag missing from the file is stored as null.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(filePath);

		String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

		audioDetailData.put(kFileTitle, title);
		audioDetailData.put(kFileAlbum, album);
		audioDetailData.put(kFileArtist, artist);
		audioDetailData.put(kFileGenre, genre);

		Log.i("FileUtility", "getAudioDetailLocal title : " + title + " artist : " + artist + " genre : " + genre + " album : " + album);

		return audioDetailData;
	}

	// Fetches the audio tags from the device's music info API
	public static HashMap<String, String> getAudioDetail(String mApiUrl) {

		// Title and thumbnail are required: if the request fails or either key is missing, the
		// thumbnail becomes "false", the other fields get two-space placeholders and no title key
		// is set. Album, genre and artist are optional as a group.
		HashMap<String, String> audioDetailData = new HashMap<String, String>();

		JSONObject json;

		try {
			json = jParser.getJSONFromUrl(mApiUrl);

			String title = json.getString("title");
			String album, artist, genre, thumbNail;

			thumbNail = json.getString("thumbnail");

			audioDetailData.put(kFileTitle, title);

			audioDetailData.put(kFileThumbnail, thumbNail);

			album = " ";
			artist = " ";
			genre = " ";

			try {
				album = json.getString("album");

				JSONArray genres = json.getJSONArray("genre");
				for (int i = 0; i < genres.length(); i++) {

					String tmp = genres.getString(i);
					// Array items are appended after a leading space, e.g. artists ["A","B"] give
					// "  A B"; callers see the values with leading spaces.
					genre = genre + " " + tmp;
				}

				JSONArray artists = json.getJSONArray("artist");
				for (int i = 0; i < artists.length(); i++) {

					String tmp = artists.getString(i);
					artist = artist + " " + tmp;

				}

				// An empty value becomes two spaces, which marks it as looked up but empty.
				if (artist.trim().equals("")) {
					artist = "  ";
				}

				if (genre.trim().equals("")) {
					genre = "  ";
				}

				if (album.trim().equals("")) {
					album = "  ";
				}

				audioDetailData.put(kFileAlbum, album);
				audioDetailData.put(kFileArtist, artist);
				audioDetailData.put(kFileGenre, genre);

			} catch (Exception e) {

				audioDetailData.put(kFileAlbum, "  ");
				audioDetailData.put(kFileArtist, "  ");
				audioDetailData.put(kFileGenre, "  ");
			}

			Log.i("JSON Parse Audio Data ", " title : " + title + " artist : " + artist + " genre : " + genre + " album : " + album);

		} catch (Exception e) {
			e.printStackTrace();

			audioDetailData.put(kFileThumbnail, "false");

			audioDetailData.put(kFileAlbum, "  ");
			audioDetailData.put(kFileArtist, "  ");
			audioDetailData.put(kFileGenre, "  ");
		}

		return audioDetailData;
	}

	// Maps a WebDav URL to the music info API URL
	public static String getApiAudioUrl(String replaceString, String mUrl) {

		audioAPI = "http://" + WebDavUtility.HOST + "/api/music/info?file_path=";

		String apiUrl = mUrl.replace(replaceString, audioAPI);
		return apiUrl;
	}

	// Opens a local file with another app
	public static void openAppFunction(final Activity act, final View view, final String path) {

		File file = new File(path);

		Log.i(TAG, "openAppFunction path : " + path);

		// Nothing happens, not even a toast, when the file does not exist.
		if (file.exists()) {

			final Uri selectedUri = Uri.fromFile(file);
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());

			// MimeTypeMap yields an empty extension for some names, e.g. ones with spaces; the
			// name's last segment is then parsed with getFileExtName instead.
			if (fileExtension.trim().equals("")) {
				String[] data = path.split("/");
				String filename = data[data.length - 1];

				fileExtension = FileUtility.getFileExtName(filename).replace(".", "");
			}

			final String fileExtensionCur = "." + fileExtension.trim();

			final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

			if (mimeType != null) {
				Log.i(TAG, "openAppFunction fileExtension : " + fileExtension + " mimeType : " + mimeType);
			} else {
				Log.i(TAG, "openAppFunction fileExtension : " + fileExtension);
			}

			// The MIME lookup runs on the caller's thread, and the intent and toasts are posted to
			// the view's UI thread.
			view.post(new Runnable() {

				@Override
				public void run() {

					if (mimeType != null) {

						/* Create the Intent */
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						/* Set the MIME type */
						intent.setDataAndType(selectedUri, mimeType);

						// html files are handed over as plain text
						if (mimeType.contains("text/") && fileExtensionCur.equals(".html")) {
							// HTML files are sent as text/plain, so the chooser offers text
							// viewers.
							intent.setDataAndType(selectedUri, "text/plain");
						}

						try {
							act.startActivity(intent);
						} catch (Exception e) {
							Log.i(TAG, "openAppFunction : " + e.toString());

							// Second try: drops "x-" from the type, so application/x-foo becomes
							// application/foo, and goes through the system chooser; a toast is
							// shown if that fails too.
							try {
								intent.setDataAndType(selectedUri, mimeType.replace("x-", ""));
								act.startActivity(Intent.createChooser(intent, null));

							} catch (Exception e2) {
								Toast.makeText(act, act.getResources().getString(R.string.open_file_failure), Toast.LENGTH_SHORT).show();

							}
						}
					} else {
						Toast.makeText(act, act.getResources().getString(R.string.open_file_failure), Toast.LENGTH_SHORT).show();
						return;

					}
				}
			});

		}

	}

	/**
	 * Returns the text from the last dot, trimmed, e.g. "a.tar.gz" gives ".gz" and "README" gives
	 * "".
	 */
	public static String getFileExtName(String filename) {

		String ext = "";

		int extIndex = filename.lastIndexOf(".");

		if (extIndex != -1) {
			ext = filename.substring(extIndex, filename.length()).trim();
		}

		return ext;
	}

	// Checks whether the file type can be opened on this device
	public static boolean canOpenFile(String filename) {

		String ext = FileUtility.getFileExtName(filename);
		ext = ext.toLowerCase();

		boolean canOpen = false;

		// On the KF branch images use imageExtOpen, video and documents use the KF lists, and
		// music uses musicExtOpen; the other branch accepts only image, video and music
		// extensions.
		if (AppUtility.isKindle()) {
			if (imageExtOpen.contains(ext)) {
				canOpen = true;
			} else if (videoExtOpenKF.contains(ext)) {
				canOpen = true;
			} else if (musicExtOpen.contains(ext)) {
				canOpen = true;
			} else if (documentExtOpenKF.contains(ext)) {
				canOpen = true;
			}

			Log.i("FileUtility", "canOpenFileKF ext : " + ext + " : " + canOpen);

		} else {

			if (imageExtOpen.contains(ext)) {
				canOpen = true;
			} else if (videoExtOpen.contains(ext)) {
				canOpen = true;
			} else if (musicExtOpen.contains(ext)) {
				canOpen = true;
			}

			Log.i("FileUtility", "canOpenFile ext : " + ext + " : " + canOpen);

		}

		return canOpen;
	}

	/**
	 * Asks the device when the index of path was built. The result is true whenever the GET
	 * succeeds and the response has a built_at string, and false on any exception.
	 */
	public static boolean checkTargetDirectoryIndexTime(String path) {

		boolean result = true;

		try {

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			// adding each data param
			pairs.add(new BasicNameValuePair("directory_path", path));

			builtTimeString = "http://" + WebDavUtility.HOST + "/api/index/built_time";

			// Sends directory_path as a GET parameter to the built_time endpoint, rebuilt from the
			// current host just above.
			JSONObject json = jParser.makeHttpRequest(builtTimeString, "GET", pairs);

			String builtAt = json.getString("built_at");

			if (builtAt.equals("")) {
				result = true;
			} else {
				result = true;
			}

		} catch (Exception e) {
			Log.i("FileUility", "checkTargetDirectoryIndexTime ERROR : " + e.toString());
			result = false;
		}

		return result;

	}

	/**
	 * Posts a rebuild only when the index check fails; if the check passes, nothing is sent and
	 * the result stays true.
	 */
	public static boolean sendRebuildIndex(String path) {

		boolean result = true;

		Log.i("FileUility", "sendRebuildIndex");

		if (!checkTargetDirectoryIndexTime(path)) {
			try {

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// adding each data param
				pairs.add(new BasicNameValuePair("directory_path", path));

				rebuiltTimeString = "http://" + WebDavUtility.HOST + "/api/index/rebuild";

				int success = jParser.makeHttpRequestStatus(rebuiltTimeString, "POST", pairs);

				Log.i("FileUility", "sendRebuildIndex succes/fail : " + success + " path : " + path);

				// Only HTTP 200 counts as success, and it also raises sendingBuildTime.
				if (success == 200) {
					sendingBuildTime = true;
					result = true;
				} else {
					result = false;
				}

			} catch (Exception e) {
				Log.i("FileUility", "sendRebuildIndex ERROR : " + e.toString());
				result = false;
			}
		}

		return result;

	}

	/**
	 * Returns a job key for GetSearchRequest, "0" when the key is empty or the request fails, "-2"
	 * when the index check failed and a rebuild was requested, and "-1" when that rebuild request
	 * failed.
	 */
	public static String sendSearchRequest(String path, String keySearch) {

		String result;

		Log.i("FileUility", "sendSearchRequest");

		// Cleared before each search, so sendingBuildTime is true only when this call led to a
		// successful rebuild request.
		sendingBuildTime = false;

		if (checkTargetDirectoryIndexTime(path)) {

			try {

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// adding each data param
				pairs.add(new BasicNameValuePair("directory", path));
				pairs.add(new BasicNameValuePair("keyword", keySearch));

				sendSearchRequest = "http://" + WebDavUtility.HOST + "/api/index/search";

				JSONObject json = jParser.makeHttpRequest(sendSearchRequest, "POST", pairs);

				String jobKeyGet = json.getString("jobKey");
				Log.i("FileUility", "sendSearchRequest OK");

				if (jobKeyGet.trim().equals("")) {
					result = "0";
				} else {
					result = jobKeyGet.trim();
				}

			} catch (Exception e) {

				Log.i("FileUility", "sendSearchRequest ERROR " + e.toString());
				result = "0";
			}

		} else {
			// sendRebuildIndex runs its own index check again before posting.
			result = sendRebuildIndex(path) ? "-2" : "-1";

		}

		return result;
	}

	/**
	 * Waits two seconds, then fetches /api/search/<jobKey>/ as a JSON array; any failure returns
	 * null.
	 */
	public static JSONArray GetSearchRequest(String jobKey) throws InterruptedException {

		JSONArray json = null;

		Thread.sleep(2000);

		try {

			getSearchRequest = "http://" + WebDavUtility.HOST + "/api/search";

			json = jParser.makeHttpRequestArray(getSearchRequest + "/" + jobKey + "/", "GET", null);

		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * Downloads urlFile into the cache root under filename on a new thread, then opens the fixed
	 * faq.pdf path there; the file saved is the one opened only when filename is "faq.pdf".
	 */
	public static void downloadFaqFromUrlWithGet(final String urlFile, final String filename, final MainPageActivity main, final View v) {

		new Thread(new Runnable() {
			public void run() {
				OutputStream outputStream;
				InputStream input;
				try {
					Log.i("pic", " TRY * * * download file");
					// The output file is opened before the connection, so a failed connect can
					// leave an empty file behind; all errors end the thread silently.
					outputStream = new FileOutputStream(ASUS_CACHE + "/" + filename);

					URL url = new URL(urlFile);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();

					input = connection.getInputStream();

					byte[] buffer = new byte[1024 * 10];
					long total = 0;
					int count;

					while ((count = input.read(buffer)) != -1) {
						total += count;
						outputStream.write(buffer, 0, count);
					}
					outputStream.flush();
					outputStream.close();

					try {
						// openAppFunction posts its work to the view, so calling it from this
						// background thread is allowed.
						String fileFaqPath = ASUS_CACHE;
						String fileFaqName = "faq.pdf";

						String fileFaqUri = fileFaqPath + "/" + fileFaqName;
						FileUtility.openAppFunction(main, v, fileFaqUri);
						return;
					} catch (Exception e) {
						Log.i("pic", " CATCH * * * calling displayPdf");
						return;
					}

				} catch (Exception e) {
				}

			}
		}).start();

	}

	/**
	 * Same download as the GET variant, but it starts a PDF viewer intent on cache/faq.pdf
	 * directly from this thread and logs any failure.
	 */
	public static void downloadFaqFromUrl(final String urlFile, final String filename, final MainPageActivity main, final View v) {

		new Thread(new Runnable() {
			public void run() {
				OutputStream outputStream;
				InputStream input;
				try {
					Log.i("pic", " TRY * * * download file");
					outputStream = new FileOutputStream(ASUS_CACHE + "/" + filename);

					URL url = new URL(urlFile);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();

					input = connection.getInputStream();

					byte[] buffer = new byte[1024 * 10];
					long total = 0;
					int count;

					while ((count = input.read(buffer)) != -1) {
						total += count;
						outputStream.write(buffer, 0, count);
					}
					outputStream.flush();
					outputStream.close();

					File file = new File(ASUS_CACHE + "/" + "faq.pdf");
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					main.startActivity(intent);

				} catch (Exception e) {
					Log.i("pic", " *** file download failed " + e.getMessage());
				}

			}
		}).start();

	}

	/**
	 * Starts DownloadFilesTask on a new thread after showing a dialog that cannot be dismissed by
	 * back or outside taps. The timer is stopped first, and the task gets the dialog, view and
	 * flags.
	 */
	public static void fileDownloader(final MainPageActivity act, final View view, final ArrayList<HashMap<String, String>> selectedFileList, final boolean openApp, final boolean shareAction, final String typeDes) {
		cancelClicked = false;
		processResult = true;

		// The screen-on flag is cleared in the posted completion block.
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final ProgressDialog mDialog = new ProgressDialog(act);

		if (openApp) {
			mDialog.setTitle(AppUtility.getString(act, R.string.loading));
		} else {
			mDialog.setTitle(act.getResources().getString(R.string.download_processing));
		}
		mDialog.setMessage(act.getResources().getString(R.string.please_wait));
		mDialog.setCancelable(false);
		// The cancel button only sets cancelClicked; the dialog stays up until the worker
		// dismisses it.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppUtility.getString(act, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelClicked = true;
			}
		});
		mDialog.show();

		Log.i(TAG, "selectedFileList " + selectedFileList.size());

		act.stopTimer();
		new Thread(new DownloadFilesTask(selectedFileList, act, openApp, mDialog, view, shareAction, typeDes)).start();
	}

	/**
	 * Unlike fileDownloader, this one leaves processResult, the screen-on flag and any timer
	 * untouched.
	 */
	public static void fileDownloaderPhotoActivity(final PhotoViewActivity act, final View view, final ArrayList<HashMap<String, String>> selectedFileList, final boolean openApp, final boolean shareAction) {
		cancelClicked = false;

		final ProgressDialog mDialog = new ProgressDialog(act);

		if (openApp) {
			mDialog.setTitle(AppUtility.getString(act, R.string.loading));
		} else {
			mDialog.setTitle(act.getResources().getString(R.string.download_processing));
		}
		mDialog.setMessage(act.getResources().getString(R.string.please_wait));
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppUtility.getString(act, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelClicked = true;
			}
		});
		mDialog.show();

		Log.i(TAG, "selectedFileList " + selectedFileList.size());

		new Thread(new PhotoViewDownloadTask(selectedFileList, mDialog, openApp, act, view, shareAction)).start();
	}

	/**
	 * Keeps the screen on and stops the activity timer before UploadFilesTask starts; cancel works
	 * through cancelClicked as in the downloader.
	 */
	public static void fileUploader(final MainPageActivity context, final View view, final ArrayList<HashMap<String, String>> selectedFileList) {
		cancelClicked = false;
		processResult = true;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context.stopTimer();
		final ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setTitle(context.getResources().getString(R.string.upload_processing));
		mDialog.setMessage(context.getResources().getString(R.string.please_wait));
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppUtility.getString(context, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelClicked = true;
			}
		});
		mDialog.show();

		new Thread(new UploadFilesTask(selectedFileList, mDialog, view, context)).start();
	}

	/**
	 * Shows a confirm dialog; the delete itself runs in DeleteConfirmListener only when OK is
	 * pressed.
	 */
	public static void fileDeleter(final Activity context, final View view, final ArrayList<HashMap<String, String>> selectedFileList, final boolean isInWebDav, final int Mode) {
		cancelClicked = false;

		// Mode 3 requires a MainPageActivity. It moves the audio-detail resume index back by the
		// number of selected items, and this happens before the user confirms or cancels.
		if (Mode == 3) {
			MainPageActivity mainActivity = (MainPageActivity) context;

			mainActivity.curAudio -= selectedFileList.size();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(false).setTitle(AppUtility.getString(context, R.string.delete_processing)).setMessage(context.getResources().getString(R.string.the_selected_items_will_be_permanently_deleted_continue)).setNegativeButton(AppUtility.getString(context, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancelClicked = true;
				dialog.cancel();
			}
		}).setPositiveButton(AppUtility.getString(context, R.string.ok), new DeleteConfirmListener(view, context, selectedFileList, Mode, isInWebDav));
		AlertDialog deleteDialog = alertDialogBuilder.create();
		deleteDialog.show();

	}

	/**
	 * Stops the timer, keeps the screen on, resets the copy counter and flags, and starts
	 * CopyFilesTask with the destination folder and its type.
	 */
	public static void FileCopier(final MainPageActivity context, final View view, final ArrayList<HashMap<String, String>> selectedItems, final String desDir, final String typeDesDir) {// Copy
		context.stopTimer();
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		coutTimeCopy = 0;
		cancelClicked = false;
		processResult = true;
		final ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setTitle(context.getResources().getString(R.string.copy_processing));
		mDialog.setCancelable(false);
		mDialog.setMessage(context.getResources().getString(R.string.please_wait));
		// The timer stopped at the start of the copy resumes when CopyFilesTask ends, cancelled
		// or not.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppUtility.getString(context, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Here the cancel button dismisses the dialog itself before setting the flag.
				mDialog.cancel();
				cancelClicked = true;
			}
		});
		mDialog.show();
		new Thread(new CopyFilesTask(selectedItems, desDir, context, mDialog, view, typeDesDir)).start();
	}

	/**
	 * Checks the device summary for SD card presence. Copies to a "card" destination report a
	 * removed card when the summary says false or cannot be read; every other case reports
	 * success. Both alerts restart the timer on the UI thread.
	 */
	static void copyResultFunction(final MainPageActivity context, String typeDesDir, final View view) {
		boolean SDCardStatus = false;
		try {
			HashMap<String, String> data = DeviceUtility.getDeviceSummary();
			if (data != null) {
				SDCardStatus = Boolean.parseBoolean(data.get(DeviceUtility.kDeviceSDCard).trim());
			}
		} catch (Exception e) {
		}

		if (typeDesDir.equals("card") && !SDCardStatus) {

			view.post(new Runnable() {

				@Override
				public void run() {
					MainPageActivity.ShowOkAlertDialog(context.getResources().getString(R.string.copy_failed_the_sd_card_has_been_removed), context);

					context.runTimer();
				}
			});

		} else {

			view.post(new Runnable() {

				@Override
				public void run() {
					MainPageActivity.ShowOkAlertDialog(context.getResources().getString(R.string.successfully_copied_to_destination_folder), context);

					context.runTimer();
				}
			});

		}

	}

	// Share functions
	public static void fileSharer(Context context, String fileUrl) {
		File file = new File(fileUrl);

		if (file.exists()) {
			Uri localImageUri = Uri.fromFile(file);

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, localImageUri);
			shareIntent.setType("image/*");
			context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.how_would_you_like_to_share_this_file)));
		}
	}

	// A file name must be a single path segment so it stays inside its target folder
	private static boolean isPlainFileName(String name) {
		// Rejects null, empty, "." and "..", and any name with '/' or the platform separator, so
		// the name cannot point outside its folder.
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..") && name.indexOf('/') == -1 && name.indexOf(File.separatorChar) == -1;
	}

	/**
	 * Builds the next candidate name for a name that is already taken. It splits at the last dot
	 * and bumps a one- or two-digit "_N" suffix, or else appends "_1". Examples: "photo.jpg" gives
	 * "photo_1.jpg", "photo_12.jpg" gives "photo_13.jpg", and ".bashrc" gives "_1.bashrc" because
	 * everything from the dot counts as the extension.
	 */
	static String conflictedNameHandler(String name) {
		String nameWithoutExt = name, ext = "", charBefore;
		if (name.lastIndexOf(".") != -1) {
			final int lastDotIndex = name.lastIndexOf(".");
			nameWithoutExt = name.substring(0, lastDotIndex);
			ext = name.substring(lastDotIndex, name.length());
		}

		// Bases of up to two characters always get "_1", e.g. "ab.txt" gives "ab_1.txt".
		if (nameWithoutExt.length() <= 2) {// short names just get a suffix
			nameWithoutExt += "_1";
		} else {
			charBefore = nameWithoutExt.substring(nameWithoutExt.length() - 2, nameWithoutExt.length() - 1);
			Log.i("asdasdasd", "nameWithoutExt ; " + nameWithoutExt + "nameWithoutExt.length : " + nameWithoutExt.length());
			if (charBefore.equals("_")) {// name like name_1
				try {
					String index = nameWithoutExt.substring(nameWithoutExt.length() - 1);
					long number = Long.parseLong(index);
					number += 1;
					// The last digit is handed to BaseUtility.replaceCharAt with the incremented
					// number, e.g. "photo_1" with 2; a non-digit final character fails to parse
					// and "_1" is appended instead, so "a_b" gives "a_b_1".
					nameWithoutExt = BaseUtility.replaceCharAt(nameWithoutExt, nameWithoutExt.length() - 1, String.valueOf(number));
				} catch (Exception e) {
					nameWithoutExt += "_1";
				}
			} else if (nameWithoutExt.substring(nameWithoutExt.length() - 3, nameWithoutExt.length() - 2).equals("_")) {// name like name_12
				try {
					String index = nameWithoutExt.substring(nameWithoutExt.length() - 2);
					long number = Long.parseLong(index);
					number += 1;
					nameWithoutExt = nameWithoutExt.substring(0, nameWithoutExt.length() - 2) + String.valueOf(number);
				} catch (Exception e) {
					nameWithoutExt += "_1";
				}
			} else {// no numeric suffix, e.g. "adc" or "a_bc_dd"
				nameWithoutExt += "_1";

			}
		}
		return nameWithoutExt + ext;
	}

}
