/*
 * Renders setting entries, each a string map, as rows of item_list_setting with a name and at most
 * one extra part chosen by the entry's type. Both optional parts are hidden first and then one is
 * revealed. This keeps a recycled row from showing the detail or switch of the entry it last
 * displayed. The color key then sets the name to full or dimmed opacity.
 */
package com.teltario.wifihdd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.DeviceUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingAdapter extends BaseAdapter{

	Context context;
	ArrayList<HashMap<String, String>> itemArray;
	private LayoutInflater inflater=null;
	/**
	 * Stored from the constructor; getView does not read it.
	 */
	Dialog settingDialog;
	
	static public class ViewHolder {
		public LinearLayout layoutOffOn;
		public RelativeLayout layoutDetail;
		public TextView txtName;
	}
	
	public SettingAdapter(Context c ,Dialog settingDialog, ArrayList<HashMap<String, String>> itemArray) {
		
		context 				= c;
		this.settingDialog 		= settingDialog;
		this.itemArray 			= itemArray;
		inflater 				= (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return itemArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder mHolder;
		
		if(convertView==null){
			mHolder = new ViewHolder();
			vi = inflater.inflate(R.layout.item_list_setting, null);
			mHolder.txtName 		= (TextView) vi.findViewById(R.id.txt_setting_item_name);
			mHolder.layoutDetail	= (RelativeLayout)	vi.findViewById(R.id.layout_setting_item_detail);
			mHolder.layoutOffOn 	= (LinearLayout)	vi.findViewById(R.id.layout_setting_item_off_on);
			vi.setTag(mHolder);
			
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}

		HashMap<String, String> tmp = itemArray.get(position);
		String value				= tmp.get(DeviceUtility.kSettingItemvalue);
		mHolder.txtName.setText(tmp.get(DeviceUtility.kSettingItemName));
		
		// Reset before choosing by type, because a recycled row may have either part still
		// visible.
		mHolder.layoutOffOn.setVisibility(View.GONE);
		mHolder.layoutDetail.setVisibility(View.GONE);

		String type = tmp.get(DeviceUtility.kSettingItemtype);
		// Type "1" shows the detail text. Types "2" and "4" show neither part. Type "3" shows the
		// on/off image. A missing type key yields null and throws here.
		if(type.equalsIgnoreCase("1")){
			mHolder.layoutDetail.setVisibility(View.VISIBLE);
			// Looked up inside the detail layout on each bind rather than cached in the holder.
			TextView mTextViewDetail = (TextView) mHolder.layoutDetail.findViewById(R.id.txt_setting_detail);
			mTextViewDetail.setText(tmp.get(DeviceUtility.kSettingItemdetail));
		}else if (type.equalsIgnoreCase("2")) {
			
		}else if (type.equalsIgnoreCase("4")) {
			
		}else if (type.equalsIgnoreCase("3")) {
			mHolder.layoutOffOn.setVisibility(View.VISIBLE);
			ImageView imgOffOn = (ImageView) mHolder.layoutOffOn.findViewById(R.id.img_setting_off_on);
			// Only the value "0" shows the off image; any other value, such as "1" or "", shows
			// the on image.
			if(value.equalsIgnoreCase("0")){
				imgOffOn.setImageResource(R.drawable.setting_off);
			}else{
				imgOffOn.setImageResource(R.drawable.setting_on);
			}
		}
		
		// A color value of "1" draws the name fully opaque; anything else dims it to 30% opacity.
		if(tmp.get(DeviceUtility.kSettingItemColor).equalsIgnoreCase("1")){
			mHolder.txtName.setAlpha(1f);
		}else{
			mHolder.txtName.setAlpha(0.3f);
		}
		return vi;
	}

}
