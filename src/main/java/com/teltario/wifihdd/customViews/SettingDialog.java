/*
 * Shows the app's settings as a dialog over MainPageActivity, with a main list of top-level
 * entries and a detail list that replaces it for whichever page the static
 * DeviceUtility.DETAIL_MODE names. Opening a page sets that mode and calls an init method, which
 * builds rows, mostly on a worker thread, into the shared settDetArray and then calls
 * reDrawDetailDialog to show them on the UI thread; the top-bar back button maps each mode to its
 * parent page. Device reads and writes go through DeviceUtility on background threads, with
 * results posted back through context.runOnUiThread. Changes that make the device leave the
 * network send BROADCAST_GOTOLOCAL. Activity fields such as isWebDavAvailable, sambastatus,
 * dlnastatus, multiUsers and deviceSummaryData are read and written directly, so this dialog and
 * the activity share that state.
 */
package com.teltario.wifihdd.customViews;

import static com.teltario.wifihdd.Utilities.DeviceUtility.kConnectedWifi;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kDetail;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kDeviceDLNA;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kDeviceSamba;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kDisplayName;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kDisplayValue;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kSettingItemColor;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kSettingItemName;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kSettingItemdetail;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kSettingItemvalue;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kSettingMultiUser;
import static com.teltario.wifihdd.Utilities.DeviceUtility.kWifiConneted_SSID;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.adapter.DetailSettAdapter;
import com.teltario.wifihdd.adapter.SettingAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own button clicks and taps on the main list; taps on the detail list go to the
 * separate onItemClickDetailListener field, which dispatches on the current detail mode.
 */
