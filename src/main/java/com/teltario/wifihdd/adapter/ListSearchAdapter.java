/*
 * Supplies the row views for a search result list, each entry a string map read through
 * FileUtility keys plus a "Count" value. Every row shows a type icon, the file name and its URL,
 * alternates its background by position, and has an info button that opens a QuickActionWithHeader
 * popup showing that row's URL.
 */
package com.teltario.wifihdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.tools.ActionItem;
import com.teltario.wifihdd.tools.QuickActionWithHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSearchAdapter extends BaseAdapter{

	private Activity activity;
	ArrayList<HashMap<String, String>> fileList; 
	/**
	 * Static, so every instance shares one inflater and each constructor call replaces it.
	 */
	private static LayoutInflater inflater=null;
	
	    public ListSearchAdapter(Activity act, ArrayList<HashMap<String, String>> searchList) {
	        Log.i("ListAdapter", "ListAdapter contructor");
	        activity = act;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        fileList = searchList;
	    }
	    
	    @Override
	    public int getCount() {
	        return fileList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position as an Integer rather than the entry, so callers index their own
	        // list.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	public static class ViewHolder {
		public ImageView imgThumb ;
        public TextView  txtFileName ;
        public TextView  txtFileURL ;
        public ImageButton btnFileURL ;
        public RelativeLayout layoutSearch ;
    }
	    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder mHolder;
        if(convertView==null) {
        	mHolder = new ViewHolder();
        	// Rows are inflated once and reused; the holder keeps the looked-up views on the row's
        	// tag.
        	vi = inflater.inflate(R.layout.item_list_search, null);
        	mHolder.txtFileName = (TextView)vi.findViewById(R.id.txt_search_file_name); 
        	mHolder.txtFileURL = (TextView)vi.findViewById(R.id.txt_search_file_url); 
        	mHolder.btnFileURL = (ImageButton)vi.findViewById(R.id.btn_search_file_info);
        	mHolder.imgThumb = (ImageView)vi.findViewById(R.id.img_search_file);
        	mHolder.layoutSearch = (RelativeLayout)vi.findViewById(R.id.layout_search_file);
        	// A focusable button inside a ListView row keeps the row from receiving item clicks,
        	// so turning focus off keeps row clicks working while the button still handles its
        	// own.
        	mHolder.btnFileURL.setFocusable(false);
        	vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}
		
        String fileType = fileList.get(position).get(FileUtility.kFileType);
		// A missing type gets the default icon here instead of failing on equals.
		if(fileType == null)
			mHolder.imgThumb.setImageResource(R.drawable.list_icon_5); 
    	else if(fileType.equals("back"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_back); 
    	else if(fileType.equals("folder"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_1); 
    	else if(fileType.equals("image"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_4); 
    	else if(fileType.equals("audio"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_3); 
    	else if(fileType.equals("video"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_2); 
    	else if ( fileType.equals("txt"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_13); 
    	else if ( fileType.equals("doc"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_8);
    	else if ( fileType.equals("ppt"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_7);
    	else if ( fileType.equals("xls"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_12);
    	else if ( fileType.equals("html"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_9);
    	else if ( fileType.equals("rar"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_10);
    	else if ( fileType.equals("zip"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_11);
    	else if ( fileType.equals("pdf"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_6);
    	else if ( fileType.equals("document"))
    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_5);
    	else
    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_5); 
    	
        // Made final so the click listener below can capture this row's URL.
        final String fileURL = fileList.get(position).get(FileUtility.kFileURL);
    	mHolder.txtFileName.setText(fileList.get(position).get(FileUtility.kFileName));
    	mHolder.txtFileURL.setText(fileURL);
    		
    		
    	// Count must hold an integer string, surrounding spaces allowed, or parseInt throws; the
    	// parsed value is only written to the log.
    	int num = Integer.parseInt(fileList.get(position).get("Count").trim());
    	// Even positions get the search background color and odd positions clear it, for example
    	// row 4 is tinted and row 5 is plain; both branches set it so recycled rows do not keep
    	// the wrong shade.
    	int normal_bg = position%2 ;
    	Log.i("ListSearchAdapter","num :" + num + " position : " + position);
    	// alternate row backgrounds
    	if(normal_bg==0){
    		mHolder.layoutSearch.setBackgroundColor(activity.getResources().getColor(R.color.search_bg));
    	}else{
    		mHolder.layoutSearch.setBackgroundDrawable(null);
    	}
    	
    	// A new listener is set on each bind, replacing the previous one, so a recycled button
    	// always opens the URL of the row it now shows.
    	mHolder.btnFileURL.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) { 

       		 	// The popup has the header "Path" and a single action item whose title is the file
       		 	// URL.
       		 	QuickActionWithHeader quick = new QuickActionWithHeader(activity, 1, "Path" , false);
       		 	ActionItem action = new ActionItem(0, fileURL, null); 
       		 	quick.addActionItem(action,false,true,false,false); 
       		 	quick.show(v); 
       		 	
    		 } 
    		});
	    return vi;
    }
}
