/*
 * Shows a dialog that collects a network name, a security type from a spinner and a key, checks
 * them, and asks DeviceUtility to create a network profile on a background thread. init looks up
 * the views and attaches a spinner listener that shows the key field matching the selected type.
 * onClick reads and trims the fields, validates the key for that type, maps the spinner position
 * to a security string and calls createSSIDNetwork. That method raises the owning SettingDialog's
 * progressLoadingStatus flag before the thread starts and clears it on the UI thread after showing
 * the result alert.
 */
package com.teltario.wifihdd.customViews;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.DeviceUtility;

public class CustomAddWifiDialog extends Dialog implements View.OnClickListener{
	
	Button btnCancel;
	Button btnOk;
	
	EditText editPassword;
	EditText editPasswordWEP;
	EditText editSSID;
	
	ScrollView scrollView;
	TextView textViewTitle;
	TextView textViewPassword;
	Spinner listSecurityType;
	
	String[] arraySecurityType;
	
	Context context;
	SettingDialog dialog;
	MainPageActivity mainPage;
	Dialog mainDialog;
	
	/**
	 * dialog is the SettingDialog whose progressLoadingStatus flag is toggled while a profile is
	 * created; mainPage resolves alert strings and receives results through runOnUiThread.
	 */
	public CustomAddWifiDialog(Context context, SettingDialog dialog, MainPageActivity mainPage) {
		super(context);
		
		this.context = context;
		this.dialog = dialog;
		this.mainPage = mainPage;
		// Kept in a field because inside the anonymous Runnables in createSSIDNetwork `this` is
		// the Runnable, not the dialog.
		this.mainDialog = this;
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The layout must be set before init, because init finds every view with findViewById.
    	setContentView(R.layout.add_wifi_dialog);
    	
    	init();
	}
	
	private void init(){
		
		 btnCancel=(Button)findViewById(R.id.btn_wifiDialog_cancel);
		 btnOk=(Button)findViewById(R.id.btn_wifiDialog_ok);
	 
		 editPassword=(EditText)findViewById(R.id.edit_wifiDialog_password);
		 editPasswordWEP=(EditText)findViewById(R.id.edit_wifiDialog_password_WEP);
		 editSSID=(EditText)findViewById(R.id.edit_wifiDialog_ssid);
		 scrollView=(ScrollView)findViewById(R.id.scroll_wifiDialog);
	 
		 textViewTitle=(TextView)findViewById(R.id.txt_wifiDialog_title);
		 textViewPassword=(TextView)findViewById(R.id.txt_wifiDialog_password);
		 // The password label and WPA field start hidden, which matches the open type at position
		 // 0; the spinner listener sets the visibility from then on.
		 textViewPassword.setVisibility(View.GONE);
		 editPassword.setVisibility(View.GONE);
		 	 
		 listSecurityType=(Spinner)findViewById(R.id.list_wifiDialog_type);
		 arraySecurityType=context.getResources().getStringArray(R.array.security_type_arrays);

		 btnOk.setOnClickListener(this);
		 btnCancel.setOnClickListener(this);
		 // Both key fields go through the same BaseUtility input filter.
		 editPassword.setFilters(new InputFilter[]{BaseUtility.alphabetFilter});
		 editPasswordWEP.setFilters(new InputFilter[]{BaseUtility.alphabetFilter});
		 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arraySecurityType);
		 dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		 listSecurityType.setAdapter(dataAdapter);
		 listSecurityType.setSelection(0);
		 AdapterView.OnItemSelectedListener itemselected = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					// Any selection re-enables OK, which onNothingSelected disables.
					btnOk.setEnabled(true);
					// 0 = open, 1 = WEP, others = WPA/WPA2
					if(position == 1){
						textViewPassword.setVisibility(View.VISIBLE);
						editPassword.setVisibility(View.GONE);
						// WEP has its own field; onClick reads the key from editPasswordWEP for
						// position 1 and from editPassword for positions 2 and 3.
						editPasswordWEP.setVisibility(View.VISIBLE);
					}else if(position == 0){
						textViewPassword.setVisibility(View.GONE);
						editPassword.setVisibility(View.GONE);
						editPasswordWEP.setVisibility(View.GONE);
					}else{
						textViewPassword.setVisibility(View.VISIBLE);
						editPassword.setVisibility(View.VISIBLE);
						editPasswordWEP.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					btnOk.setEnabled(false);
					
				}
			};
		listSecurityType.setOnItemSelectedListener(itemselected);
	}
	
	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.btn_wifiDialog_cancel:
			cancel();
			break;
		case R.id.btn_wifiDialog_ok:
			// Trimming means a name made only of spaces counts as blank.
			String SSID = editSSID.getText().toString().trim();
			String Password = editPassword.getText().toString().trim();
			String PasswordWEP = editPasswordWEP.getText().toString().trim();
			
			int position=listSecurityType.getSelectedItemPosition();
			
			// Every security type needs a network name. Each validator returns an empty string for
			// an acceptable key. Any other result shows the alert, and `break` leaves the outer
			// switch without creating a profile.
			if (SSID.equals("")) {
				MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.ssid_network_name_cannot_be_blank), mainPage);
				break;
			}else if (position == 1) {
				if (!BaseUtility.valid_wl_sec_wep_key(PasswordWEP).equals("")) {
					MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.password_for_wep_security_type_must_be_either_5_13_ascii_characters_or_10_26_hexdecimal_digits), mainPage);
					break;
				}
			}else if (position != 0) {
				if (!BaseUtility.valid_wl_sec_wpa_psk_key(Password).equals("")) {
					MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.password_for_wpa_wpa2_security_type_must_be_either_8_63_ascii_characters_or_8_64_hexdecimal_digits), mainPage);
					break;
				}
			}
			boolean isExistNetwork=false;
			
			if(!isExistNetwork)
			switch (position) {
				case 0:
					createSSIDNetwork(SSID, "", "NONE") ;
					break;
				case 1:
					createSSIDNetwork(SSID, PasswordWEP, "WEP") ;
				break;
				case 2:
					createSSIDNetwork(SSID, Password, "PSK") ;
					break;
				case 3:
					createSSIDNetwork(SSID, Password, "PSK2") ;
					break;
	
				default:
					break;
				
			
			}
			// The dialog stays open here; it is closed only when the background call reports
			// success.
			break;
		default:
			break;
		}
	}
	
	
	private void  createSSIDNetwork(final String SSID,final String Password,final String security) {
		// Set on the UI thread before the worker starts; both result branches clear it again on
		// the UI thread.
		dialog.progressLoadingStatus=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The call runs off the UI thread, and its boolean picks the success or failure
				// alert.
				boolean result=DeviceUtility.CreateUserNetworkDefine(SSID, Password, security);
				if(result){
					mainPage.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success closes this dialog before showing the reconnect prompt;
							// failure leaves it open so the user can edit the entries and press OK
							// again.
							mainDialog.cancel();
							MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.please_reconnect_your_wireless_duo_to_the_wireless_network_from_setting_wi_fi), mainPage);
							dialog.progressLoadingStatus=false;
						}
					});
				}else{
					mainPage.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainPageActivity.ShowOkAlertDialog(AppUtility.getString(mainPage, R.string.failed_to_create_new_network_profile_due_to_some_unexpected_reason_please_try_again), mainPage);
							dialog.progressLoadingStatus=false;
						}
					});
				}
				
			}
		}).start();
	}

}
