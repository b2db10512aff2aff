/*
 * Binds a list of partition maps to rows of item_list_par, showing a name line and a used/total
 * size line. Rows are recycled through a ViewHolder stored as the view tag. Position 0 is shown as
 * a plain entry: its directory value, with no size. Every later row shows its label, prefixed with
 * "SD" for card partitions, and shows a size only when a total is present.
 */
package com.teltario.wifihdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.WebDavUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ParAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Kept as passed, not copied, so the adapter reads whatever the caller's list holds at bind
	 * time.
	 */
	ArrayList<HashMap<String, String>> parArray;
	private LayoutInflater inflater=null;
	
	private boolean sdStatus = true;
	
	/**
	 * Caches the row's two TextViews so findViewById runs only when a row is first inflated.
	 */
	static public class ViewHolder {
		public TextView txtParName;
		public TextView txtParSize;
	}
	
	public ParAdapter(Context c, ArrayList<HashMap<String, String>> mParArray) {
		context 				= c;
		parArray 				= mParArray;
		inflater 				= (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return parArray.size();
	}

	@Override
	public Object getItem(int position) {
		return parArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder mHolder;
		
		// A null convertView means no recycled row is available, so a new one is inflated and
		// tagged; otherwise the cached holder is reused.
		if(convertView==null){
			mHolder = new ViewHolder();
			vi = inflater.inflate(R.layout.item_list_par, null);
			
			mHolder.txtParName 	= (TextView) vi.findViewById(R.id.txt_dialog_item_par_name);
			mHolder.txtParSize	= (TextView)	vi.findViewById(R.id.txt_dialog_item_par_size_total);
			vi.setTag(mHolder);
			
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}
		
		String parName		= parArray.get(position).get(WebDavUtility.parDirectory);
		String parType 		= parArray.get(position).get(WebDavUtility.parType);
		
		// Normalizes the type ignoring case: "hdd" becomes "HDD" and "card" becomes "SD"; any
		// other value is left unchanged.
		if(parType.equalsIgnoreCase("hdd")){
			parType = "HDD";
		}else if(parType.equalsIgnoreCase("card")){
			parType = "SD";
		}
		String parSize	 	= parArray.get(position).get(WebDavUtility.parUsedSpace);
		String parTotal 	= parArray.get(position).get(WebDavUtility.parTotalSpace);
		
		if(position==0){
			mHolder.txtParName.setText( parName );
			// Cleared explicitly because a recycled row may still carry size text from another
			// position.
			mHolder.txtParSize.setText("");
		}else{
			String num			= parName.substring(1, parName.length());
			String parlabel 	= parArray.get(position).get(WebDavUtility.parLabel);
			
			if(parType.equals("SD")){
				mHolder.txtParName.setText( parType +"  "+ parlabel );
			}
			if(parType.equals("HDD")){
				mHolder.txtParName.setText( parlabel );
			}
			// Size is shown only when the total is neither empty nor the literal text "null"; for
			// example, used "12G" and total "500G" give "12G/500G".
			if(!parTotal.equals("null") &&!parTotal.equals("")){
				mHolder.txtParSize.setText( parSize +"/"+ parTotal );
			}else{
				mHolder.txtParSize.setText("");
			}
			
		}
		return vi;
	}

}
