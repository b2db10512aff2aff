package com.teltario.wifihdd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.customViews.SettingDialog;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.jackrabbit.webdav.MultiStatusResponse;

/**
 * Main screen that reflects the wireless drive's state. Polling runs on worker threads, and every
 * view change is posted back with runOnUiThread.
 */
public class MainPageActivity extends Activity implements View.OnClickListener {
    private final static String TAG = MainPageActivity.class.getSimpleName();

    boolean sentDeviceTimestamp = false;

    Activity mainActivity;

    public boolean CheckIPStatus;
    public boolean multiUsers;
    public boolean SdCardPluginStatus;

    public HashMap<String , String > deviceSummaryData = null;
    public boolean isWebDavAvailable;
    ImageView imgWiFi, imgBattery, imgMultiUsers;

    ArrayList<HashMap<String, String>> selectorParArray; // store current Par array

    TextView txtBattCapacity;

    ImageButton btnEditDownload, btnSDCard, btnAll;
    String parType = "HDD";

    public static String SSIDName = "";
    public String Connected_SSIDName = "";

    /**
     * These are static, so once an alert has been shown it stays suppressed for any later instance
     * of this activity in the same process.
     */
    static  boolean showedPowerAlert = false;
    static  boolean showedChargeAlert = false;
    static  boolean showedIPConflictAlert = false;

    public boolean powerAlertStatus;
    boolean firstTimeRunning,firstTimeRunningPolling, isReload;
    int offlineConfirmCount = 0;

    private SettingDialog settingDialog = null;

    /**
     * Returns true once a WebDAV PROPFIND-style lookup on the base URL gives a non-null response.
     */
    private boolean setWebDavInfo() {
        boolean isWebDavInfoAvailable = false;
        MultiStatusResponse [] responses = null;
        if (!isReload) {
            Log.i("Main:LoadingActivity", "webDavAvailabilityChecker isreload false");
            // On a first load, try HOST1 and then HOST2 (i is 1 and 2), and stop at the first host
            // that answers.
            for (int i = 1; i < 3; i++) {
                switch (i) {
                    case 1:
                        WebDavUtility.HOST = WebDavUtility.HOST1;
                        break;
                    case 2:
                        WebDavUtility.HOST = WebDavUtility.HOST2;
                        break;
                    default:
                        break;
                }

                Log.i("Main: LoadingActivity", WebDavUtility.HOST);
                Log.i("Main:LoadingActivity", "webDavAvailabilityChecker after set httpClient i : " + i);
                Log.i("Main:LoadingActivity", "Reset WebDavUtility Setting after host change\n");
                // The client is rebuilt after every host switch so the request goes to the host
                // just chosen.
                WebDavUtility.setHttpClient();

                responses = WebDavUtility.findMethod(WebDavUtility.getBaseURL(), false);
                Log.i("Main:LoadingActivity", WebDavUtility.BaseURL);
                if (responses != null) {
                    isWebDavInfoAvailable = true;
                    break;
                }
            }
        }else {
            Log.i("Main:LoadingActivity", "webDavAvailabilityChecker isreload true");
            // On a reload the current HOST is kept, and a client is only created if none exists
            // yet.
            if(WebDavUtility.httpClient == null) {
                WebDavUtility.setHttpClient();
            }
            Log.i("LoadingActivity", "webDavAvailabilityChecker after set httpClient");
            responses = WebDavUtility.findMethod(WebDavUtility.getBaseURL(), false);
            Log.i("LoadingActivity", WebDavUtility.BaseURL);
            if (responses != null)
                isWebDavInfoAvailable = true;
        }
        return isWebDavInfoAvailable;
    }

    /**
     * Shows or hides the status icons and enables or disables editing to match the connection. The
     * SD card button is only touched on tablets, and it is dimmed to 0.3 alpha when offline.
     */
    private void setOnOffMode (boolean isWebDavAvailable) {
        if(isWebDavAvailable) {
            imgMultiUsers.setVisibility(View.VISIBLE);

            imgWiFi.setVisibility(View.VISIBLE);
            imgBattery.setVisibility(View.VISIBLE);
            txtBattCapacity.setVisibility(View.VISIBLE);

            btnEditDownload.setEnabled(true);

            if(AppUtility.isTablet) {
                btnSDCard.setEnabled(true);
                btnSDCard.setAlpha(1);
            }

        }else {
            imgMultiUsers.setVisibility(View.INVISIBLE);
            imgWiFi.setVisibility(View.INVISIBLE);
            imgBattery.setVisibility(View.INVISIBLE);

            txtBattCapacity.setVisibility(View.INVISIBLE);

            btnEditDownload.setEnabled(false);

            if(AppUtility.isTablet) {
                btnSDCard.setEnabled(false);
                btnSDCard.setAlpha(( float)0.3);
            }

        }

    }

