package com.teltario.wifihdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.DeviceUtility;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds settings-detail rows whose layout and content depend on the static
 * DeviceUtility.DETAIL_MODE: WiFi networks, users, display values, a language check list, or a
 * switch or text form for the SSID, password, help, about and application modes. Each row is a map
 * keyed by DeviceUtility constants, and each mode reads its own keys, so itemArray must hold maps
 * of the shape the current mode expects. getItemViewType and getView branch the same way on mode,
 * position and kDisplayType, so a recycled row always has the layout that getView's binding code
 * needs. The mode must be set before the list is drawn. Rows are dimmed from the activity's
 * isWebDavAvailable and multiUsers flags.
 */
public class DetailSettAdapter extends BaseAdapter {

	/**
	 * Typed as the activity rather than Context because getView reads its isWebDavAvailable and
	 * multiUsers fields.
	 */
	MainPageActivity context;
	ArrayList<HashMap<String, String>> itemArray;

	/**
	 * Holds the views of every row layout; each layout fills only its own group of fields, and the
	 * others stay null.
	 */
	private class viewHolder {
		public ImageView imgWiFiLock;
		public ImageView imgWiFiSignal;
		public TextView txtWiFiName;
		public ImageView imgWifiConnected;

		public ImageView imgUserIcon;
		public TextView txtUserName;

		public TextView txtDisplayName;
		public TextView txtDisplayDetail;
		public ImageView imgViewsettingnext;
		public ImageView imgUsingIcon;

		public TextView txtLanguageName;
		public CheckBox checkLanguage;

		public EditText editTextInput;
		public ImageView imgViewOffOn;
		public TextView txtName;
	}

	private LayoutInflater inflater = null;

