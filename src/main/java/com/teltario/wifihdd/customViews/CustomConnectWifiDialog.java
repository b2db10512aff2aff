/*
 * Shows a dialog for one network entry, described by a string map, with a name, an optional
 * password field, a connect or disconnect button, and a remove button for user-defined profiles.
 * onClick starts one of three background actions, removeSSID, connectingSSID or disconnectingSSID.
 * Each sets SettingDialog.progressLoadingStatus, calls DeviceUtility on a new thread and posts its
 * outcome through mainPage.runOnUiThread. The dialog cancels itself right after starting the
 * action, so results reach the user through SettingDialog and alerts rather than through this
 * dialog.
 */
package com.teltario.wifihdd.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;

import java.util.HashMap;

public class CustomConnectWifiDialog extends Dialog implements View.OnClickListener{
	
	EditText editText;
	TextView textView;
	Button btnCancel;
	Button btnConnect;
	Button btnRemove;
	
	Context context;
	MainPageActivity mainPage;
	int position;
	boolean isDisconnect;
	boolean haveConnected;
	HashMap<String, String> data;
	SettingDialog dialog;
	
	
	/**
	 * data must hold the name, security flag and type keys read here, plus the security type and
	 * encryption type read in onClick; position is the list row that updateWifiConnectedView marks
	 * after a disconnect.
	 */
	public CustomConnectWifiDialog(Context context, HashMap<String, String> data, int position, SettingDialog dialog,  MainPageActivity mainPage, boolean isDisconnect, boolean haveConnected) {
		super(context);
		
		this.context = context;
		this.dialog = dialog;
		this.position=position;
		this.mainPage = mainPage;
		this.isDisconnect = isDisconnect;
		this.haveConnected=haveConnected;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_input_with_textview);
        
        editText=(EditText)findViewById(R.id.view_input_edittext);
        textView=(TextView)findViewById(R.id.view_input_textview);
        btnCancel=(Button)findViewById(R.id.btn_wificonntectDialog_cancel);
        btnConnect=(Button)findViewById(R.id.btn_wificonntectDialog_connect);
        btnRemove=(Button)findViewById(R.id.btn_wificonntectDialog_removed);
        if (isDisconnect) {
			btnConnect.setText(AppUtility.getString(mainPage, R.string.disconnect));
		}else {
			btnConnect.setText(AppUtility.getString(mainPage, R.string.connect));
		}
        
        btnCancel.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        
        textView.setText(data.get(DeviceUtility.kNameWifi));
        
        // The password field is hidden when the security flag is "0" or when the dialog
        // disconnects; onClick reads it only when the flag is "1".
        if (data.get(DeviceUtility.kSecurityWifi).equals("0") || isDisconnect) {
        	editText.setVisibility(View.GONE);
        }
        
        String type = data.get(DeviceUtility.kWifiType);
        Log.i("Custom Connect Wifi", String.valueOf(isDisconnect)+" :  "+type);
        
        // user-defined profiles can also be removed, so three buttons share the row
        if (isDisconnect == false && type.equals("user_defined")) {
        	btnRemove.setVisibility(View.VISIBLE);
        	// Width 0 lets the weight decide the width, so three buttons weighted 30 each get a
        	// third of the row, and two weighted 45 each get half.
        	android.widget.LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 30);
        	btnCancel.setLayoutParams(params);
        	btnConnect.setLayoutParams(params);
        	btnRemove.setLayoutParams(params);
        } else {
        	btnRemove.setVisibility(View.GONE);
        	android.widget.LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 45);
        	btnCancel.setLayoutParams(params);
        	btnConnect.setLayoutParams(params);
        }
 
        // Stored last, but onClick is the only reader, so it is set before any click can arrive.
        this.data=data;
	}
	
	@Override
	public void onClick(View view) {
		
		int id=view.getId();
		// Read before the switch so that remove and connect use the same name.
		final String SSID=data.get(DeviceUtility.kNameWifi);
		switch (id) {
		case R.id.btn_wificonntectDialog_cancel:
			cancel();
			break;
		case R.id.btn_wificonntectDialog_removed:
			removeSSID(SSID);
			cancel();
			break;
		case R.id.btn_wificonntectDialog_connect:
			
			if (isDisconnect) {
				disconnectingSSID();
			}else {
				String security=data.get(DeviceUtility.kSecurityWifi);
				// A single space is sent as the password for any security flag other than "1".
				String password=" ";
				if (security.equals("1")) {
					password=editText.getText().toString().trim();
				}
				String securitytype=data.get(DeviceUtility.kSecurityTypeWifi);
				Log.i("Connect Wifi", "Security type : "+securitytype);

				String enctype = data.get(DeviceUtility.kWifiEncryption_type);
				connectingSSID(SSID, password, securitytype,enctype);
				
			}
			// Runs as soon as the worker thread starts, without waiting for its result.
			cancel();
			break;
		default:
			break;
		}
	}
	
	public void removeSSID(final String SSID) {
		dialog.progressLoadingStatus=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result=DeviceUtility.DeleteUserNetworkDefine(SSID);
				if (result) {
					mainPage.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success SettingDialog reloads its network list, and the
							// confirmation alert is posted 600 ms later on the list view.
							dialog.initWifiArray();
							Log.i("Connection Dialog","remove success");
							dialog.lvSettDetail.postDelayed(new Runnable() {
								@Override
								public void run() {
									MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.selected_wifi_network_profile_is_removed), mainPage);
								}
							}, 600);
						}
					});
				}else {
					Log.i("Connection Dialog", "remove Fail");
					// On failure the flag is cleared and no alert is shown.
					dialog.progressLoadingStatus=false;
				}
			}
		}).start();
	}
	
	/**
	 * The reconnect prompt shows whatever setUpdateConnectionInformation does. context must be an
	 * Activity for the cast below.
	 */
	public void connectingSSID(final String SSID, final String pass, final String security_type, final String enctype) {
		// Raised before the worker starts and cleared on the UI thread together with the reconnect
		// prompt.
		dialog.progressLoadingStatus=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				Log.i("CustomConnect", SSID+" : "+security_type+" : "+enctype);
				DeviceUtility.setUpdateConnectionInformation(SSID, pass, security_type, enctype);
				
				mainPage.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainPageActivity.ShowOkAlertDialog(AppUtility.getString(context, R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi), (Activity) context);
						dialog.progressLoadingStatus=false;
					}
				});
			}
		}).start();
	}
	
	public void disconnectingSSID() {
		dialog.progressLoadingStatus=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result=DeviceUtility.disconnectWifiConnection();
				if (result) {
					mainPage.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only a successful disconnect updates the row at position with "0";
							// the failure branch clears the flag without an alert.
							dialog.updateWifiConnectedView(position, "0");
							dialog.progressLoadingStatus=false;
						}
					});
				}else {
					Log.i("Connection Dialog", "Disconnect Fail");
					dialog.progressLoadingStatus=false;
				}
			}
		}).start();
	}

}
