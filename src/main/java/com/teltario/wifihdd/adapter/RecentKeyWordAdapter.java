/*
 * Shows an array of recent search words, one per row of item_list_recentkey, reusing rows through
 * a ViewHolder kept in the view tag.
 */
package com.teltario.wifihdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.wifihdd.R;

public class RecentKeyWordAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Kept as passed; getCount uses its length, so the row count follows this array.
	 */
	String[] allWords;
	private LayoutInflater inflater=null;

	static public class ViewHolder {
		public TextView txtKeyRecentWord;
	}
	
	public RecentKeyWordAdapter(Context c, String[] mAllwords) {
		
		context 				= c;
		inflater 				= (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allWords = mAllwords;
	}
	
	@Override
	public int getCount() {
		return allWords.length;
	}

	@Override
	public Object getItem(int position) {
		return allWords[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder mHolder;

		// Inflates and tags a new row only when none is recycled; otherwise the holder stored
		// earlier is read back.
		if(convertView == null){
			vi = inflater.inflate(R.layout.item_list_recentkey, null);
			mHolder = new ViewHolder();
			mHolder.txtKeyRecentWord = (TextView) vi.findViewById(R.id.txt_search_recentkey);
			vi.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) vi.getTag();
		}
		
		// A null entry in the array would throw here when toString is called.
		mHolder.txtKeyRecentWord.setText(allWords[position].toString());
		
		return vi;
	}

}