	public DetailSettAdapter(MainPageActivity context, ListView lvSettDetail,
			ArrayList<HashMap<String, String>> itemArray) {
		this.context = context;
		this.itemArray = itemArray;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the list reference; the list view redraws only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setItemArray(ArrayList<HashMap<String, String>> itemArray) {
		this.itemArray = itemArray;
	}

	@Override
	public int getCount() {
		return itemArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One type for each row layout that getView inflates, so a recycled row always comes back to
	 * a row of its own layout, with the holder fields that layout fills.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		// The mode is one static value for all rows, so WiFi, user and language lists each use a
		// single view type. Display rows 3 and 4 get type 2 (the ip-change layout), and every
		// other display row gets type 3.
		if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_WIFI) {
			return 0;
		} else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_USER) {
			return 1;
		} else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_DISPLAY) {
			return (position == 3 || position == 4) ? 2 : 3;
		} else if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_LANGUAGE) {
			return 4;
		}
		// Covers every other mode. Type "2" rows use the input layout (view type 5), and all other
		// rows use the on/off layout (view type 6).
		return "2".equals(itemArray.get(position).get(DeviceUtility.kDisplayType)) ? 5 : 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder mHolder;
		View vi = convertView;
		// Each mode below follows the same pattern: inflate and tag when convertView is null,
		// otherwise take the holder from the tag, then bind. The holder created first is dropped
		// when a view is reused.
		if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_WIFI) {
			mHolder = new viewHolder();
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_list_wifi, null);
				mHolder.txtWiFiName = (TextView) vi
						.findViewById(R.id.txt_sett_del_wifi_name);
				mHolder.imgWiFiLock = (ImageView) vi
						.findViewById(R.id.img_sett_detail_wifi_lock);
				mHolder.imgWiFiSignal = (ImageView) vi
						.findViewById(R.id.img_sett_detail_wifi_signal);
				mHolder.imgWifiConnected = (ImageView) vi
						.findViewById(R.id.img_wifi_setting_connected);
				vi.setTag(mHolder);
			} else {
				mHolder = (viewHolder) vi.getTag();
			}
			HashMap<String, String> item = itemArray.get(position);
			mHolder.txtWiFiName.setText(itemArray.get(position).get(
					DeviceUtility.kNameWifi));
			// A security value of "0" hides the lock; any other value shows it.
			if(item.get(DeviceUtility.kSecurityWifi).equalsIgnoreCase("0")){
				mHolder.imgWiFiLock.setVisibility(View.INVISIBLE);
			}else{
				mHolder.imgWiFiLock.setVisibility(View.VISIBLE);
			}
			// A non-numeric value throws NumberFormatException. Values 1 to 4 pick line_01 to
			// line_04, and any other number, such as 0 or 5, falls back to line_01.
			int signalStrength = Integer.parseInt(item
					.get(DeviceUtility.kWifiSignalStrengt));
			switch (signalStrength) {
			case 1:
				mHolder.imgWiFiSignal.setBackgroundResource(R.drawable.line_01);
				break;
			case 2:
				mHolder.imgWiFiSignal.setBackgroundResource(R.drawable.line_02);
				break;
			case 3:
				mHolder.imgWiFiSignal.setBackgroundResource(R.drawable.line_03);
				break;
			case 4:
				mHolder.imgWiFiSignal.setBackgroundResource(R.drawable.line_04);
				break;
			default:
				mHolder.imgWiFiSignal.setBackgroundResource(R.drawable.line_01);
				break;
			}

			// Only the exact string "1" marks the connected network.
			if (itemArray.get(position).get(DeviceUtility.kConnectedWifi)
					.equals("1") ) {
				mHolder.imgWifiConnected.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgWifiConnected.setVisibility(View.INVISIBLE);
			}

		} else {
			if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_USER) {
				mHolder = new viewHolder();
				if (convertView == null) {
					vi = inflater.inflate(R.layout.item_list_user, null);
					mHolder.txtUserName = (TextView) vi
							.findViewById(R.id.txt_sett_det_user_name);
					mHolder.imgUserIcon = (ImageView) vi
							.findViewById(R.id.img_sett_det_user_icon);
					vi.setTag(mHolder);
				} else {
					mHolder = (viewHolder) vi.getTag();
				}
				mHolder.txtUserName.setText(itemArray.get(position).get(
						DeviceUtility.kNameUser));
				mHolder.imgUserIcon.setBackgroundResource(R.drawable.icon_user);
			} else {
				if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_DISPLAY) {
					HashMap<String, String> item;
					mHolder = new viewHolder();
					RelativeLayout layoutDetail;
					if (convertView == null) {
						// rows 3 and 4 show the two host addresses
						if (position == 3 || position == 4) {
							vi = inflater
									.inflate(R.layout.item_list_ipchange, null);
							mHolder.txtDisplayName = (TextView) vi
									.findViewById(R.id.ip_list_txt_setting_item_name);
							mHolder.txtDisplayDetail = (TextView) vi
									.findViewById(R.id.ip_list_txt_setting_detail_1);
							mHolder.imgUsingIcon = (ImageView) vi
									.findViewById(R.id.ip_list_connected_1);
						} else {
							vi = inflater.inflate(R.layout.item_list_setting,
									null);
							layoutDetail = (RelativeLayout) vi
									.findViewById(R.id.layout_setting_item_detail);
							// Set only when the row is inflated. Because display rows 3 and 4 have
							// their own view type, a recycled setting row keeps this state.
							layoutDetail.setVisibility(View.VISIBLE);
							((ImageView) vi.findViewById(R.id.img_setting_next))
									.setVisibility(View.GONE);
							mHolder.txtDisplayName = (TextView) vi
									.findViewById(R.id.txt_setting_item_name);
							mHolder.txtDisplayDetail = (TextView) vi
									.findViewById(R.id.txt_setting_detail);
						}
						vi.setTag(mHolder);
					} else {
						mHolder = (viewHolder) vi.getTag();
					}

					item = itemArray.get(position);
					mHolder.txtDisplayName.setText(item
							.get(DeviceUtility.kDisplay));
					// Rows 3 and 4 show HOST1 and HOST2 in opposite order: the host equal to
					// kDetail goes on row 3 and the other host on row 4. For example, if kDetail
					// equals HOST2, row 3 shows HOST2 and row 4 shows HOST1. Any other value,
					// including HOST1, gives HOST1 on row 3 and HOST2 on row 4. Row 4 hides its
					// name and icon so it reads as the second line of row 3.
					if (position == 3 || position == 4) {
						if (position == 4) {
							mHolder.txtDisplayName.setVisibility(View.INVISIBLE);
							mHolder.imgUsingIcon.setVisibility(View.INVISIBLE);
						}
						if (item.get(DeviceUtility.kDetail).equals(
								WebDavUtility.HOST2)) {
							if (position == 4) {
								mHolder.txtDisplayDetail
										.setText(WebDavUtility.HOST1);
							} else {
								mHolder.txtDisplayDetail
										.setText(WebDavUtility.HOST2);
							}
						} else {
							if (position == 4) {
								mHolder.txtDisplayDetail
										.setText(WebDavUtility.HOST2);
							} else {
								mHolder.txtDisplayDetail
										.setText(WebDavUtility.HOST1);
							}
						}
					} else {
						mHolder.txtDisplayDetail.setText(item
								.get(DeviceUtility.kDetail));
					}
					// An empty detail dims the row's name, except on row 1. For rows 3 and above
					// it also dims the detail text and hides the in-use icon.
					if (item.get(DeviceUtility.kDetail).equals("")) {
						if (position != 1) {
							mHolder.txtDisplayName.setAlpha(0.3f);
						}
						if (position >= 3) {
							mHolder.imgUsingIcon.setVisibility(View.INVISIBLE);
							mHolder.txtDisplayDetail.setAlpha(0.3f);
						}
					}

				} else {
					if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_LANGUAGE) {
						mHolder = new viewHolder();
						HashMap<String, String> itemLanguage;
						if (convertView == null) {
							vi = inflater.inflate(R.layout.item_list_radio,
									null);
							mHolder.txtLanguageName = (TextView) vi
									.findViewById(R.id.radio_list_name);
							mHolder.checkLanguage = (CheckBox) vi
									.findViewById(R.id.radio_list_checkbox);
							vi.setTag(mHolder);
						} else {
							mHolder = (viewHolder) vi.getTag();
						}
						itemLanguage = itemArray.get(position);
						mHolder.txtLanguageName.setText(itemLanguage
								.get(DeviceUtility.kDisplayName));
						// Only "1" checks the box; any other value clears it, which also resets a
						// recycled row.
						if (itemLanguage.get(DeviceUtility.kDisplayValue)
								.equals("1")) {
							mHolder.checkLanguage.setChecked(true);
						} else {
							mHolder.checkLanguage.setChecked(false);
						}
					} else {
						// These five modes share a form whose layout is chosen per row by
						// kDisplayType: "1" is an on/off switch, "3" is the same layout with the
						// switch removed, and "2" is a text input.
						if (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_SSID
								|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_PASSWORD
								|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_HELP 
								|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_ABOUT
								|| DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_APPLICATION) {
							HashMap<String, String> item = itemArray
									.get(position);
							String type = item
									.get(DeviceUtility.kDisplayType);

							mHolder = new viewHolder();
							if (convertView == null) {
								// Safe to choose by type only at inflation, because
								// getItemViewType gives "2" rows their own view type and so never
								// hands them an on/off view.
								if (type.equals("1") || (type.equals("3"))) {
									vi = inflater.inflate(
											R.layout.item_list_off_on, null);
									mHolder.txtName = (TextView) vi
											.findViewById(R.id.on_off_list_txt_setting_item_name);
									mHolder.imgViewOffOn = (ImageView) vi
											.findViewById(R.id.on_off_list_img_off_on);
								} else {
									if (type.equals("2")) {
										vi = inflater.inflate(
												R.layout.item_list_input, null);
										mHolder.txtName = (TextView) vi
												.findViewById(R.id.input_list_txt_setting_item_name);
										mHolder.editTextInput = (EditText) vi
												.findViewById(R.id.input_list_edittext);
									}
								}
								vi.setTag(mHolder);
							} else {
								mHolder = (viewHolder) vi.getTag();
							}
							if (type.equals("1") || (type.equals("3"))) {
								// GONE rather than INVISIBLE, so a type "3" row has no blank space
								// where the switch would be.
								if (type.equals("3")) {
									mHolder.imgViewOffOn
											.setVisibility(View.GONE);
								} else {
									mHolder.imgViewOffOn
											.setVisibility(View.VISIBLE);
								}
							}
							String value = item
									.get(DeviceUtility.kDisplayValue);

							// dim entries that need WebDAV while it is unavailable
							if(!context.isWebDavAvailable && (DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_ABOUT && position==0 || DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_APPLICATION && position!=2 && position!=9 && position!=8)){
								mHolder.txtName.setAlpha(0.3f);
							}
							
							boolean multiUsers = context.multiUsers;
							// In multi-user mode, application rows other than 2, 6, 7, 8 and 9 are
							// dimmed.
							if(multiUsers && DeviceUtility.DETAIL_MODE == DeviceUtility.DETAIL_APPLICATION && position!= 2 && position!= 6 && position!= 7 && position != 9 && position != 8){
								mHolder.txtName.setAlpha(0.3f);
							}
							
							
							mHolder.txtName.setText(item
									.get(DeviceUtility.kDisplayName));
							if (type.equals("2")) {
								mHolder.editTextInput.setText(value);
							}
							// A value of "0", in any case, shows the off image; any other value
							// shows the on image.
							if (type.equals("1")) {
								if (value.equalsIgnoreCase("0")) {
									mHolder.imgViewOffOn
											.setImageResource(R.drawable.setting_off);
								} else {
									mHolder.imgViewOffOn
											.setImageResource(R.drawable.setting_on);
								}

							}
						}
					}
				}
			}
		}
		return vi;
	}
}
