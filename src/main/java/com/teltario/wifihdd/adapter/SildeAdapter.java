/*
 * Lists string maps as rows of item_list_slideshow, each showing its "name" text and a check icon.
 * The icon is visible only when the map's "checked" value equals "true", ignoring case. Rows are
 * recycled through a ViewHolder stored as the view tag.
 */
package com.teltario.wifihdd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifihdd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SildeAdapter extends BaseAdapter{

	Context context;
	ArrayList<HashMap<String, String>> itemArray;
	private LayoutInflater inflater=null;
	/**
	 * Stored from the constructor; getView does not read it.
	 */
	Dialog sildeDialog;
	
	static public class ViewHolder {
		public ImageView imgIconCheck;
		public TextView txtDetail;

	}
	
	public SildeAdapter(Context c,Dialog sildeDialog, ArrayList<HashMap<String, String>> itemArray) {
		
		context 			= c;
		this.sildeDialog 	= sildeDialog;
		this.itemArray 		= itemArray;
		inflater 			= (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			vi = inflater.inflate(R.layout.item_list_slideshow, null);
			mHolder.imgIconCheck		= (ImageView)	vi.findViewById(R.id.img_slideitem_check);
			mHolder.txtDetail 			= (TextView) 	vi.findViewById(R.id.txt_slideitem_detail);
			vi.setTag(mHolder);
			
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}

		HashMap<String, String> tmp = itemArray.get(position);
		// The "checked" key must be present; a missing key gives null and the comparison below
		// throws.
		String isCheck				= tmp.get("checked");
		mHolder.txtDetail.setText(tmp.get("name"));
		
		// Any other value, such as "false" or "yes", hides the icon. GONE also frees its space in
		// the row.
		if(isCheck.equalsIgnoreCase("true")){
			mHolder.imgIconCheck.setVisibility(View.VISIBLE);
		}else{
			mHolder.imgIconCheck.setVisibility(View.GONE);
		}

		return vi;
	}

}