public class SettingDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static and reassigned just before every BROADCAST_GOTOLOCAL send, so it only holds the last
	 * intent sent by any instance of this dialog.
	 */
	static Intent goToLocalIntent;
	/** Member Variables */
	public static final String BROADCAST_GOTOLOCAL = "com.teltario.wifihdd.gotolocal";
	MainPageActivity context;
	/**
	 * Self reference for code inside anonymous Runnables, where plain this would name the
	 * Runnable; the failed IP change uses it to dismiss the dialog from its worker thread.
	 */
	SettingDialog settingDialog;
	public TextView txtTitle;
	public Button btnCancel;
	RelativeLayout layoutTopBar;
	public Button btnPlus;
	public TextView txtTitleTopBar;
	ListView lvSettDetail, lvSettMain;
	ProgressBar progressLoading;
	/**
	 * settMainArray is the same list object as the static DeviceUtility.arrayListSettingMainItem,
	 * so edits made through either name reach settingAdapter. settDetArray is created here once
	 * and then cleared and refilled in place for every detail page, because detSettAdapter keeps
	 * the reference given in the constructor; assigning a new list would leave the adapter on the
	 * old one.
	 */
	ArrayList<HashMap<String, String>> settMainArray, settDetArray;
	/**
	 * Titles for main rows 0 to 4, in the same order that onItemClick switches on; getInitstatus
	 * copies them into the shared main item maps by index on every refresh.
	 */
	String[] settingArray;
	/**
	 * While true, the back button and taps on Wi-Fi rows are ignored. In this class it starts
	 * false and only reDrawDetailDialog sets it, back to false; it is public, so other code may
	 * set it.
	 */
	public boolean progressLoadingStatus;
	/**
	 * Set at the start of getInitstatus and during the IP change; main-list taps and the back
	 * button do nothing until reDrawMainDialog or one of the updateDeviceInfomation methods clears
	 * it again.
	 */
	boolean isloading = false;
	SettingAdapter settingAdapter;
	DetailSettAdapter detSettAdapter;
	/**
	 * Created on demand by refreshSSIDListAfterConnect and set back to null when polling ends, so
	 * the next call builds a fresh Timer.
	 */
	Timer timerSSIDListTimer;
	/**
	 * Number of 3-second polls since the last connect request; reaching 15 ends polling as a
	 * failure and resets it to 0, and a match also resets it to 0.
	 */
	int pollingTime = 0;
	/**
	 * Display names in a fixed order. The same index positions are used by the language code
	 * switch in the detail listener and by the locale-to-position mapping in getInitstatus and
	 * initLanguageArray, so reordering this array means changing all three places together.
	 */
	String[] langs;
	/**
	 * Password text from the most recent prompt. The nested password dialogs and their worker
	 * threads read it later, so each new prompt overwrites what the previous one stored, and the
	 * final confirmation compares against whatever is held here at that moment.
	 */
	String m_Text = "";
	/**
	 * Trimmed text of the SSID edit row, refreshed on every key event and read again when the
	 * rename is confirmed.
	 */
	private String editString = "";
	/**
	 * Only read in reDrawDetailDialog, where false lets the detail adapter be reattached; in this
	 * class it is only assigned false, in reDrawMainDialog.
	 */
	private boolean backPressed = false;

	/**
	 * Inflates the layout, looks up views, resets the shared main item list and the detail mode,
	 * and wires the adapters and listeners; nothing is read from the device until show() calls
	 * getInitstatus.
	 */
	public SettingDialog(MainPageActivity context) {
		super(context);
		this.context = context;
		settingDialog = this;
		// Must come before setContentView, because the platform rejects window features requested
		// after the content view has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting);
		txtTitle = (TextView) findViewById(R.id.txt_setting_title);
		btnCancel = (Button) findViewById(R.id.img_setting_back);
		layoutTopBar = (RelativeLayout) findViewById(R.id.layout_setting_title_bar);
		btnPlus = (Button) findViewById(R.id.btn_setting_plus);
		txtTitleTopBar = (TextView) layoutTopBar
				.findViewById(R.id.txt_setting_title_top_bar);
		lvSettDetail = (ListView) findViewById(R.id.list_setting_detail);
		lvSettMain = (ListView) findViewById(R.id.list_setting);
		progressLoading = (ProgressBar) findViewById(R.id.progressbar_setting);

		// Rebuilds the static main item list and forces the static mode to DETAIL_NONE, so a new
		// dialog opens on the main page even if an earlier instance left a detail page as the
		// current mode.
		DeviceUtility.initArrayListSettingMainItem();
		DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
		settMainArray = DeviceUtility.arrayListSettingMainItem;
		settDetArray = new ArrayList<HashMap<String, String>>();

		langs = new String[] {
				AppUtility.getString(context, R.string.traditional_chinese),
				AppUtility.getString(context, R.string.simplified_chinese),
				AppUtility.getString(context, R.string.french),
				AppUtility.getString(context, R.string.german),
				AppUtility.getString(context, R.string.italian),
				AppUtility.getString(context, R.string.russian),
				AppUtility.getString(context, R.string.dutch),
				AppUtility.getString(context, R.string.portuguese),
				AppUtility.getString(context, R.string.spanish),
				AppUtility.getString(context, R.string.thai),
				AppUtility.getString(context, R.string.english) };

		settingArray = new String[] {
				AppUtility.getString(context, R.string.internet_setting),
				AppUtility.getString(context, R.string.application_settings),
				AppUtility.getString(context, R.string.help),
				AppUtility.getString(context, R.string.about),
				AppUtility.getString(context, R.string.online_support) };

		progressLoadingStatus = false;

		// Both adapters keep these list references for their whole life; later code mutates the
		// lists in place and reattaches or notifies the adapters instead of swapping lists.
		settingAdapter = new SettingAdapter(context, this, settMainArray);
		detSettAdapter = new DetailSettAdapter(context, lvSettDetail,
				settDetArray);
		lvSettMain.setAdapter(settingAdapter);
		lvSettDetail.setAdapter(detSettAdapter);
		lvSettMain.setOnItemClickListener(this);
		// Main-list taps go to this class's onItemClick, detail-list taps to the listener field,
		// so each list handler only needs to interpret positions for its own rows.
		lvSettDetail.setOnItemClickListener(onItemClickDetailListener);
		btnCancel.setOnClickListener(this);
		btnPlus.setOnClickListener(this);

	}

	/**
	 * Shows the window first, then starts the asynchronous refresh of the main rows and applies
	 * list visibility for the stored mode. When a detail page is current the spinner is hidden
	 * afterwards, because listviewVisibility shows it for most detail modes while no new load has
	 * been started here.
	 */
	@Override
	public void show() {
		super.show();
		getInitstatus();
		listviewVisibility(DeviceUtility.DETAIL_MODE);
		if (DeviceUtility.DETAIL_MODE != DeviceUtility.DETAIL_NONE) {
			progressLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the mode in the static DeviceUtility.DETAIL_MODE and switches which list is visible.
	 * For a detail mode the spinner is shown except for DETAIL_LANGUAGE, whose rows
	 * initLanguageArray builds synchronously before this runs; for other pages reDrawDetailDialog
	 * hides the spinner once rows arrive.
	 */
	private void listviewVisibility(int DETAIL_MODE) {

		DeviceUtility.DETAIL_MODE = DETAIL_MODE;
		if (DETAIL_MODE == DeviceUtility.DETAIL_NONE) {
			lvSettMain.setVisibility(View.VISIBLE);
			lvSettDetail.setVisibility(View.GONE);
			progressLoading.setVisibility(View.GONE);
			// Only while online, main item 0's detail is set to the connected SSID.
			if (context.isWebDavAvailable) {
				String wifiSSID = "";
				// deviceSummaryData can still be null here, for example before the activity's
				// first summary read; row 0 then gets an empty detail string.
				if (context.deviceSummaryData != null) {
					wifiSSID = context.deviceSummaryData
							.get(kWifiConneted_SSID);
				}
				Log.i("SettingDialog", "Get Value Wifi SSID " + wifiSSID);
				DeviceUtility.arrayListSettingMainItem.get(0).put(
						kSettingItemdetail, wifiSSID);
				settingAdapter.notifyDataSetChanged();
			}
		} else {
			lvSettMain.setVisibility(View.GONE);
			lvSettDetail.setVisibility(View.VISIBLE);
			if (DETAIL_MODE != DeviceUtility.DETAIL_LANGUAGE) {
				progressLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Ignored while isloading is set, so the main list cannot be used while getInitstatus is
	 * rewriting its maps. Each page case stores the mode, calls its init method and then
	 * listviewVisibility; the init method fills the rows later, so the spinner covers the gap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		Log.i("SettingDialog", "onItemClick : " + isloading);
		if (!isloading) {
			HashMap<String, String> map = settMainArray.get(position);
			txtTitleTopBar.setText(" ");
			// Resolves to this class's private setRequestedOrientation, as does the matching call
			// after the switch, so the activity's orientation is not touched.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			switch (position) {
			case 0:// Internet Setting
				// Internet Setting only opens while online; offline the method returns here and
				// skips the top-bar and orientation steps after the switch. The new thread only
				// posts straight back to the UI thread, and any exception while starting the Wi-Fi
				// page sends the view back to the main list.
				if (context.isWebDavAvailable) {
					new Thread(new Runnable() {
						public void run() {
							context.runOnUiThread(new Runnable() {
								public void run() {
									try {
										DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_WIFI;
										initWifiArray();
										btnPlus.setVisibility(View.VISIBLE);
										layoutTopBar.setVisibility(View.VISIBLE);
										listviewVisibility(DeviceUtility.DETAIL_MODE);
									} catch (Exception e) {
										listviewVisibility(DeviceUtility.DETAIL_NONE);
									}
								}
							});
						}
					}).start();
					break;
				}
				return;

			case 1:// Application Settings
				DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_APPLICATION;
				initApplicationArray();
				listviewVisibility(DeviceUtility.DETAIL_MODE);
				break;

			case 2:// Help
				DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_HELP;
				initHelpArray();
				listviewVisibility(DeviceUtility.DETAIL_MODE);
				break;

			case 3:// About
				DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_ABOUT;
				initAboutArray();
				listviewVisibility(DeviceUtility.DETAIL_MODE);
				break;

			case 4:// Online support
				// Sends a plain-text email intent through a chooser; when no app can take it,
				// ActivityNotFoundException is caught and an alert says so instead.
				Intent intentMail = new Intent(Intent.ACTION_SEND);
				intentMail.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@mail.example" });
				intentMail.setType("text/plain");
				intentMail.putExtra(Intent.EXTRA_SUBJECT, " ");
				intentMail.putExtra(Intent.EXTRA_TEXT, " ");
				try {
					context.startActivity(Intent.createChooser(intentMail,
							"Send via email"));
				} catch (ActivityNotFoundException e1) {
					MainPageActivity
							.ShowOkAlertDialog(
									"There are no email clients installed"
											+ "\t", context);
				}
				break;
			default:
				break;
			}

			// The top bar appears whenever a page other than the main list is now current; for the
			// email row the mode stays DETAIL_NONE and the bar is left as it was.
			if (DeviceUtility.DETAIL_MODE != DeviceUtility.DETAIL_NONE) {
				layoutTopBar.setVisibility(View.VISIBLE);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private void setRequestedOrientation(int requestedOrientation) {
		// The dialog leaves the screen orientation unchanged.
	}

	/**
	 * The top-bar back button goes up one level: user and device-information pages return to
	 * About, SSID, password and language pages return to Application Settings, and every other
	 * page returns to the main list with the top bar hidden. It does nothing while the spinner is
	 * visible, isloading is set or progressLoadingStatus is set.
	 */
	@Override
	public void onClick(View v) {
		Log.i("SettingDialog", "onClick");
		switch (v.getId()) {
		case R.id.img_setting_back:
			if (progressLoading.getVisibility() != View.VISIBLE && !isloading
					&& !progressLoadingStatus) {
				// The detail list is emptied and its adapter reattached, so stale rows are not
				// shown while the next page loads. This comes first: the page loads on a worker
				// thread that may finish at once.
				settDetArray.clear();
				lvSettDetail.setAdapter(detSettAdapter);
				if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_USER
						|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_DISPLAY) {
					DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_ABOUT;
					initAboutArray();
				} else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_SSID
						|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_PASSWORD
						|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_LANGUAGE) {
					DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_APPLICATION;
					initApplicationArray();
				} else {
					DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
					layoutTopBar.setVisibility(View.GONE);
				}
				listviewVisibility(DeviceUtility.DETAIL_MODE);
				btnPlus.setVisibility(View.GONE);
				// Reapplies the activity's online flag to main row 0's color and, when the main
				// list is visible and the dialog is showing, reruns getInitstatus so the main rows
				// match current device state.
				setWebDavAvaible(context.isWebDavAvailable);
			}
			break;

		// Opens CustomAddWifiDialog with the activity and this dialog as arguments;
		// setCancelable(true) lets the back key close it.
		case R.id.btn_setting_plus:
			Log.i("SettingDialog", "Btn Add New");
			CustomAddWifiDialog customAddWifiDialog = new CustomAddWifiDialog(
					context, this, context);
			customAddWifiDialog.setCancelable(true);
			customAddWifiDialog.show();

		}
	}

	/** Internet Setting */
	private AdapterView.OnItemClickListener onItemClickDetailListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// changeIP is true and never reassigned, so for row 4 on the device information page
			// only multiUsers chooses between the single-user notice and the IP change prompt.
			boolean multiUsers = context.multiUsers;
			boolean changeIP = true;
			/* Show/Hide Device Name */
			if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_SSID) {
				if (context.isWebDavAvailable) {
					switch (position) {
					case 0:
						// Device Name
						break;
					case 1:
						if (settDetArray.get(1)
								.get(DeviceUtility.kDisplayValue).equals("0")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage(AppUtility.getString(context,
									R.string.are_you_sure_to_show_the_ssid));
							builder.setPositiveButton(AppUtility.getString(
									context, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											switchHideDeviceName(true, position);
										}
									});

							builder.setNegativeButton(AppUtility.getString(
									context, R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							// show() both creates and displays the alert; the message view is
							// looked up afterwards to center its text, because it is only
							// available once the dialog has been shown.
							AlertDialog dialogpop = builder.show();
							TextView messageText = (TextView) dialogpop
									.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage(AppUtility.getString(context,
									R.string.are_you_sure_to_hide_the_ssid));
							builder.setPositiveButton(AppUtility.getString(
									context, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											switchHideDeviceName(false, position);
										}
									});

							builder.setNegativeButton(AppUtility.getString(
									context, R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog dialogpop = builder.show();
							TextView messageText = (TextView) dialogpop
									.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
						}
						break;
					}
				}
			}

			/* Device Information */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_DISPLAY) {
				// Row 4 is the second IP entry built by initDeviceInfoArray. In multi-user mode a
				// tap on it only shows the single-user-required notice and no change is offered.
				if (position == 4 && multiUsers) {

					MainPageActivity.ShowOkAlertDialog(
							AppUtility.getString(context,
									R.string.single_user_mode_required),
							context);
				}

				/* Change Device IP Address */
				if (position == 4 && !multiUsers && changeIP) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(AppUtility.getString(
							context,
							R.string.are_you_sure_to_change_the_device_ip));
					builder.setPositiveButton(
							AppUtility.getString(context, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int id) {
									// The IP change runs on a worker thread: the activity timer is
									// stopped first, the spinner replaces the list on the UI
									// thread, and then DeviceUtility.getChangeIp is called. On
									// failure the timer is restarted here; on success it restarts
									// only when the user confirms the reboot reminder.
									new Thread(new Runnable() {
										public void run() {
											context.stopTimer();
											context.runOnUiThread(new Runnable() {
												public void run() {
													progressLoading
															.setVisibility(View.VISIBLE);
													lvSettDetail
															.setVisibility(View.INVISIBLE);
												}
											});
											boolean result = DeviceUtility
													.getChangeIp();
											Log.i("SettingDialog",
													"Change IP result : "
															+ result);
											if (result) {
												Log.i("SettingDialog",
														"Change IP before change host IP "
																+ " WebDavUtility.HOST : "
																+ WebDavUtility.HOST);
												// Row 3 holds the current IP as shown on the page,
												// and WebDavUtility.HOST is switched to the other
												// address of the HOST1/HOST2 pair. For example, if
												// row 3 shows HOST2, HOST becomes HOST1; for any
												// other value, including HOST1, HOST becomes HOST2.
												String curIp = settDetArray
														.get(3).get(kDetail);
												if (curIp
														.equals(WebDavUtility.HOST2)) {
													WebDavUtility.HOST = WebDavUtility.HOST1;
												} else {
													WebDavUtility.HOST = WebDavUtility.HOST2;
												}
												// isloading stays set until
												// updateDeviceInfomationOffline clears it a moment
												// later on the UI thread, so main-list taps and the
												// back button are blocked in between.
												isloading = true;
												Log.i("SettingDialog",
														"Change IP After change host IP "
																+ " WebDavUtility.HOST : "
																+ WebDavUtility.HOST);
												context.runOnUiThread(new Runnable() {
													public void run() {
														lvSettDetail
																.setVisibility(View.VISIBLE);
														progressLoading
																.setVisibility(View.GONE);
														Log.i("SettingDialog",
																"Change IP Change UI");
														// Dims the information rows and writes the new
														// address pair into rows 3 and 4, then puts the
														// activity offline and closes the confirmation. The
														// reminder dialog cannot be cancelled; its OK sets
														// CheckIPStatus and restarts the activity timer.
														updateDeviceInfomationOffline(position);
														context.goToOfflineMode();
														dialog.cancel();

														AlertDialog.Builder builderR = new AlertDialog.Builder(
																context);
														builderR.setMessage(AppUtility
																.getString(
																		context,
																		R.string.successfully_changed_the_device_ip_please_manually_reboot_wireless_duo_device_using_setting_wifi_to_reconnect));
														builderR.setCancelable(false);
														builderR.setPositiveButton(
																AppUtility
																		.getString(
																				context,
																				R.string.ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialogs,
																			int which) {
																		context.CheckIPStatus = true;
																		context.runTimer();
																		dialogs.cancel();
																	}
																});
														AlertDialog dialogpopR = builderR
																.show();
														TextView messageTextR = (TextView) dialogpopR
																.findViewById(android.R.id.message);
														messageTextR
																.setGravity(Gravity.CENTER);
													}
												});
											} else {
												Log.i("SettingDialog",
														"Change ip fail");
												// On a failed change the activity timer is restarted
												// and the whole settings dialog is closed rather
												// than only the prompt.
												context.runTimer();
												settingDialog.dismiss();
											}
										}
									}).start();
								}
							});
					builder.setNegativeButton(
							AppUtility.getString(context, R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog dialogpop = builder.show();
					TextView messageText = (TextView) dialogpop
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
			}

			/* Change Password/Password Protection */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_PASSWORD) {
				if (context.isWebDavAvailable) {
					switch (position) {
					case 0:
						// Password Protection
						String checkStatusPass = settDetArray.get(0).get(
								DeviceUtility.kDisplayValue);
						if (checkStatusPass.equals("0")) {

							AlertDialog.Builder builderP = new AlertDialog.Builder(
									context);
							builderP.setTitle(AppUtility.getString(context,
									R.string.enter_new_password));
							final EditText input = new EditText(context);
							input.setSingleLine(true);
							input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
							builderP.setView(input);
							builderP.setPositiveButton(AppUtility.getString(
									context, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											m_Text = input.getText().toString();
											if (BaseUtility.valid_wl_sec_wpa_psk_key(
													m_Text).equals("")) {
												AlertDialog.Builder builderP = new AlertDialog.Builder(
														context);
												builderP.setTitle(AppUtility
														.getString(
																context,
																R.string.confirm_new_password));
												final EditText inputP = new EditText(
														context);
												inputP.setSingleLine(true);
												inputP.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
														| InputType.TYPE_CLASS_TEXT);
												builderP.setView(inputP);
												builderP.setPositiveButton(
														AppUtility
																.getString(
																		context,
																		R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
																String PassTmp = inputP
																		.getText()
																		.toString();
																// Only when the confirmation equals m_Text is the
																// device switched to PSK2 with AES and that
																// password, on a worker thread. On success the row
																// model and its icon are set to on and the
																// go-to-local broadcast is sent from the UI thread;
																// on failure an alert is shown.
																if (PassTmp
																		.equals(m_Text)) {
																	new Thread(
																			new Runnable() {
																				public void run() {
																					boolean result = DeviceUtility
																							.setUpdateWifiPassSecurity(
																									m_Text,
																									"PSK2",
																									"AES");
																					if (result) {
																						context.runOnUiThread(new Runnable() {
																							public void run() {
																								MainPageActivity
																										.ShowOkAlertDialog(
																												AppUtility
																														.getString(
																																context,
																																R.string.successfully_turned_on_password_protection)
																														+ " "
																														+ AppUtility
																																.getString(
																																		context,
																																		R.string.app_will_go_to_offline_mode)
																														+ ". "
																														+ AppUtility
																																.getString(
																																		context,
																																		R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi),
																												context);
																								goToLocalIntent = new Intent(
																										BROADCAST_GOTOLOCAL);
																								context.sendBroadcast(goToLocalIntent);
																							}
																						});
																						settDetArray
																								.get(0)
																								.put(DeviceUtility.kDisplayValue,
																										"1");
																						updateOffOnViewInSSIDPassword(
																								position,
																								"1");

																					} else {
																						context.runOnUiThread(new Runnable() {
																							public void run() {
																								MainPageActivity
																										.ShowOkAlertDialog(
																												AppUtility
																														.getString(
																																context,
																																R.string.failed_to_turn_on_password_protection_due_to_some_unexpected_reason_please_try_again),
																												context);
																							}
																						});
																					}
																				}
																			})
																			.start();
																} else {
																	MainPageActivity
																			.ShowOkAlertDialog(
																					AppUtility
																							.getString(
																									context,
																									R.string.unmatched_passwords_please_try_again),
																					context);
																}
															}
														});
												builderP.setNegativeButton(
														AppUtility
																.getString(
																		context,
																		R.string.cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
															}
														});
												builderP.show();
											} else {
												MainPageActivity
														.ShowOkAlertDialog(
																AppUtility
																		.getString(
																				context,
																				R.string.password_for_wpa_wpa2_security_type_must_be_either_8_63_ascii_characters_or_8_64_hexdecimal_digits),
																context);
											}
										}
									});

							builderP.setNegativeButton(
									AppUtility.getString(context,
											R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							builderP.show();
						} else {
							// Protection is on, so turning it off first asks for the current
							// password and verifies it with the device on a worker thread, then
							// sets security to NONE/NONE with a single space as the key. A failed
							// verification shows the failure notice.
							AlertDialog.Builder builderP = new AlertDialog.Builder(
									context);
							builderP.setTitle(AppUtility.getString(context,
									R.string.enter_password));
							final EditText inputP = new EditText(context);
							inputP.setSingleLine(true);
							inputP.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
							builderP.setView(inputP);
							builderP.setPositiveButton(AppUtility.getString(
									context, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											m_Text = inputP.getText()
													.toString();
											new Thread(new Runnable() {
												public void run() {
													boolean passwordVerify = DeviceUtility
															.getPasswordVerify(m_Text);
													if (passwordVerify) {
														boolean result = DeviceUtility
																.setUpdateWifiPassSecurity(
																		" ",
																		"NONE",
																		"NONE");
														if (result) {
															context.runOnUiThread(new Runnable() {
																public void run() {
																	MainPageActivity
																			.ShowOkAlertDialog(
																					AppUtility
																							.getString(
																									context,
																									R.string.successfully_turned_off_password_protection)
																							+ " "
																							+ AppUtility
																									.getString(
																											context,
																											R.string.app_will_go_to_offline_mode)
																							+ ". "
																							+ AppUtility
																									.getString(
																											context,
																											R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi),
																					context);
																	goToLocalIntent = new Intent(
																			BROADCAST_GOTOLOCAL);
																	context.sendBroadcast(goToLocalIntent);
																}
															});
															settDetArray
																	.get(0)
																	.put(DeviceUtility.kDisplayValue,
																			"0");
															updateOffOnViewInSSIDPassword(
																	position, "0");
														}
													} else {
														context.runOnUiThread(new Runnable() {
															public void run() {
																MainPageActivity
																		.ShowOkAlertDialog(
																				AppUtility
																						.getString(
																								context,
																								R.string.failed_to_turn_off_password_protection_due_to_some_unexpected_reason_please_try_again),
																				context);
															}
														});
													}
												}
											}).start();
										}
									});

							builderP.setNegativeButton(
									AppUtility.getString(context,
											R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							builderP.show();
						}
						break;
					// Change Password only opens while row 0 says protection is on; with
					// protection off the tap does nothing.
					case 1:
						// Change Password
						String checkStatusPassTo = settDetArray.get(0).get(
								DeviceUtility.kDisplayValue);
						if (checkStatusPassTo.equals("1")) {
							changePasswordFunction();
						}
					}
				}
			}

			/* Internet Setting */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_WIFI) {
				// Taps are ignored offline or while progressLoadingStatus is set. A tap on the
				// connected row, kConnectedWifi "1", opens the disconnect dialog; any other row
				// opens the connect dialog, which is also told whether some other row is already
				// connected.
				if (context.isWebDavAvailable && !progressLoadingStatus) {
					String connected = settDetArray.get(position).get(
							kConnectedWifi);
					Log.i("SettingDialog", "Internet Setting : " + connected);
					if (!connected.equals("1")) {
						boolean haveConnected = false;
						// Linear scan that stops at the first row marked connected; when no row
						// is, haveConnected stays false.
						for (int i = 0; i < settDetArray.size(); i++) {
							HashMap<String, String> data = settDetArray.get(i);
							String connectedData = data.get(kConnectedWifi);
							Log.i("SettingDialog", "Internet Setting position "
									+ i + " value : " + connectedData);
							if (connectedData.equals("1")) {
								haveConnected = true;
								break;
							}
						}
						Log.i("SettingDialog",
								"Internet Setting : haveConnected "
										+ haveConnected);
						ShowConnectAlertDialog(settDetArray.get(position),
								position, haveConnected);
					} else {
						ShowDisconnectAlertDialog(settDetArray.get(position),
								position);
					}
				}
			}

			/* Application Settings */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_APPLICATION) {
				// Positions follow initApplicationArray's add order: change SSID, password
				// protection, language, shut down, restart, restore default, Samba, DLNA, battery
				// alert and welcome screen. initApplicationArray adds restart before restore
				// default, which is why case 4 restarts and case 5 restores.
				switch (position) {
				case 0:// Change SSID
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {

							public void run() {
								// Device-changing entries first ask the device for its user count
								// on a worker thread and only proceed for a count of 0 or 1; with
								// more users, or a negative count, the tap has no visible effect.
								int userCount = DeviceUtility.getUserCounts();
								if (userCount <= 1 && userCount >= 0) {
									context.runOnUiThread(new Runnable() {
										public void run() {
											DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_SSID;
											initWifiSSIDArray();
											listviewVisibility(DeviceUtility.DETAIL_MODE);
											if (DeviceUtility.DETAIL_MODE != DeviceUtility.DETAIL_NONE) {
												layoutTopBar
														.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}
						}).start();
					}
					break;
				case 1: // Password Protection
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {
								int userCount = DeviceUtility.getUserCounts();
								if (userCount <= 1 && userCount >= 0) {
									context.runOnUiThread(new Runnable() {
										public void run() {
											DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_PASSWORD;
											initWifiPasswordArray();
											listviewVisibility(DeviceUtility.DETAIL_MODE);
											if (DeviceUtility.DETAIL_MODE != DeviceUtility.DETAIL_NONE) {
												layoutTopBar
														.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}
						}).start();
					}
					break;

				case 2:// Language
					DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_LANGUAGE;
					initLanguageArray();
					listviewVisibility(DeviceUtility.DETAIL_MODE);
					break;

				case 3:// Shut down
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {
								int userCount = DeviceUtility.getUserCounts();
								if (userCount <= 1 && userCount >= 0) {
									context.runOnUiThread(new Runnable() {
										public void run() {

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													context);
											alertDialogBuilder
													.setTitle(AppUtility
															.getString(
																	context,
																	R.string.shut_down));

											// set dialog message
											alertDialogBuilder
													.setMessage(
															context.getResources()
																	.getString(
																			R.string.are_you_sure_to_turn_off_wireless_duo)
																	+ " "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.app_will_go_to_offline_mode)
																	+ ". "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi))
													.setCancelable(false)
													.setPositiveButton(
															AppUtility
																	.getString(
																			context,
																			R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	// Only the static mode is reset before the request;
																	// the visible list is left as it is, and the
																	// activity goes offline from shutdownFunction's
																	// thread once the device confirms.
																	DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
																	shutdownFunction();
																	dialog.cancel();
																}
															})
													.setNegativeButton(
															AppUtility
																	.getString(
																			context,
																			R.string.cancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});

											// create alert dialog
											AlertDialog alertDialog = alertDialogBuilder
													.create();

											// show it
											alertDialog.show();
										};
									});
								}
							}
						}).start();
					}
					break;

				case 4:// Restart
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {
								int userCount = DeviceUtility.getUserCounts();

								if (userCount <= 1 && userCount >= 0) {
									context.runOnUiThread(new Runnable() {
										public void run() {

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													context);
											alertDialogBuilder
													.setTitle(AppUtility
															.getString(
																	context,
																	R.string.restart));

											// set dialog message
											alertDialogBuilder
													.setMessage(
															context.getResources()
																	.getString(
																			R.string.are_you_sure_to_restart_wireless_duo)
																	+ " "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.app_will_go_to_offline_mode)
																	+ ". "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi))
													.setCancelable(false)
													.setPositiveButton(
															AppUtility
																	.getString(
																			context,
																			R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
																	RebootFunction();
																	dialog.cancel();
																}
															})
													.setNegativeButton(
															AppUtility
																	.getString(
																			context,
																			R.string.cancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});
											// create alert dialog
											AlertDialog alertDialog = alertDialogBuilder
													.create();

											// show it
											alertDialog.show();
										};
									});
								}
							}
						}).start();
					}
					break;

				case 5:// Restore Default
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {
								int userCount = DeviceUtility.getUserCounts();
								if (userCount <= 1 && userCount >= 0) {
									context.runOnUiThread(new Runnable() {
										public void run() {

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													context);
											alertDialogBuilder
													.setTitle(AppUtility
															.getString(
																	context,
																	R.string.restore_to_default));

											// set dialog message
											alertDialogBuilder
													.setMessage(
															context.getResources()
																	.getString(
																			R.string.are_you_sure_to_reset_to_factory_defaults)
																	+ " "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.app_will_go_to_offline_mode)
																	+ ". "
																	+ AppUtility
																			.getString(
																					context,
																					R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi))
													.setCancelable(false)
													.setPositiveButton(
															AppUtility
																	.getString(
																			context,
																			R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
																	ResetToFactoryFunction();
																	dialog.cancel();
																}
															})
													.setNegativeButton(
															AppUtility
																	.getString(
																			context,
																			R.string.cancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});

											// create alert dialog
											AlertDialog alertDialog = alertDialogBuilder
													.create();

											// show it
											alertDialog.show();
										};
									});
								}
							}
						}).start();
					}

					break;
				case 6:// Samba
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {

								context.runOnUiThread(new Runnable() {
									public void run() {
										// The activity flag is flipped at once on the UI thread,
										// while switchSamba changes the toggle icon only after
										// DeviceUtility.putDeviceSamba returns true.
										if (context.sambastatus) {
											switchSamba(false, position);
											context.sambastatus = false;
										} else {
											switchSamba(true, position);
											context.sambastatus = true;
										}
									}
								});
							}
						}).start();
					}
					break;

				case 7: // DLNA
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {
								context.runOnUiThread(new Runnable() {
									public void run() {
										if (context.dlnastatus) {
											switchDLNA(false, position);
											context.dlnastatus = false;
										} else {
											switchDLNA(true, position);
											context.dlnastatus = true;
										}
									}
								});
							}
						}).start();
					}
					break;

				case 8:// Battery alert
					if (context.isWebDavAvailable) {
						new Thread(new Runnable() {
							public void run() {

								context.runOnUiThread(new Runnable() {
									public void run() {
										// Reads the saved battery-alert setting, then stores and
										// displays its opposite; for example a saved true becomes
										// "0" both on screen and in storage.
										context.powerAlertStatus = context
												.loadBatteryStatus();

										if (context.loadBatteryStatus()) {
											updateOffOnViewInSSIDPassword(
													position, "0");
											context.powerAlertStatus = false;
											context.saveBatteryStatus("0");
										} else {
											updateOffOnViewInSSIDPassword(
													position, "1");
											context.powerAlertStatus = true;
											context.saveBatteryStatus("1");
										}

									}
								});
							}
						}).start();
					}
					break;

				case 9:// Welcome screen
					new Thread(new Runnable() {
						public void run() {
							context.runOnUiThread(new Runnable() {
								public void run() {

									// Works offline as well, because it only flips a setting the
									// activity saves locally.
									if (context.manualTutorialStatus) {
										updateOffOnViewInSSIDPassword(position,
												"0");
										context.manualTutorialStatus = false;
										context.saveTutorialStatus("0");
									} else {
										updateOffOnViewInSSIDPassword(position,
												"1");
										context.manualTutorialStatus = true;
										context.saveTutorialStatus("1");
									}

								}
							});
						}
					}).start();
					break;

				}
			}

			/* About */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_ABOUT) {
				// Positions follow initAboutArray: connected devices, device information and
				// license information.
				switch (position) {
				case 0:// Connected Device
					// The connected devices list needs the device online; device information is
					// still built when offline.
					if (context.isWebDavAvailable) {
						DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_USER;
						initUserArray();
						listviewVisibility(DeviceUtility.DETAIL_MODE);
					}
					break;
				case 1:// Device Information
					DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_DISPLAY;
					initDeviceInfoArray();
					listviewVisibility(DeviceUtility.DETAIL_MODE);
					break;
				case 2:// License information
					// On first use the bundled license PDF is copied from raw resources into
					// FileUtility.ASUS_CACHE and then opened with FileUtility.openAppFunction;
					// later taps open the existing copy directly. An IOException during the copy
					// is logged and nothing opens.
					String fileLicnsePath = FileUtility.ASUS_CACHE;
					String fileLicnseName = "license_information.pdf";
					File fileLicense = new File(fileLicnsePath, fileLicnseName);
					if (fileLicense.exists()) {
						FileUtility.openAppFunction(
								context,
								lvSettDetail,
								fileLicnsePath + "/"
										+ fileLicnseName);
					} else {
						try {
							InputStream isl = context.getResources()
									.openRawResource(R.raw.license_information);
							OutputStream outl = new FileOutputStream(new File(
									fileLicnsePath
											, fileLicnseName));

							// Copies in 1024-byte chunks and writes only the count each read
							// returns, so the last partial chunk is not padded; read returns -1 at
							// the end of the resource.
							byte[] bytes = new byte[1024];
							int read;
							while ((read = isl.read(bytes)) != -1) {
								outl.write(bytes, 0, read);
							}
							isl.close();
							outl.flush();
							outl.close();

							FileUtility.openAppFunction(
									context,
									lvSettDetail,
									fileLicnsePath + "/"
											+ fileLicnseName);
						} catch (IOException e) {
							Log.i("SettingDialog",
									"Error open troubleshooting.pdf : "
											+ e.toString());
						}
					}
					break;
				}
			}
			/* Help */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_HELP) {
				// Same copy-then-open pattern as the license entry, for the troubleshooting PDF.
				switch (position) {
				case 0:// FAQ
					String fileFaqPath = FileUtility.ASUS_CACHE;
					String fileFaqName = "troubleshooting2.pdf";
					File file = new File(fileFaqPath, fileFaqName);
					if (file.exists()) {
						FileUtility.openAppFunction(
								context,
								lvSettDetail,
								fileFaqPath + "/" + fileFaqName);
					} else {
						try {
							InputStream is = context.getResources()
									.openRawResource(R.raw.troubleshooting2);
							OutputStream out = new FileOutputStream(new File(
									fileFaqPath, fileFaqName));

							byte[] bytes = new byte[1024];
							int read;
							while ((read = is.read(bytes)) != -1) {
								out.write(bytes, 0, read);
							}
							is.close();
							out.flush();
							out.close();

							FileUtility.openAppFunction(
									context,
									lvSettDetail,
									fileFaqPath + "/" + fileFaqName);
						} catch (IOException e) {
							Log.i("SettingDialog",
									"Error open troubleshooting.pdf : "
											+ e.toString());
						}
					}
					break;
				case 1:// User Manual
					// The user manual is not bundled; the tap only shows a notice.
					MainPageActivity.ShowOkAlertDialog(
							AppUtility.getString(context,
									R.string.go_to_asus_see_the_user_manual),
							context);
					break;
				}
			}

			/* Language Change */
			else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_LANGUAGE) {
				// A confirmation comes first and cannot be cancelled by tapping outside; only OK
				// maps the row to a language code and calls context.setLanguage, while Cancel
				// leaves the radio state unchanged.
				AlertDialog.Builder builderR = new AlertDialog.Builder(context);
				builderR.setMessage(AppUtility.getString(context,
						R.string.are_you_sure_to_change_language_to));
				builderR.setCancelable(false);
				builderR.setPositiveButton(
						AppUtility.getString(context, R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogs,
									int which) {

								// Positions match langs. Only the two Chinese rows set a country;
								// every other case keeps the literal string "null" as country, and
								// that is what setLanguage receives. For example row 1 gives code
								// "zh-rCN" with country "CN", and row 3 gives "de" with "null".
								String code = "";
								String country = "null";
								switch (position) {

								case 0:
									code = "zh";
									country = "TW";
									break;
								case 1:
									code = "zh-rCN";
									country = "CN";
									break;
								case 2:
									code = "fr";
									break;
								case 3:
									code = "de";
									break;
								case 4:
									code = "it";
									break;
								case 5:
									code = "ru";
									break;
								case 6:
									code = "nl";
									break;
								case 7:
									code = "pt";
									break;
								case 8:
									code = "es";
									break;
								case 9:
									code = "th";
									break;
								case 10:
									code = "en";
									break;
								}
								// Marks the chosen radio and updates the row models before the
								// locale switch is requested.
								updateRadioViewInSSIDPassword(position, "1");
								context.setLanguage(context, code, country);

							}
						});
				builderR.setNegativeButton(
						AppUtility.getString(context, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogs,
									int which) {
								dialogs.cancel();
							}
						});
				AlertDialog dialogpopR = builderR.show();
				TextView messageText = (TextView) dialogpopR
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);

			}
		}
	};

	/** Function */
	/** Switch Shut down / Reboot / Reset to factory */
	private void shutdownFunction() {
		// Sends the shutdown request on a worker thread and puts the activity offline only when
		// the request returns true; otherwise it only logs.
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.shutdownDevice();
				if (result) {
					context.goToOfflineMode();
					Log.i("SettingDialog", "Shutdown completed");
				} else {
					Log.i("SettingDialog", "Shutdown uncompleted");
				}
			}
		}).start();
	}

	/**
	 * Same pattern as shutdownFunction for a reboot: offline mode only follows a true result.
	 */
	private void RebootFunction() {
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.rebootDevice();
				if (result) {
					context.goToOfflineMode();
					Log.i("SettingDialog", "reboot completed");
				} else {
					Log.i("SettingDialog", "reboot uncompleted");
				}
			}
		}).start();
	}

	/**
	 * Same pattern for a factory reset; the result is logged before going offline here.
	 */
	private void ResetToFactoryFunction() {
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.resetToFactoryDevice();
				if (result) {
					Log.i("SettingDialog", "resetToFactory completed");
					context.goToOfflineMode();
				} else {
					Log.i("SettingDialog", "resetToFactory uncompleted");
				}
			}
		}).start();
	}

	/** Switch Samba ON/OFF */
	private void switchSamba(boolean value, final int position) {
		// Runs the device call on a worker thread; updateOffOnViewInSSIDPassword posts its view
		// change to the UI thread, so calling it from this thread is allowed. A refused change is
		// only logged.
		final boolean value_s = value;
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.putDeviceSamba(value_s);
				if (result) {
					if (value_s) {
						updateOffOnViewInSSIDPassword(position, "1");
					} else {
						updateOffOnViewInSSIDPassword(position, "0");
					}
				} else {
					Log.i("Setting Dialog", "Faild to switch Samba to : "
							+ value_s);
				}
			}
		}).start();
	}

	/** Switch Hide Device NameON/OFF */
	private void switchHideDeviceName(boolean value, final int position) {
		// Writes SSID broadcast visibility to the device, where value true means shown. On success
		// it records "1" or "0" in row 1's map, flips the icon, and on the UI thread sends
		// BROADCAST_GOTOLOCAL and shows the reconnect notice; a refused change is only logged.
		final boolean value_s = value;
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.setUpdateWifiBroadcast(value_s);
				if (result) {
					if (value_s) {
						// showDeviceName
						settDetArray.get(1).put(DeviceUtility.kDisplayValue,
								"1");

						updateOffOnViewInSSIDPassword(position, "1");
					} else {
						// Hide Device Name
						settDetArray.get(1).put(DeviceUtility.kDisplayValue,
								"0");
						updateOffOnViewInSSIDPassword(position, "0");
					}
					context.runOnUiThread(new Runnable() {
						public void run() {
							goToLocalIntent = new Intent(BROADCAST_GOTOLOCAL);
							context.sendBroadcast(goToLocalIntent);
							MainPageActivity
									.ShowOkAlertDialog(
											AppUtility
													.getString(context,
															R.string.successfully_changed)
													+ " "
													+ AppUtility
															.getString(
																	context,
																	R.string.app_will_go_to_offline_mode)
													+ ". "
													+ AppUtility
															.getString(
																	context,
																	R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi),
											context);
						}
					});
				} else {
					Log.i("Setting Dialog",
							"Faild to switchPasswordProtectionto : " + value_s);
				}
			}
		}).start();
	}

	/** Switch DLNA ON/OFF */
	private void switchDLNA(boolean value, final int position) {
		// Same pattern as switchSamba, using DeviceUtility.putDeviceDLNA.
		final boolean value_s = value;
		new Thread(new Runnable() {
			public void run() {
				boolean result = DeviceUtility.putDeviceDLNA(value_s);
				if (result) {
					if (value_s) {
						updateOffOnViewInSSIDPassword(position, "1");
					} else {
						updateOffOnViewInSSIDPassword(position, "0");
					}
				} else {
					Log.i("Setting Dialog", "Faild to switch DLNA to : "
							+ value_s);
				}
			}
		}).start();
	}

	/** Get init status */
	public void getInitstatus() {
		// Refreshes the main rows on a worker thread: titles, row 0's enabled color, the Samba and
		// DLNA flags, row 0's SSID detail, row 4's language code, and the battery-alert and
		// welcome-screen flags. It ends with reDrawMainDialog, which reattaches the main adapter
		// and clears isloading.
		new Thread(new Runnable() {
			public void run() {
				isloading = true;
				Log.i("SettingDialog", "getInitstatus()");
				// Writes titles by index, so the shared main list must hold at least as many maps
				// as settingArray's five titles.
				for (int i = 0; i < settingArray.length; i++) {
					DeviceUtility.arrayListSettingMainItem.get(i).put(
							kSettingItemName, settingArray[i]);
				}
				String value = "0";

				/* Disable or enable row item when app is online/offline mode */
				if (context.isWebDavAvailable) {
					value = "1";
				}

				// Color update
				int[] indexes = { 0 };
				for (int i = 0; i < indexes.length; i++) {
					DeviceUtility.arrayListSettingMainItem.get(indexes[i]).put(
							kSettingItemColor, value);
				}

				/* Update sub value of each row item */
				if (context.isWebDavAvailable) {
					// Prefers the activity's cached summary; without one, the device is asked
					// directly for Samba and DLNA. The cached strings are trimmed and compared to
					// "true", so any other text counts as off.
					if (context.deviceSummaryData != null) {
						String sambaString = context.deviceSummaryData.get(
								kDeviceSamba).trim();
						context.sambastatus = sambaString.equals("true");
						String dlnaString = context.deviceSummaryData.get(
								kDeviceDLNA).trim();
						context.dlnastatus = dlnaString.equals("true");

					} else {
						boolean resultSamba = DeviceUtility.getDeviceSamba();
						context.sambastatus = resultSamba;
						boolean resultDLNA = DeviceUtility.getDeviceDLNA();
						context.dlnastatus = resultDLNA;
					}

					String wifiSSID = "";
					if (context.deviceSummaryData != null && context.isWebDavAvailable) {
						wifiSSID = context.deviceSummaryData
								.get(kWifiConneted_SSID);
					}
					Log.i("SettingDialog", "Get Value Wifi SSID " + wifiSSID);
					DeviceUtility.arrayListSettingMainItem.get(0).put(
							kSettingItemdetail, wifiSSID);
				}
				// Language
				String langcode = Locale.getDefault().getLanguage();
				Locale locale = new Locale(langcode);
				String lang = locale.getDisplayName(locale);
				String country = Locale.getDefault().getCountry().trim();
				Log.i("Setting Dialog",
						lang + " : " + langcode + " : "
								+ locale.getDisplayLanguage() + " : "
								+ locale.getLanguage() + " : "
								+ locale.getDisplayName());
				Log.i("Setting Dialog", lang + " : " + langcode + " : "
						+ country);
				int langPosition = 0;
				if (langcode.equals("zh")) {
					if (country.equals("TW")) {
						langPosition = 0;
					} else {
						langPosition = 1;
					}
				} else if (langcode.equals("de")) {
					langPosition = 3;
				} else if (langcode.equals("en")) {
					langPosition = 10;
				} else if (langcode.equals("es")) {
					langPosition = 8;
				} else if (langcode.equals("fr")) {
					langPosition = 2;
				} else if (langcode.equals("it")) {
					langPosition = 4;
				} else if (langcode.equals("nl")) {
					langPosition = 6;
				} else if (langcode.equals("pt")) {
					langPosition = 7;
				} else if (langcode.equals("ru")) {
					langPosition = 5;
				} else if (langcode.equals("th")) {
					langPosition = 9;
				}
				String langString = langs[langPosition];
				Log.i("Setting Dialog", "langString : " + langString
						+ " langPosition : " + langPosition);
				DeviceUtility.arrayListSettingMainItem.get(4).put(
						kSettingItemvalue, langcode);
				// Battery Alert
				context.powerAlertStatus = context.loadBatteryStatus();
				// Welcome Screen
				context.manualTutorialStatus = context.loadTutorialStatus();
				if (context.powerAlertStatus) {
				}
				if (context.manualTutorialStatus) {
				}
				Log.i("Setting Dialog", "before reDrawMainDialog : "
						+ isloading);
				reDrawMainDialog();
			}
		}).start();
	}

	/** Set multi user mode */
	public void setMultiUsers() {
		// Sets the color flag of main rows 2, 3, 5, 6 and 7 to "1" while online and redraws the
		// main list only when it is on screen; any exception is logged and not rethrown.
		if (context.isWebDavAvailable) {
			try {
				int[] indexes = new int[] { 2, 3, 5, 6, 7 };
				for (int i = 0; i < indexes.length; i++) {
					String s = DeviceUtility.arrayListSettingMainItem.get(
							indexes[i]).get(kSettingItemColor);
					String result = "1";
					if (context.multiUsers) {
						result = "1";
					} else {
						result = "1";
					}
					DeviceUtility.arrayListSettingMainItem.get(indexes[i]).put(
							kSettingItemColor, result);
				}

				if (isShowing()
						&& DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_NONE) {
					settingAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.i("setMultiUsers error ", e.toString());
			}
		}
	}

	/** Set web dav available */
	public void setWebDavAvaible(boolean isWebDavAvailable) {
		{
			// Sets main row 0's color flag to "1" online or "0" offline, then reruns getInitstatus
			// when the dialog is showing the main list; exceptions are logged and not rethrown.
			try {
				Log.i("SettingDialog", "setWebDavAvaible isWebDavAvailable : "
						+ isWebDavAvailable);
				String result = "0";
				if (isWebDavAvailable) {
					result = "1";
				}
				int[] indexes = new int[] { 0 };
				for (int i = 0; i < indexes.length; i++) {
					DeviceUtility.arrayListSettingMainItem.get(indexes[i]).put(
							kSettingItemColor, result);
				}

				if (isShowing() && lvSettMain.getVisibility() == View.VISIBLE) {
					getInitstatus();
				}
			} catch (Exception e) {
				Log.i("setWebDavAvaible error ", e.toString());
			}
		}
	}

	/** Detail : Connected Device */
	private void initUserArray() {
		// Fetches connected users on a worker thread, tags each map with kSettingMultiUser "true"
		// or "false" from the activity's multiUsers flag, and replaces the detail rows. A null
		// result empties the rows, and since reDrawDetailDialog only acts when rows exist, the
		// spinner is left showing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> data = DeviceUtility
						.getDeviceUsers();
				if (data != null) {
					boolean multiUsers = context.multiUsers;
					if (multiUsers) {
						for (int i = 0; i < data.size(); i++) {
							data.get(i).put(kSettingMultiUser, "true");
						}
					} else {
						for (int i = 0; i < data.size(); i++) {
							data.get(i).put(kSettingMultiUser, "false");
						}
					}
					tmpArray.addAll(data);
					if (settDetArray.size() >= 0) {
						settDetArray.clear();
						settDetArray.addAll(tmpArray);
						reDrawDetailDialog();
					} else {
						Log.i("Setting Dialog", "user display fail !");
					}
				} else {
					settDetArray.clear();
					reDrawDetailDialog();
				}
			}
		}).start();
	}

	/** Detail : Device Information */
	private void initDeviceInfoArray() {
		// Builds five rows in this order: firmware version, app version, MAC address, IP and a
		// second IP row. The detail listener and both updateDeviceInfomation methods address rows
		// 3 and 4 by these positions, and both IP rows start with the same kDeviceIp value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> deviceinfo;
				HashMap<String, String> hardware;
				String softwareVersionString = "0.0";
				HashMap<String, String> software;
				HashMap<String, String> macadress;
				HashMap<String, String> ipad;

				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				deviceinfo = DeviceUtility.getDeviceInfo();
				hardware = new HashMap<String, String>();
				hardware.put(DeviceUtility.kDisplay,
						AppUtility.getString(context,
								R.string.firmware_version));
				hardware.put(DeviceUtility.kDetail,
						deviceinfo.get(DeviceUtility.kHardwareVersion));

				String versionName = "0.0";
				try {
					versionName = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// versionName stays "0.0" when the package lookup fails, giving "V0.0"; a
				// versionName of 2.1 would show as "V2.1".
				softwareVersionString = "V" + versionName;
				software = new HashMap<String, String>();
				software.put(DeviceUtility.kDisplay,
						AppUtility.getString(context, R.string.app_version));
				software.put(DeviceUtility.kDetail, softwareVersionString);

				macadress = new HashMap<String, String>();
				macadress.put(DeviceUtility.kDisplay,
						AppUtility.getString(context, R.string.mac_address));
				macadress.put(DeviceUtility.kDetail,
						deviceinfo.get(DeviceUtility.kMacAddress));

				ipad = new HashMap<String, String>();
				ipad.put(DeviceUtility.kDisplay,
						AppUtility.getString(context, R.string.ip_address));
				ipad.put(DeviceUtility.kDetail,
						deviceinfo.get(DeviceUtility.kDeviceIp));

				HashMap<String, String> ipad2 = new HashMap<String, String>();
				ipad2.put(DeviceUtility.kDisplay, "Device IP2");
				ipad2.put(DeviceUtility.kDetail,
						deviceinfo.get(DeviceUtility.kDeviceIp));

				tmpArray.add(hardware);
				tmpArray.add(software);
				tmpArray.add(macadress);
				tmpArray.add(ipad);
				tmpArray.add(ipad2);

				Log.i("SettingDialog", "tmpArray: " + tmpArray);
				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				reDrawDetailDialog();
			}
		}).start();
	}

	/** Help Array */
	private void initHelpArray() {
		// The help rows are fixed, but they are still built on a worker thread and shown through
		// reDrawDetailDialog like the other pages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> faqs = new HashMap<String, String>();
				faqs.put(kDisplayName,
						AppUtility.getString(context, R.string.troubleshooting));
				faqs.put(DeviceUtility.kDisplayValue, "1");
				faqs.put(DeviceUtility.kDisplayType, "3");
				HashMap<String, String> usermanuals = new HashMap<String, String>();
				usermanuals.put(
						kDisplayName,
						AppUtility.getString(context, R.string.user_manual));
				usermanuals.put(DeviceUtility.kDisplayValue, "1");
				usermanuals.put(DeviceUtility.kDisplayType, "3");
				tmpArray.add(faqs);
				tmpArray.add(usermanuals);

				Log.i("SettingDialog", "tmpHelpArray: " + tmpArray);
				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				reDrawDetailDialog();
			}
		}).start();
	}

	/** Detail : Application Setting */
	private void initApplicationArray() {
		// Builds the ten application rows. Samba and DLNA states are read from the device when
		// online and shown as off when offline, and battery alert and welcome screen come from the
		// activity's saved settings. Rows with kDisplayType "1" are the ones whose on/off icon the
		// detail listener updates; the add order fixes the positions it uses.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> change_ssid = new HashMap<String, String>();
				change_ssid.put(
						kDisplayName,
						AppUtility
								.getString(context, R.string.change_ssid_network_name));
				change_ssid.put(DeviceUtility.kDisplayValue, "1");
				change_ssid.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> password_protection = new HashMap<String, String>();
				password_protection.put(
						kDisplayName,
						AppUtility.getString(context,
								R.string.password_protection));
				password_protection.put(DeviceUtility.kDisplayValue, "1");
				password_protection.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> language = new HashMap<String, String>();
				language.put(kDisplayName,
						AppUtility.getString(context, R.string.language));
				language.put(DeviceUtility.kDisplayValue, "1");
				language.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> shut_down = new HashMap<String, String>();
				shut_down.put(kDisplayName,
						AppUtility.getString(context, R.string.shut_down));
				shut_down.put(DeviceUtility.kDisplayValue, "1");
				shut_down.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> restore_to_default = new HashMap<String, String>();
				restore_to_default.put(
						kDisplayName,
						AppUtility.getString(context,
								R.string.restore_to_default));
				restore_to_default.put(DeviceUtility.kDisplayValue, "1");
				restore_to_default.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> restart = new HashMap<String, String>();
				restart.put(kDisplayName,
						AppUtility.getString(context, R.string.restart));
				restart.put(DeviceUtility.kDisplayValue, "1");
				restart.put(DeviceUtility.kDisplayType, "3");

				HashMap<String, String> samba = new HashMap<String, String>();
				samba.put(kDisplayName,
						AppUtility.getString(context, R.string.samba));
				if (context.isWebDavAvailable) {
					boolean sambaData = DeviceUtility.getDeviceSamba();
					if (sambaData) {
						samba.put(DeviceUtility.kDisplayValue, "1");
					} else {
						samba.put(DeviceUtility.kDisplayValue, "0");
					}
				} else {
					samba.put(DeviceUtility.kDisplayValue, "0");
				}
				samba.put(DeviceUtility.kDisplayType, "1");

				HashMap<String, String> dlna = new HashMap<String, String>();
				dlna.put(kDisplayName,
						AppUtility.getString(context, R.string.dlna));
				if (context.isWebDavAvailable) {
					boolean DNLAData = DeviceUtility.getDeviceDLNA();
					if (DNLAData) {
						dlna.put(DeviceUtility.kDisplayValue, "1");
					} else {
						dlna.put(DeviceUtility.kDisplayValue, "0");
					}
				} else {
					dlna.put(DeviceUtility.kDisplayValue, "0");
				}
				dlna.put(DeviceUtility.kDisplayType, "1");

				HashMap<String, String> low_battery_alert = new HashMap<String, String>();
				low_battery_alert
						.put(kDisplayName, AppUtility.getString(context,
								R.string.low_battery_alert));
				boolean batteryStatus = context.loadBatteryStatus();
				if (batteryStatus) {
					low_battery_alert.put(DeviceUtility.kDisplayValue, "1");
				} else {
					low_battery_alert.put(DeviceUtility.kDisplayValue, "0");
				}
				low_battery_alert.put(DeviceUtility.kDisplayType, "1");

				HashMap<String, String> welcome_screen = new HashMap<String, String>();
				welcome_screen.put(kDisplayName,
						AppUtility.getString(context, R.string.welcome_screen));
				// Also refreshes the activity's manualTutorialStatus as a side effect.
				context.manualTutorialStatus = context.loadTutorialStatus();
				if (context.manualTutorialStatus) {
					welcome_screen.put(DeviceUtility.kDisplayValue, "1");
				} else {
					welcome_screen.put(DeviceUtility.kDisplayValue, "0");
				}
				welcome_screen.put(DeviceUtility.kDisplayType, "1");

				tmpArray.add(change_ssid);
				tmpArray.add(password_protection);
				tmpArray.add(language);
				tmpArray.add(shut_down);
				tmpArray.add(restart);
				tmpArray.add(restore_to_default);
				tmpArray.add(samba);
				tmpArray.add(dlna);
				tmpArray.add(low_battery_alert);
				tmpArray.add(welcome_screen);
				Log.i("SettingDialog", "tmpHelpArray: " + tmpArray);
				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				reDrawDetailDialog();
			}
		}).start();
	}

	/** Detail: About */
	private void initAboutArray() {
		// Builds the three About rows; no device call is made here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> connected = new HashMap<String, String>();
				connected.put(kDisplayName,
						AppUtility.getString(context, R.string.connected_devices));
				connected.put(DeviceUtility.kDisplayValue, "1");
				connected.put(DeviceUtility.kDisplayType, "3");
				HashMap<String, String> device = new HashMap<String, String>();
				device.put(kDisplayName,
						AppUtility.getString(context, R.string.device_information));
				device.put(DeviceUtility.kDisplayValue, "1");
				device.put(DeviceUtility.kDisplayType, "3");
				HashMap<String, String> license = new HashMap<String, String>();
				license.put(
						kDisplayName,
						AppUtility.getString(context, R.string.license_information));
				license.put(DeviceUtility.kDisplayValue, "1");
				license.put(DeviceUtility.kDisplayType, "3");
				tmpArray.add(connected);
				tmpArray.add(device);
				tmpArray.add(license);

				Log.i("SettingDialog", "tmpHelpArray: " + tmpArray);
				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				reDrawDetailDialog();
			}
		}).start();
	}

	/** Wifi SSID Data */
	private void initWifiSSIDArray() {
		// Reads the current SSID and broadcast flag from the device. Row 0 is the editable SSID
		// field, type "2", and row 1 the show-SSID toggle, "1" only when broadcast is "true".
		// reDrawDetailDialog then calls initOnKeyListenner, which hooks the Enter key on row 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> data = DeviceUtility
						.getCurrentSSIDConnect();

				String SSID = data.get(DeviceUtility.kWifiSSID);
				HashMap<String, String> inputData = new HashMap<String, String>();
				inputData.put(kDisplayName,
						AppUtility
								.getString(context, R.string.change_ssid_network_name));
				inputData.put(DeviceUtility.kDisplayValue, SSID);
				inputData.put(DeviceUtility.kDisplayType, "2");

				String broadcast = data.get(DeviceUtility.kWifiBroadcast);
				HashMap<String, String> OnOffData = new HashMap<String, String>();
				OnOffData.put(kDisplayName,
						AppUtility.getString(context, R.string.show_ssid));
				if (broadcast.equals("true")) {
					OnOffData.put(DeviceUtility.kDisplayValue, "1");
				} else {
					OnOffData.put(DeviceUtility.kDisplayValue, "0");
				}
				OnOffData.put(DeviceUtility.kDisplayType, "1");

				tmpArray.add(inputData);
				tmpArray.add(OnOffData);

				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				Log.i("SettingDialog", "Init Wifi SSID");
				reDrawDetailDialog();
			}
		}).start();

	}

	/** Language Array */
	private void initLanguageArray() {

		// Runs on the caller's thread, unlike the other builders, so the language rows are filled
		// before listviewVisibility runs. The selected row comes from the resource configuration
		// locale, not Locale.getDefault as in getInitstatus, and an unlisted language selects row
		// 0.
		ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();

		Resources resource = context.getResources();
		Locale locale = resource.getConfiguration().locale;
		String curLangCode = locale.getLanguage();
		Log.i("Setting Language", curLangCode + " Country : "
				+ locale.getCountry());
		int position = 0;
		if (curLangCode.equals("zh")) {
			if (locale.getCountry().toString().trim().equals("TW")) {
				position = 0;
			} else {
				position = 1;
			}
		} else if (curLangCode.equals("fr")) {
			position = 2;
		} else if (curLangCode.equals("de")) {
			position = 3;
		} else if (curLangCode.equals("it")) {
			position = 4;
		} else if (curLangCode.equals("ru")) {
			position = 5;
		} else if (curLangCode.equals("nl")) {
			position = 6;
		} else if (curLangCode.equals("pt")) {
			position = 7;
		} else if (curLangCode.equals("es")) {
			position = 8;
		} else if (curLangCode.equals("th")) {
			position = 9;
		} else if (curLangCode.equals("en")) {
			position = 10;
		}

		// Exactly one row gets kDisplayValue "1"; for example a French configuration marks row 2
		// and sets the other ten rows to "0".
		for (int i = 0; i < langs.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put(kDisplayName, langs[i]);
			if (i == position) {
				item.put(kDisplayValue, "1");
			} else {
				item.put(kDisplayValue, "0");
			}
			tmpArray.add(item);
		}
		Log.i("Setting Language", " Position : " + position);
		settDetArray.clear();
		settDetArray.addAll(tmpArray);
		reDrawDetailDialog();

	}

	/** Wifi Password Array */
	private void initWifiPasswordArray() {
		// Row 0 is the protection toggle, off only when kDeviceEncryption is exactly "false" and
		// on for any other value; row 1 is Change Password.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmpArray = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> data = DeviceUtility
						.getCurrentSSIDConnect();

				String result = data.get(DeviceUtility.kDeviceEncryption);
				HashMap<String, String> OnOffData = new HashMap<String, String>();
				OnOffData
						.put(kDisplayName,
								AppUtility.getString(context, R.string.password));
				if (result.equals("false")) {
					OnOffData.put(DeviceUtility.kDisplayValue, "0");
				} else {
					OnOffData.put(DeviceUtility.kDisplayValue, "1");
				}
				OnOffData.put(DeviceUtility.kDisplayType, "1");

				HashMap<String, String> DisplayData = new HashMap<String, String>();
				DisplayData
						.put(kDisplayName,
								AppUtility.getString(context, R.string.change_password));
				DisplayData.put(DeviceUtility.kDisplayValue, "0");
				DisplayData.put(DeviceUtility.kDisplayType, "3");

				tmpArray.add(OnOffData);
				tmpArray.add(DisplayData);

				settDetArray.clear();
				settDetArray.addAll(tmpArray);
				reDrawDetailDialog();
			}
		}).start();
	}

	/** Internet Array */
	public void initWifiArray() {
		// Shows the spinner through the UI thread, then on the worker thread turns each network
		// from getWifiConnectableList into a row map and sorts the rows. A null list leaves the
		// rows and spinner as they were; any exception, such as a signal value that is not a
		// number, returns to the main page.
		new Thread(new Runnable() {
			@Override
			public void run() {

				context.runOnUiThread(new Runnable() {
					public void run() {

						if (progressLoading.getVisibility() != View.VISIBLE) {
							lvSettDetail.setVisibility(View.GONE);
							progressLoading.setVisibility(View.VISIBLE);
						}
					}
				});

				try {
					ArrayList<HashMap<String, String>> wifiArray = new ArrayList<HashMap<String, String>>();

					ArrayList<HashMap<String, String>> tmpArray = DeviceUtility
							.getWifiConnectableList();
					if (tmpArray != null) {
						for (int j = 0; j < tmpArray.size(); j++) {

							HashMap<String, String> item = new HashMap<String, String>();
							String SSID = tmpArray.get(j).get(
									DeviceUtility.kWifiSSID);
							String singalStrengthString = tmpArray.get(j).get(
									DeviceUtility.kWifiSignalStrengt);
							// Maps the signal value to four levels: 66 and up gives "4", 33 to 65
							// gives "3", 1 to 32 gives "2", and exactly 0 gives "1". A negative
							// value matches no branch and keeps its raw string; for example 50
							// becomes "3" and -5 stays "-5".
							int singallStrength = Integer
									.parseInt(singalStrengthString);
							if (singallStrength >= 66) {
								singalStrengthString = "4";
							} else if (singallStrength >= 33) {
								singalStrengthString = "3";
							} else if (singallStrength >= 1) {
								singalStrengthString = "2";
							} else if (singallStrength == 0) {
								singalStrengthString = "1";
							}

							item.put(DeviceUtility.kWifiSignalStrengt,
									singalStrengthString);
							item.put(DeviceUtility.kNameWifi, SSID);
							String security_type = tmpArray.get(j).get(
									DeviceUtility.kWifiSecurity_Type);
							// Only the exact string "NONE" marks a network as open with
							// kSecurityWifi "0"; any other security type marks it as secured.
							if (security_type.equals("NONE")) {
								item.put(DeviceUtility.kSecurityWifi, "0");
							} else {
								item.put(DeviceUtility.kSecurityWifi, "1");
							}
							item.put(DeviceUtility.kSecurityTypeWifi,
									security_type);
							if (tmpArray.get(j).get(DeviceUtility.kWifiConnected)
									.equals("true")) {
								item.put(DeviceUtility.kConnectedWifi, "1");
							} else {
								item.put(DeviceUtility.kConnectedWifi, "0");
							}

							String encType = tmpArray.get(j).get(
									DeviceUtility.kWifiEncryption_type);
							item.put(DeviceUtility.kWifiEncryption_type,
									encType);

							String password = tmpArray.get(j).get(
									DeviceUtility.kWifiPassword);
							item.put(DeviceUtility.kWifiPassword, password);

							String type = tmpArray.get(j).get(
									DeviceUtility.kWifiType);
							item.put(DeviceUtility.kWifiType, type);

							wifiArray.add(item);
						}
						// Orders the rows with ItemComparator using the sort key and direction
						// named by these FileUtility constants, before they replace the detail
						// rows.
						Collections.sort(
								wifiArray,
								new ItemComparator(
										FileUtility.kWifiSignaliSort,
										FileUtility.kSortDESC));

						settDetArray.clear();
						settDetArray.addAll(wifiArray);
						reDrawDetailDialog();
					}
				} catch (Exception e) {
					// Falls back to the main page on the UI thread, since backToMainSetting
					// changes views.
					Log.i("SettingDialog", "initWifiArray error");
					context.runOnUiThread(new Runnable() {
						public void run() {
							backToMainSetting();
						}
					});
				}
			}
		}).start();
	}

	/** Update : Main list On/Off */
	private void updateOffOnView(final int itemIndex, final String value) {
		// Get the currently visible view
		lvSettDetail.postDelayed(new Runnable() {

			@Override
			public void run() {
				// ListView children are only the rows on screen, so the adapter position is
				// shifted by the first visible position: with the first visible row at 2, item 5
				// is child 3. This runs 150 ms after being posted on the detail list, and it reads
				// the main list's children.
				int visiblePosition = lvSettMain.getFirstVisiblePosition();
				View vcur = lvSettMain.getChildAt(itemIndex - visiblePosition);
				ImageView imgOffOn = (ImageView) vcur
						.findViewById(R.id.img_setting_off_on);
				if (value.equalsIgnoreCase("0")) {
					imgOffOn.setImageResource(R.drawable.setting_off);
				} else {
					imgOffOn.setImageResource(R.drawable.setting_on);
				}
			}
		}, 150);
	}

	/** Update : SSID/Password */
	private void updateOffOnViewInSSIDPassword(final int itemIndex,
			final String value) {
		// Posts to the UI thread, so worker threads may call it. itemIndex must be on screen,
		// because getChildAt only covers visible rows; with the first visible row at 2, item 5 is
		// child 3.
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Get the currently visible view
				int visiblePosition = lvSettDetail.getFirstVisiblePosition();
				View vcur = lvSettDetail
						.getChildAt(itemIndex - visiblePosition);
				ImageView imgOffOn = (ImageView) vcur
						.findViewById(R.id.on_off_list_img_off_on);
				if (value.equalsIgnoreCase("0")) {
					imgOffOn.setImageResource(R.drawable.setting_off);
				} else {
					imgOffOn.setImageResource(R.drawable.setting_on);
				}
			}
		});
	}

	/** Update : Language */
	private void updateRadioViewInSSIDPassword(final int itemIndex,
			final String value) {
		// Get the currently visible view
		context.runOnUiThread(new Runnable() {
			// Unchecks every visible radio and sets the model value of the same-numbered entries
			// to "0", then checks only the chosen row when value is not "0". The loop indexes
			// settDetArray by child index, which equals adapter position only while the list is
			// scrolled to the top.
			public void run() {
				CheckBox cheBox;
				for (int i = 0; i < lvSettDetail.getChildCount(); i++) {
					View data = lvSettDetail.getChildAt(i);
					cheBox = (CheckBox) data
							.findViewById(R.id.radio_list_checkbox);
					cheBox.setChecked(false);
					settDetArray.get(i)
							.put(DeviceUtility.kDisplayValue, "0");
				}
				int visiblePosition = lvSettDetail.getFirstVisiblePosition();
				View v = lvSettDetail
						.getChildAt(itemIndex - visiblePosition);
				cheBox = (CheckBox) v
						.findViewById(R.id.radio_list_checkbox);

				if (value.equalsIgnoreCase("0")) {
					cheBox.setChecked(false);
				} else {
					cheBox.setChecked(true);
				}
			}
		});
	}

	/** Auto refresh after connect new SSID from Connect dialog */
	public void refreshSSIDListAfterConnect(String SSID) {
		// Polls every 3 seconds, starting at once, until context.Connected_SSIDName matches the
		// requested SSID after trimming both, then reloads the Wi-Fi list. The sixteenth run, 45
		// seconds in, gives up, reloads the list anyway and shows the failure notice.
		Log.i("SettingDialog", "refreshSSIDListAfterConnect Begin");
		progressLoading.setVisibility(View.VISIBLE);
		lvSettDetail.setVisibility(View.GONE);
		// A live timer is reused, so a second call while polling adds another task that shares
		// pollingTime with the first.
		if (timerSSIDListTimer == null) {
			timerSSIDListTimer = new Timer();
		}
		timerSSIDListTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (pollingTime == 15) {
					Log.i("SettingDialog", "refreshSSIDListAfterConnect Fail");
					pollingTime = 0;
					// A cancelled Timer cannot be scheduled again, so the field is cleared and the
					// next call creates a new one.
					timerSSIDListTimer.purge();
					timerSSIDListTimer.cancel();
					timerSSIDListTimer = null;
					// initWifiArray starts its own thread and posts its UI work itself, so calling
					// it from the timer thread is allowed.
					initWifiArray();

					context.runOnUiThread(new Runnable() {
						public void run() {
							MainPageActivity
									.ShowOkAlertDialog(
											AppUtility
													.getString(context,
															R.string.failed_to_connect_the_selected_network_due_to_some_unexpected_reason_please_try_again),
											context);
						}
					});
				} else {
					Log.i("SettingDialog",
							"refreshSSIDListAfterConnect SSID : "
									+ context.Connected_SSIDName.trim() + "=="
									+ SSID.trim());
					pollingTime++;
					if (context.Connected_SSIDName.trim().equals(SSID.trim())) {
						pollingTime = 0;
						Log.i("SettingDialog", "refreshSSIDListAfterConnect Success");
						timerSSIDListTimer.purge();
						timerSSIDListTimer.cancel();
						timerSSIDListTimer = null;
						initWifiArray();
					}
				}

				Log.i("SettingDialog", "refreshSSIDListAfterConnect polling : "
						+ pollingTime);
			}

		}, 0, 3000);

	}

	/** Update : Update Internet Setting */
	public void updateWifiConnectedView(final int itemIndex, final String value) {
		// Get the currently visible view
		lvSettDetail.postDelayed(new Runnable() {
			// After 150 ms, hides the connected mark on every visible row and clears
			// kConnectedWifi on the same-numbered entries, then marks itemIndex connected when
			// value is not "0". As in updateRadioViewInSSIDPassword, child and model indexes line
			// up only from the top of the list.
			public void run() {
				for (int i = 0; i < lvSettDetail.getChildCount(); i++) {
					View data = lvSettDetail.getChildAt(i);
					ImageView img = (ImageView) data
							.findViewById(R.id.img_wifi_setting_connected);
					img.setVisibility(View.INVISIBLE);
					settDetArray.get(i).put(DeviceUtility.kConnectedWifi, "0");
				}
				int visiblePosition = lvSettDetail.getFirstVisiblePosition();
				View vcur = lvSettDetail
						.getChildAt(itemIndex - visiblePosition);
				ImageView imgCheckCur = (ImageView) vcur
						.findViewById(R.id.img_wifi_setting_connected);
				settDetArray.get(itemIndex)
						.put(DeviceUtility.kConnectedWifi, "0");
				if (value.equalsIgnoreCase("0")) {
					imgCheckCur.setVisibility(View.INVISIBLE);
					settDetArray.get(itemIndex).put(DeviceUtility.kConnectedWifi, "0");
				} else {
					settDetArray.get(itemIndex).put(DeviceUtility.kConnectedWifi, "1");
					imgCheckCur.setVisibility(View.VISIBLE);
				}
			}
		}, 150);
	}

	/** Update : Update IP address when Device at online mode */
	public void updateDeviceInfomationOnline(int itemIndex) {
		// Writes HOST into row 3 and the other address of the HOST1/HOST2 pair into row 4, both on
		// screen and in the model, then clears isloading. For example with HOST equal to HOST2,
		// row 4 shows HOST1; for any other HOST, row 4 shows HOST2.
		context.runOnUiThread(new Runnable() {

			public void run() {
				String ip1 = WebDavUtility.HOST;
				View IpItem1 = lvSettDetail.getChildAt(3);
				TextView tv1 = (TextView) IpItem1
						.findViewById(R.id.txt_setting_detail);
				tv1.setText(ip1);
				settDetArray.get(3).put(kDetail, ip1);

				String ip2 = WebDavUtility.HOST2;
				if (WebDavUtility.HOST.equals(WebDavUtility.HOST2)) {
					ip2 = WebDavUtility.HOST1;
				}

				View IpItem2 = lvSettDetail.getChildAt(4);
				TextView tv2 = (TextView) IpItem2
						.findViewById(R.id.txt_setting_detail);
				tv2.setText(ip2);
				settDetArray.get(4).put(kDetail, ip2);

				isloading = false;
			}
		});
	}

	/** Update : Update IP address when Device at offline mode */
	public void updateDeviceInfomationOffline(int itemIndex) {
		// Touches views on the caller's thread, so it must run on the UI thread, as it does in the
		// IP-change path. It expects five visible children in initDeviceInfoArray's order.
		Log.i("SettingDialog", "updateDeviceInfomationOffline begin");
		for (int i = 0; i < 5; i++) {
			View vi = lvSettDetail.getChildAt(i);
			// Rows 3 and 4 use the IP row layout ids: the connected mark is hidden, row 3 shows
			// HOST and row 4 the other address of the pair, and both are dimmed to 30% alpha. Rows
			// 0 and 2 are dimmed and emptied; row 1, the app version, keeps its text and opacity.
			if (i == 3 || i == 4) {
				TextView nameTv = (TextView) vi
						.findViewById(R.id.ip_list_txt_setting_item_name);
				TextView valueTv = (TextView) vi
						.findViewById(R.id.ip_list_txt_setting_detail_1);
				ImageView img1 = (ImageView) vi
						.findViewById(R.id.ip_list_connected_1);
				img1.setVisibility(View.GONE);
				if (i == 3) {
					valueTv.setText(WebDavUtility.HOST);
				} else {
					if (WebDavUtility.HOST.equals(WebDavUtility.HOST2)) {
						valueTv.setText(WebDavUtility.HOST1);
					} else {
						valueTv.setText(WebDavUtility.HOST2);
					}
				}
				valueTv.setAlpha(0.3f);
				nameTv.setAlpha(0.3f);
			} else if (i != 1) {
				TextView nameTv = (TextView) vi
						.findViewById(R.id.txt_setting_item_name);
				TextView valueTv = (TextView) vi
						.findViewById(R.id.txt_setting_detail);
				valueTv.setAlpha(0.3f);
				nameTv.setAlpha(0.3f);
				valueTv.setText("");
			}
		}

		isloading = false;
		Log.i("SettingDialog", "updateDeviceInfomationOffline end");
	}

	/** View : Detail Dialog */
	private void reDrawDetailDialog() {
		// Posts to the UI thread so the init methods can call it from workers. Only when rows
		// exist does it fade the list in, except on the language page, reattach the adapter so the
		// list rebuilds from settDetArray, rearm the SSID key listener and hide the spinner; with
		// no rows nothing changes.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (settDetArray.size() > 0) {
						if (DeviceUtility.DETAIL_MODE != DeviceUtility.DETAIL_LANGUAGE) {
							Animation fadeInAnimation = AnimationUtils
									.loadAnimation(context,
											R.animator.fade_in);
							lvSettDetail.startAnimation(fadeInAnimation);
						}
						lvSettDetail.setVisibility(View.VISIBLE);
						Log.i("SettingDialog",
								"reDrawDetailDialog : " + settDetArray.size());
						if (!backPressed) {
							lvSettDetail.setAdapter(detSettAdapter);
						}
						initOnKeyListenner();
						progressLoadingStatus = false;
						progressLoading.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.i("SettingDialog", "reDrawDetailDialog  e : "
							+ e.toString());
				}
			}
		});
	}

	/** View : Main Dialog */
	private void reDrawMainDialog() {
		// Posted from getInitstatus's worker. Reattaching settingAdapter makes the main list
		// rebuild from the updated maps, and only after that is isloading cleared so main taps
		// work again.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					backPressed = false;
					Log.i("Setting Dialog", "reDrawMainDialog set again adapter : "
							+ isloading);
					lvSettMain.setAdapter(settingAdapter);
					isloading = false;
					Log.i("Setting Dialog", "after reDrawMainDialog : "
							+ isloading);
				} catch (Exception e) {
					Log.i("Setting Dialog", "reDrawMainDialog e : " + e.toString());
				}
			}
		});
	}

	/** Auto refresh Internet Setting SSID by timer refresh */
	public void refreshSSIDName(String SSIDName) {
		// Updates main row 0's SSID detail and redraws only when the main page is current, a
		// summary exists and the name differs, so repeated calls with the same name do not redraw.
		if (context.deviceSummaryData != null
				&& DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_NONE) {
			int checkRefresh = 0;
			String wifiSSID = DeviceUtility.arrayListSettingMainItem.get(0)
					.get(kSettingItemdetail);
			if (!SSIDName.equals(wifiSSID)) {
				DeviceUtility.arrayListSettingMainItem.get(0).put(
						kSettingItemdetail, SSIDName);
				checkRefresh++;
			}

			if (checkRefresh > 0) {
				settingAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Change Wifi SSID */
	private void initOnKeyListenner() {

		// Runs 500 ms later, after reDrawDetailDialog has reattached the adapter, and only on a
		// non-empty SSID page; child 0 must exist by then, otherwise the lookup throws and the
		// error is logged.
		Log.i("SettingDialog", "initOnKeyListenner "
				+ DeviceUtility.DETAIL_SSID + "=" + DeviceUtility.DETAIL_MODE
				+ "=" + settDetArray.size() + "=" + lvSettDetail.getChildCount());

		lvSettDetail.postDelayed(new Runnable() {
			public void run() {
				if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_SSID
						&& settDetArray.size() > 0) {
					try {
						final EditText editTextInput = (EditText) lvSettDetail
								.getChildAt(0).findViewById(R.id.input_list_edittext);
						editTextInput.setSingleLine(true);
						editString = editTextInput.getText().toString().trim();
						View.OnKeyListener onEnterSSIDChangeListener = new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {

								editString = editTextInput.getText().toString()
										.trim();
								Log.i("SettingDialog", keyCode + "=" + KeyEvent.KEYCODE_ENTER + "="
								+ event.getAction() + "=" + KeyEvent.ACTION_DOWN);
								// Reacts only to an Enter key-down with at most 32 characters
								// after trimming; longer names and other keys fall through. The
								// listener returns false in every case, so the key event also
								// reaches the EditText's own handling.
								if (editString.length() <= 32
										&& (keyCode == KeyEvent.KEYCODE_ENTER && event
												.getAction() == KeyEvent.ACTION_DOWN)) {

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											context);

									// set dialog message
									alertDialogBuilder
											.setMessage(
													AppUtility
															.getString(context, R.string.are_you_sure_to_change_ssid)
															+ "\n"
															+ editString)
											.setCancelable(false)
											.setPositiveButton(
													AppUtility.getString(
															context, R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
															editString = editString.trim();

															// A blank name is refused and the field is reset to
															// the SSID row's stored value. Otherwise
															// setUpdateWifiSSID runs on a worker thread and,
															// when it returns true, the reconnect notice is
															// shown and BROADCAST_GOTOLOCAL is sent.
															if (!editString.equals("")) {

																new Thread(
																		new Runnable() {
																			public void run() {

																				final boolean result = DeviceUtility
																						.setUpdateWifiSSID(editString);
																				context.runOnUiThread(new Runnable() {

																							public void run() {
																								Log.i("Setting Dialog",
																										"Rename Wifi B: "
																												+ result);
																								if (result) {
																									MainPageActivity
																											.ShowOkAlertDialog(
																													AppUtility
																															.getString(
																																	context,
																																	R.string.successfully_changed)
																															+ " "
																															+ AppUtility
																																	.getString(
																																			context,
																																			R.string.app_will_go_to_offline_mode)
																															+ ". "
																															+ AppUtility
																																	.getString(
																																			context,
																																			R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi),
																													context);
																									goToLocalIntent = new Intent(
																											BROADCAST_GOTOLOCAL);
																									context.sendBroadcast(goToLocalIntent);
																								}
																							}
																						});
																			}
																		}).start();
															} else {
																MainPageActivity
																		.ShowOkAlertDialog(
																				AppUtility
																						.getString(
																								context,
																								R.string.ssid_network_name_cannot_be_blank),
																				context);
																editTextInput
																		.setText(settDetArray
																				.get(0)
																				.get(DeviceUtility.kDisplayValue)
																				.toString());
															}
														}
													})
											.setNegativeButton(
													AppUtility.getString(
															context, R.string.cancel),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder
											.create();

									// show it
									alertDialog.show();
								}
								return false;
							}
						};
						editTextInput.setOnKeyListener(onEnterSSIDChangeListener);
					} catch (Exception e) {
						Log.i("InitOnkeyListenner", "error : " + e.toString());
					}
				}
			}
		}, 500);
	}

	/** Show up connect dialog */
	public void ShowConnectAlertDialog(HashMap<String, String> data,
			int position, boolean haveConnected) {
		// Opens CustomConnectWifiDialog for the tapped network row, passing whether another
		// network is already connected; the window width is set before show().
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;

		// The last two arguments are false and haveConnected here, while ShowDisconnectAlertDialog
		// passes true and false.
		CustomConnectWifiDialog connectDialog = new CustomConnectWifiDialog(
				context, data, position, this, context, false, haveConnected);
		if (context.isLandscape) {
			// The dialog is two thirds of the screen wide in landscape, and screen width minus 50
			// px in portrait. With integer division, a 1920 px
			// landscape screen gives 1920/3*2 = 1280 and a 1080 px portrait screen gives 1030.
			connectDialog.getWindow().setLayout(screenWidth / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			connectDialog.getWindow().setLayout(screenWidth - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		connectDialog.show();

	}

	/** Show up disconnect dialog */
	public void ShowDisconnectAlertDialog(HashMap<String, String> data,
			int position) {
		// Same sizing as ShowConnectAlertDialog, with true and false as the dialog's last two
		// arguments.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		CustomConnectWifiDialog connectDialog = new CustomConnectWifiDialog(
				context, data, position, this, context, true, false);
		if (context.isLandscape) {
			connectDialog.getWindow().setLayout(screenWidth / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			connectDialog.getWindow().setLayout(screenWidth - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		connectDialog.show();

	}

	/** Change Wifi Password */
	private void changePasswordFunction() {
		// Three prompts in sequence: the old password, checked with the device on a worker thread;
		// the new password, checked with valid_wl_sec_wpa_psk_key; and its confirmation. Each step
		// trims its input, and the flow stops with an alert at the first failed check.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(AppUtility.getString(context, R.string.enter_old_password));
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setPositiveButton(AppUtility.getString(context, R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_Text = input.getText().toString().trim();
						dialog.cancel();
						new Thread(new Runnable() {
							public void run() {
								boolean passResult = DeviceUtility
										.getPasswordVerify(m_Text);
								if (passResult) {
									context.runOnUiThread(new Runnable() {
										public void run() {
											AlertDialog.Builder builderNew = new AlertDialog.Builder(
													context);
											builderNew.setTitle(AppUtility
													.getString(context,
															R.string.enter_new_password));
											final EditText inputNew = new EditText(
													context);
											inputNew.setSingleLine(true);
											inputNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
													| InputType.TYPE_CLASS_TEXT);
											builderNew.setView(inputNew);
											builderNew
													.setPositiveButton(
															AppUtility
																	.getString(
																			context,
																			R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	m_Text = inputNew
																			.getText()
																			.toString()
																			.trim();
																	dialog.cancel();
																	if (BaseUtility
																			.valid_wl_sec_wpa_psk_key(m_Text)
																			.equals("")) {
																		new Thread(
																				new Runnable() {
																					public void run() {
																						context.runOnUiThread(new Runnable() {
																							public void run() {
																								AlertDialog.Builder builderNewP = new AlertDialog.Builder(
																										context);
																								builderNewP
																										.setTitle(AppUtility
																												.getString(
																														context,
																														R.string.confirm_new_password));
																								final EditText inputNewP = new EditText(
																										context);
																								inputNewP
																										.setSingleLine(true);
																								inputNewP
																										.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
																												| InputType.TYPE_CLASS_TEXT);
																								builderNewP
																										.setView(inputNewP);
																								builderNewP
																										.setPositiveButton(
																												AppUtility
																														.getString(
																																context,
																																R.string.ok),
																												new DialogInterface.OnClickListener() {
																													public void onClick(
																															DialogInterface dialog,
																															int which) {
																														final String tmpString = inputNewP
																																.getText()
																																.toString()
																																.trim();
																														dialog.cancel();
																														// The new password held in m_Text must also be 8 to
																														// 63 characters long here; any other length shows
																														// the format notice and the confirmation is not
																														// compared.
																														if (m_Text
																																.length() >= 8
																																&& m_Text
																																		.length() <= 63) {
																															new Thread(
																																	new Runnable() {
																																		public void run() {
																																			// The confirmation is compared on a worker thread; a
																																			// match sends PSK2 with AES and the new password to
																																			// the device, and every outcome is reported back on
																																			// the UI thread.
																																			if (tmpString
																																					.equals(m_Text)) {
																																				final boolean result = DeviceUtility
																																						.setUpdateWifiPassSecurity(
																																								m_Text,
																																								"PSK2",
																																								"AES");
																																				context.runOnUiThread(new Runnable() {
																																					public void run() {
																																						if (result) {
																																							MainPageActivity
																																									.ShowOkAlertDialog(
																																											AppUtility
																																													.getString(
																																															context,
																																															R.string.successfully_changed_password)
																																													+ " "
																																													+ AppUtility
																																															.getString(
																																																	context,
																																																	R.string.app_will_go_to_offline_mode)
																																													+ ". "
																																													+ AppUtility
																																															.getString(
																																																	context,
																																																	R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi),
																																											context);
																																							goToLocalIntent = new Intent(
																																									BROADCAST_GOTOLOCAL);
																																							context.sendBroadcast(goToLocalIntent);
																																						} else {
																																							MainPageActivity
																																									.ShowOkAlertDialog(
																																											AppUtility
																																													.getString(
																																															context,
																																															R.string.failed_to_change_password_due_to_some_unexpected_reason_please_try_again),
																																											context);
																																						}
																																					}
																																				});
																																			} else {
																																				context.runOnUiThread(new Runnable() {
																																					public void run() {
																																						MainPageActivity
																																								.ShowOkAlertDialog(
																																										AppUtility
																																												.getString(
																																														context,
																																														R.string.unmatched_passwords_please_try_again),
																																										context);
																																					}
																																				});
																																			}
																																		}
																																	})
																																	.start();
																														} else {
																															MainPageActivity
																																	.ShowOkAlertDialog(
																																			AppUtility
																																					.getString(
																																							context,
																																							R.string.password_for_wpa_wpa2_security_type_must_be_either_8_63_ascii_characters_or_8_64_hexdecimal_digits),
																																			context);
																														}
																													}
																												});
																								builderNewP
																										.setNegativeButton(
																												AppUtility
																														.getString(
																																context,
																																R.string.cancel),
																												new DialogInterface.OnClickListener() {
																													public void onClick(
																															DialogInterface dialog,
																															int which) {
																														dialog.cancel();
																													}
																												});
																								builderNewP
																										.show();
																							}
																						});
																					}
																				})
																				.start();
																	} else {
																		MainPageActivity
																				.ShowOkAlertDialog(
																						AppUtility
																								.getString(
																										context,
																										R.string.password_for_wpa_wpa2_security_type_must_be_either_8_63_ascii_characters_or_8_64_hexdecimal_digits),
																						context);
																	}
																}
															});
											builderNew
													.setNegativeButton(
															AppUtility
																	.getString(
																			context,
																			R.string.cancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});
											builderNew.show();
										}
									});

								} else {
									context.runOnUiThread(new Runnable() {
										public void run() {
											MainPageActivity
													.ShowOkAlertDialog(
															AppUtility
																	.getString(
																			context,
																			R.string.unmatched_passwords_please_try_again),
															context);
										}
									});
								}
							}
						}).start();
					}

				});

		builder.setNegativeButton(AppUtility.getString(context, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/** When Change IP, it will back to mainSetting Page to recall API */
	public void backToMainSetting() {
		// initWifiArray calls it when loading the Wi-Fi page fails; it does nothing if the main
		// list is already visible. Otherwise it resets the mode, hides the top bar, refreshes the
		// main rows, switches the lists and empties the detail rows.
		if (lvSettMain.getVisibility() != View.VISIBLE) {
			DeviceUtility.DETAIL_MODE = DeviceUtility.DETAIL_NONE;
			layoutTopBar.setVisibility(View.GONE);
			getInitstatus();
			listviewVisibility(DeviceUtility.DETAIL_MODE);
			settDetArray.clear();
			lvSettDetail.setAdapter(detSettAdapter);
			btnPlus.setVisibility(View.GONE);
		}
	}

	/**
	 * The system back key dismisses the whole dialog from any page; only the top-bar back button
	 * steps up one level.
	 */
	@Override
	public void onBackPressed() {
		this.dismiss();
		super.onBackPressed();
	}
}