    /**
     * Runs one poll on a new thread. Every UI update inside it goes through runOnUiThread.
     */
    private void getDeviceInfo(){
        Thread infoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty summary counts as offline without calling checkConnect.
                if(deviceSummaryData == null || deviceSummaryData.size() == 0 || !checkConnect()) {
                    if(isWebDavAvailable){
                        // Going offline needs three failed polls in a row while online: the count
                        // goes 0 to 1, then 1 to 2, and the third failure switches.
                        if(offlineConfirmCount == 2) {
                            // Switch to Lost the connection . . .
                            offlineConfirmCount = 0;
                            // This is set on the worker thread before the posted UI runnable reads
                            // it.
                            isWebDavAvailable = false;

                            if (settingDialog != null)
                                settingDialog.setWebDavAvaible(isWebDavAvailable);

                            MainPageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The alert is skipped only while both first-run flags are
                                    // still true.
                                    if(!firstTimeRunningPolling || !firstTimeRunning)
                                        ShowOkAlertDialog(mainActivity.getResources().getString(R.string.lost_connection_with_wireless_duo), mainActivity);
                                    setOnOffMode(isWebDavAvailable);
                                    initParDialogSelector(isWebDavAvailable);
                                    goToLocal();
                                    CheckIPStatus = true;
                                }
                            });

                        }  else {
                            offlineConfirmCount ++;
                        }
                    }
                }else {
                    //device online and get summary data successfully
                    if(!isWebDavAvailable) {

                        isWebDavAvailable = true;

                        if (settingDialog != null)
                            settingDialog.setWebDavAvaible(isWebDavAvailable);

                        MainPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(!firstTimeRunningPolling || !firstTimeRunning)
                                    ShowOkAlertDialog(mainActivity.getResources().getString(R.string.wireless_duo_device_is_ready), mainActivity);
                                // Make sure a client exists before WebDAV is used again.
                                if(WebDavUtility.httpClient == null) {
                                    WebDavUtility.setHttpClient();
                                }

                                setOnOffMode(isWebDavAvailable);
                                initParDialogSelector(isWebDavAvailable);

                            }
                        });


                    }// end of isWebDavAvailable if

                    // Any successful poll restarts the offline count.
                    offlineConfirmCount = 0;

                    // The timestamp is sent once, and retried on each poll until
                    // setDeviceTimestamp reports success.
                    if(!sentDeviceTimestamp) {
                        boolean setTimeStampStatus = DeviceUtility.setDeviceTimestamp();
                        if(setTimeStampStatus)
                            sentDeviceTimestamp = true;
                    }// end of set device timestamp

                    // The default stands when the key is absent, because
                    // Boolean.parseBoolean(null) returns false.
                    String ipConfilict = "false";

                    try {
                        ipConfilict = deviceSummaryData.get(DeviceUtility.kDeviceIpConflict);
                    } catch (Exception e) {
                        // keep the default value
                    }

                    final boolean ipConflict = Boolean.parseBoolean(ipConfilict);
                    // These keys must be present and numeric, because Integer.parseInt throws
                    // NumberFormatException on null or on text that is not a number.
                    final int difference = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceStrength));
                    final int batCapacity = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceBatteryCapacity));
                    final boolean batCharge = Boolean.parseBoolean(deviceSummaryData.get(DeviceUtility.kDeviceBatteryAc));
                    final int batChargeStatus = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceCharger));
                    final int userCount = Integer.parseInt(deviceSummaryData.get(DeviceUtility.kDeviceUserCount));
                    // This local shadows the static SSIDName field. Only Connected_SSIDName is
                    // updated here.
                    final String SSIDName = deviceSummaryData.get(DeviceUtility.kWifiConneted_SSID);
                    Connected_SSIDName = SSIDName;
                    // get sd card plug state
                    String sdCardPlugin = deviceSummaryData.get(DeviceUtility.kDeviceSDCard);
                    if (WebDavUtility.parArray != null && selectorParArray != null){
                        if (deviceSummaryData == null)
                            deviceSummaryData = DeviceUtility.getDeviceSummary();

                        MainPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Because selectorParArray had one more element
                                if (selectorParArray.size() - 1 != WebDavUtility.parArray.size()){
                                    Log.i(TAG, "reInitParDialog for unkown reason");
                                    initParDialogSelector(isWebDavAvailable);
                                }
                            }
                        });
                    }
                    // A missing SD card key reads as false, meaning unplugged.
                    final boolean SdCardPluginStausNew = Boolean.parseBoolean(sdCardPlugin);

                    MainPageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            txtBattCapacity.setText(String.valueOf(batCapacity) + "%");
                            // The first poll only seeds the stored SD state, so the check further
                            // down raises no mount or unmount alert for the initial state.
                            if(firstTimeRunningPolling) {
                                SdCardPluginStatus = SdCardPluginStausNew;
                                firstTimeRunningPolling = false;
                            }

                            // Signal bands: 90 and up gives line_04, 60–89 gives line_03, 30–59
                            // gives line_02, and below 30 gives line_01. For example, 75 shows
                            // line_03.
                            if (difference >= 90){
                                imgWiFi.setImageResource(R.drawable.line_04);
                            }else if(difference >= 60 && difference < 90){
                                imgWiFi.setImageResource(R.drawable.line_03);
                            }else if(difference >= 30 && difference < 60){
                                imgWiFi.setImageResource(R.drawable.line_02);
                            }else if(difference < 30){
                                imgWiFi.setImageResource(R.drawable.line_01);
                            }

                            if(batCharge){// check battery charge

                                // Charger states 1 and 2 hide the percentage and show power_04.
                                // State 3 shows power_06. State 0 shows power_05 and warns once
                                // that the adapter cannot charge.
                                if(batChargeStatus == 1 || batChargeStatus == 2)
                                    txtBattCapacity.setVisibility(View.INVISIBLE);
                                else
                                    txtBattCapacity.setVisibility(View.VISIBLE);

                                if(batChargeStatus == 2 || batChargeStatus == 1) {
                                    imgBattery.setImageResource(R.drawable.power_04);
                                }else if(batChargeStatus == 3) {
                                    imgBattery.setImageResource(R.drawable.power_06);
                                }else if( batChargeStatus == 0) {
                                    imgBattery.setImageResource(R.drawable.power_05);

                                    if(!showedChargeAlert) {
                                        ShowOkAlertDialog(mainActivity.getResources().getString(R.string.warning_adapter_cannot_charge), mainActivity);
                                        showedChargeAlert = true;
                                    }
                                }

                                if (  batCapacity >= 100 && batChargeStatus == 3){
                                    imgBattery.setImageResource(R.drawable.power_06);
                                }
                            }else {// no charge
                                // On battery, above 60 shows power_03, below 30 shows power_01,
                                // and 30–60 shows power_02.
                                if(batCapacity > 60) {
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_03);

                                }else if(batCapacity < 30){
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_01);
                                    if(powerAlertStatus) {
                                        // Show Dialog as battery low in
                                        if(!showedPowerAlert) {
                                            // The low-battery alert and sound need
                                            // powerAlertStatus, a level under 10, and no earlier
                                            // alert. For example, 25% shows power_01 silently,
                                            // while 9% alerts once.
                                            if(batCapacity < 10) {
                                                ShowOkAlertDialog(mainActivity.getResources().getString(R.string.battery_level_is_less_than_10_please_charge_the_device), mainActivity);
                                                MediaPlayer mp = MediaPlayer.create(mainActivity, R.raw.battery_low_alert);
                                                mp.start();
                                                showedPowerAlert = true;
                                            }
                                        }
                                    }
                                }else {
                                    txtBattCapacity.setVisibility(View.VISIBLE);
                                    imgBattery.setImageResource(R.drawable.power_02);

                                }
                            }

                            // show dialog for ip conflict
                            if(ipConflict && !showedIPConflictAlert) {

                                ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.ip_conflict_is_detected_please_go_to_device_information_under_setting_to_change_the_ip_address), mainActivity);
                                showedIPConflictAlert = true;
                            }


                            // only change image when state change
                            if(userCount > 1){ // more than one user
                                if(!multiUsers){
                                    multiUsers = true;
                                    imgMultiUsers.setImageResource(R.drawable.icon_01);

                                }
                            }else {
                                if(multiUsers) {
                                    multiUsers = false;
                                    imgMultiUsers.setImageResource(R.drawable.icon_01_2);
                                }
                            }

                            Log.i(TAG, "MultiUser : "+userCount);
                            // refresh the setting dialog while it is shown
                            if(settingDialog != null && settingDialog.isShowing())
                            {
                                settingDialog.setMultiUsers();
                                settingDialog.refreshSSIDName(SSIDName);
                            }

                            // if the sd card state changed, tell the user what happened
                            if(SdCardPluginStausNew != SdCardPluginStatus) {
                                SdCardPluginStatus = SdCardPluginStausNew;

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainPageActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initParDialogSelector(isWebDavAvailable);

                                                if(SdCardPluginStatus) {
                                                    ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.sd_card_is_mounted), mainActivity);
                                                } else {
                                                    // If the card was the selected partition, move the
                                                    // selector to position 1 and act as if All was
                                                    // pressed before announcing the removal.
                                                    if(parType.equalsIgnoreCase("card")) {

                                                        swapToPositionParSelector(isWebDavAvailable, 1);
                                                        onClick(btnAll);
                                                    }

                                                    ShowOkAlertDialog(AppUtility.getString(mainActivity, R.string.sd_card_is_unmounted), mainActivity);
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }

                            // the SD card button is only handled on tablets
                            boolean isTablet = AppUtility.isTablet(mainActivity.getApplicationContext());

                            if(isTablet) {
                                // The SD button is usable only when a card is present and a single
                                // user is connected. Otherwise it is dimmed to 0.4 alpha.
                                if(SdCardPluginStausNew && !multiUsers) {

                                    btnSDCard.setEnabled(true);
                                    btnSDCard.setAlpha(1);
                                }
                                else{

                                    btnSDCard.setEnabled(false);
                                    btnSDCard.setAlpha(( float)0.4);
                                }
                            }
                        }
                    });

                    // Dropping the summary means the next poll takes the offline branch unless
                    // deviceSummaryData is filled again before it runs.
                    if(deviceSummaryData != null)
                        deviceSummaryData.clear();
                    deviceSummaryData = null;

                }
            }
        });
        infoThread.start();
    }
}
