/*
 * Supplies the row views for a file list backed by a list of string maps, one map per entry, read
 * through FileUtility key constants. The static MainPageActivity.SHOW_MODE picks the row shape:
 * value 3 inflates the audio row with title, album, artist and genre, any other value inflates the
 * file row with name, date and size, and value 1 also adds type icons and special handling for
 * folder and back entries. Callers set the flags and the selected and grayed lists through the
 * setters, then rebind the rows, because getView reads them on every bind. A row is highlighted
 * when its URL equals the URL reported by CustomMiniPlayback's shared audio controller and that
 * controller's play mode is true.
 */
package com.teltario.wifihdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter extends BaseAdapter{

	private Activity activity;
	/**
	 * Held by reference as passed to the constructor, so later changes the caller makes to this
	 * list show up in the next getCount and getView.
	 */
	ArrayList<HashMap<String, String>> fileList;
	/**
	 * Static, so every instance shares one inflater and each constructor call overwrites it.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * When true, the name column gets the smaller weight, and audio rows fill and color album,
	 * artist and genre; when false those three views are left untouched.
	 */
	private boolean isFull = true;
	/**
	 * When true, dates are cut to their first 16 characters before display.
	 */
	private boolean isShort = false;
	/**
	 * Defaults to false; when set, file rows show a checkbox in place of or beside their icon.
	 */
	private boolean multipleSelectMode ;
	/**
	 * Looked up with contains, which compares HashMaps by their keys and values, so an equal copy
	 * of an entry counts as selected.
	 */
	ArrayList<HashMap<String, String>> selectedItemList ;
	// entries shown in gray in the audio list
	ArrayList<HashMap<String, String>> disexistedFileArray ; 
	
	
	// size of the page's path array
		int pathArraySize ;

	    /**
	     * Starts with empty selected and grayed lists so the contains checks in getView work
	     * before any setter is called.
	     */
	    public ListAdapter(Activity act, ArrayList<HashMap<String, String>> libraryList , int pathArraySize) {
	        Log.i("ListAdapter", "ListAdapter contructor");
	        activity = act;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        fileList = libraryList;
	        this.pathArraySize = pathArraySize ;
	        selectedItemList= new ArrayList<HashMap<String, String>>();
	        disexistedFileArray= new ArrayList<HashMap<String, String>>();
	    }
	    
	    @Override
	    public int getCount() {
	        return fileList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself as an Integer, not the entry map, so callers must index
	        // their own list to get the entry.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	}
	    
	    /**
	     * The weight this sets is only applied when a row is first inflated, so rows already built
	     * keep their old column widths when they are recycled.
	     */
	    public void setTypeListItem(boolean is) {
			this.isFull = is;
		}
	    
	    public void setDateColumnType(boolean is) {
			this.isShort = is;
		}
	    
	    public void setSelectMode(boolean is){
	        this.multipleSelectMode=is;
	    }
	    
	    /**
	     * Replaces the reference; entries found in this list are drawn in gray unless they are the
	     * one now playing.
	     */
	    public void setDisexistedFileArray(ArrayList<HashMap<String, String>> array) {
			this.disexistedFileArray = array;
		}
	    
	    public void setSelectedItemList(ArrayList<HashMap<String, String>> list){
	        this.selectedItemList=list;
	    }
	    
	/**
	 * Only the fields for the layout that was inflated are filled, so audio rows leave
	 * txtFileName, txtFileSize and txtFileDate null, and file rows leave the album, artist, genre
	 * and title fields null.
	 */
	public static class ViewHolder {
    	// normal
		public ImageView imgThumb ;
        public TextView  txtFileName ;
        public TextView  txtFileSize ;
        public TextView  txtFileDate ;
        // audio
        public ImageView  imgIconNowPlay ;
        public TextView  txtFileTitle ;
        public TextView  txtFileAblum ;
        public TextView  txtFileArtist ;
        public TextView  txtFileGenres ;
        public CheckBox chkCheckBox ; 
    }
	    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View vi=convertView;
        ViewHolder mHolder;
        // New rows are built once per layout; a recycled row keeps the layout and holder chosen
        // when it was inflated, even if SHOW_MODE or isFull has since changed.
        if(convertView==null) {
        	
        	mHolder = new ViewHolder();
        	if(MainPageActivity.SHOW_MODE == 3) {
    			vi = inflater.inflate(R.layout.item_list_audio, null);
    			mHolder.imgIconNowPlay = (ImageView)vi.findViewById(R.id.img_item_audio_nowplay);
    			mHolder.txtFileAblum= (TextView) vi.findViewById(R.id.txt_item_audio_album);
       	     	mHolder.txtFileArtist= (TextView) vi.findViewById(R.id.txt_item_audio_artist);
       	     	mHolder.txtFileTitle= (TextView) vi.findViewById(R.id.txt_item_audio_name);
       	     	mHolder.txtFileGenres= (TextView) vi.findViewById(R.id.txt_item_audio_genre);
       	     	mHolder.imgThumb = (ImageView)vi.findViewById(R.id.img_item__audio_image);
       	     	mHolder.chkCheckBox = (CheckBox)vi.findViewById(R.id.chk_item_audio_checkbox); 
       	     	RelativeLayout layoutName = (RelativeLayout)vi.findViewById(R.id.layout_item_audio_name);
       	     	// Width 0 with a weight lets LinearLayout size the name column by weight; doubling
       	     	// the weight from 50 to 100 when not full widens the name's share of the row.
       	     	LinearLayout.LayoutParams prams;
          	    prams = new LinearLayout.LayoutParams(
        	    		0, ViewGroup.LayoutParams.WRAP_CONTENT);
        	    if(isFull) {
				prams.weight = 50;
        	    } else {
        		prams.weight = 100;
        		
        	    }
          	    layoutName.setLayoutParams(prams); 
    		} else {
    			vi = inflater.inflate(R.layout.item_list_type, null);
        		mHolder.imgThumb = (ImageView)vi.findViewById(R.id.img_file);
        		mHolder.imgIconNowPlay = (ImageView)vi.findViewById(R.id.img_ic_nowplay);
        		mHolder.txtFileName = (TextView)vi.findViewById(R.id.txt_file_name); 
        	    mHolder.txtFileDate = (TextView)vi.findViewById(R.id.txt_file_date);
        	    mHolder.txtFileSize = (TextView)vi.findViewById(R.id.txt_file_size);
        	    RelativeLayout layoutName = (RelativeLayout)vi.findViewById(R.id.layout_file_name);
        	    mHolder.chkCheckBox = (CheckBox)vi.findViewById(R.id.chk_item_audio_checkbox);
      	    	LinearLayout.LayoutParams prams;
     	    	// Same weighting scheme for the file row, with weight 5 when full and 10
     	    	// otherwise, at full parent height.
     	    	prams = new LinearLayout.LayoutParams(
    	    		0, ViewGroup.LayoutParams.MATCH_PARENT);
    	    		
    	    		if(isFull) {
            		prams.weight = 5;
    	    		} else {
            		prams.weight = 10;
            		
    	    		}
     	    	layoutName.setLayoutParams(prams); 

    		}
        	// Storing the holder on the view lets later binds skip the findViewById lookups.
        	vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}
        

		// The type must be present for modes 1 and other non-audio modes to compare it, since
		// equals is called on it directly.
		String fileType = fileList.get(position).get(FileUtility.kFileType);
    	// Layout params are rebuilt on each bind because recycled rows may have been placed for a
    	// different entry type or select mode.
    	if(MainPageActivity.SHOW_MODE == 1) {
    		RelativeLayout.LayoutParams txtFileNameParams = new RelativeLayout.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		// Folder and back rows always sit right of the icon; other files sit right of the
    		// checkbox only while multiple selection is on.
    		if(fileType.equals("folder") || fileType.equals("back")) {
    			txtFileNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_file);	
    		}else{
    			if(multipleSelectMode)
    	    		txtFileNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.chk_item_audio_checkbox);	
    			else
    	    		txtFileNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_file);
    		}
    		txtFileNameParams.addRule(RelativeLayout.LEFT_OF, R.id.img_ic_nowplay );
    		txtFileNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    		// setMargins and setPadding take pixels, so these gaps do not scale with screen
    		// density.
    		txtFileNameParams.setMargins(10, 0, 0, 0);

    	    mHolder.txtFileName.setLayoutParams(txtFileNameParams);
    	    
    	    int padding = 20;
    	    mHolder.txtFileName.setPadding(0, padding, 0, padding);
    		// Folder and back rows hide the checkbox, so they can never be shown as selected.
    		if(fileType.equals("folder") || fileType.equals("back")) {
    			mHolder.imgThumb.setVisibility(View.VISIBLE);
        		mHolder.chkCheckBox.setVisibility(View.GONE);
				if(fileType.equals("back"))
    	    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_back); 
    	    	else if(fileType.equals("folder"))
    	    		mHolder.imgThumb.setImageResource(R.drawable.list_icon_1); 
    		}else{
    			// In select mode the checkbox replaces the icon, and its state is set on both
    			// branches so a recycled row never keeps another entry's check.
    			if(multipleSelectMode) {
    				mHolder.imgThumb.setVisibility(View.GONE);
    	    		mHolder.chkCheckBox.setVisibility(View.VISIBLE);
    	    		if( selectedItemList.contains(fileList.get(position))){
    	    	    	mHolder.chkCheckBox.setChecked(true); 
    	    		}else{
    	    	    	mHolder.chkCheckBox.setChecked(false);
    	    		}
    	    		
    	    	}else{
    	    		// INVISIBLE keeps the checkbox's space in the layout, unlike GONE.
    	    		mHolder.chkCheckBox.setVisibility(View.INVISIBLE);
    	    		mHolder.imgThumb.setVisibility(View.VISIBLE);
    	    		
    	    		
    	    		// Maps the type string to an icon; unsupported, document and any unlisted type
    	    		// all get the same default icon.
    	    		if(fileType.equals("unsupported"))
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
    	    		else if(fileType.equals("txt"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_13);
    	    		else if(fileType.equals("doc"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_8);
    	    		else if(fileType.equals("ppt"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_7);
    	    		else if(fileType.equals("xls"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_12);
    	    		else if(fileType.equals("html"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_9);
    	    		else if(fileType.equals("rar"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_10);
    	    		else if(fileType.equals("zip"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_11);
    	    		else if(fileType.equals("pdf"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_6);
    	    		else if(fileType.equals("document"))
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_5);
    	    		else
    	    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_5);
    	    	}
    		}
    		
		} else if ( MainPageActivity.SHOW_MODE == 3 ){
			// Audio rows show the checkbox only in select mode and set its checked state from
			// selectedItemList on every bind.
			if(multipleSelectMode) {
	    		mHolder.chkCheckBox.setVisibility(View.VISIBLE);
	    		if( selectedItemList.contains(fileList.get(position))){
	    	    	mHolder.chkCheckBox.setChecked(true); 
	    		}else{
	    	    	mHolder.chkCheckBox.setChecked(false);
	    		}
	    		
	    	}else{
	    		mHolder.chkCheckBox.setVisibility(View.GONE);
	    	}
			RelativeLayout.LayoutParams txtFileNameParams = new RelativeLayout.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// In select mode the title sits 10 px right of the checkbox; otherwise it starts at
			// the row's left edge with a 25 px margin.
			if(multipleSelectMode) {
	    		txtFileNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.chk_item_audio_checkbox);
	    		txtFileNameParams.setMargins(10, 0, 0, 0);
	    	}else{
	    		txtFileNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    		txtFileNameParams.setMargins(25, 0, 0, 0);
	    	}
    		
    		txtFileNameParams.addRule(RelativeLayout.LEFT_OF, R.id.img_item_audio_nowplay );
    		txtFileNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	    mHolder.txtFileTitle.setLayoutParams(txtFileNameParams);
    	    int padding = 20;
    	    mHolder.txtFileTitle.setPadding(0, padding, 0, padding);
			try{
							// Only xml entries show an icon in audio rows, and their title is
							// re-anchored beside it, or beside the checkbox in select mode, where
							// the icon is hidden.
							if(fileType.equals("xml")){
				    			mHolder.imgThumb.setImageResource(R.drawable.list_icon_15); 
				    			mHolder.imgThumb.setVisibility(View.VISIBLE);
				    		   	RelativeLayout.LayoutParams paramsTxtName = new RelativeLayout.LayoutParams(
				    		   			(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				    		   	paramsTxtName.setMargins(10, 0, 0, 0);
				    		   	paramsTxtName.addRule(RelativeLayout.CENTER_IN_PARENT);
				    		   	paramsTxtName.addRule(RelativeLayout.LEFT_OF, R.id.img_item_audio_nowplay);
				    		    if(multipleSelectMode) {
				    		    	mHolder.imgThumb.setVisibility(View.GONE); 
				    		    	paramsTxtName.addRule(RelativeLayout.RIGHT_OF, R.id.chk_item_audio_checkbox);
				    		    }else{
				    		    	paramsTxtName.addRule(RelativeLayout.RIGHT_OF, R.id.img_item__audio_image);
				    		    }
					    			mHolder.txtFileTitle.setLayoutParams(paramsTxtName);
					    		    int padding2 = 20;
					    		    mHolder.txtFileTitle.setPadding(0, padding2, 0, padding2);
				    		}else
				    			mHolder.imgThumb.setVisibility(View.GONE); 	   
			}catch(Exception e){}
			 
			// The title is always set, while album, artist and genre are filled only when isFull.
			mHolder.txtFileTitle.setText(fileList.get(position).get(FileUtility.kFileName));
			if(isFull){
				try{
			      mHolder.txtFileAblum.setText(fileList.get(position).get(FileUtility.kFileAlbum));
			      mHolder.txtFileArtist.setText(fileList.get(position).get(FileUtility.kFileArtist));
			      mHolder.txtFileGenres.setText(fileList.get(position).get(FileUtility.kFileGenre));
				}catch(Exception e){
					mHolder.txtFileAblum.setText("");
				    mHolder.txtFileArtist.setText("");
				    mHolder.txtFileGenres.setText("");
				}
			}
			
	    	// Color priority is playing, then grayed, then normal white; every branch sets the
	    	// colors because a recycled row would otherwise keep the previous entry's colors.
	    	if(fileList.get(position).get(FileUtility.kFileURL).equals(CustomMiniPlayback.audioController.getCurrentAudioUrl()) && CustomMiniPlayback.audioController.getPlayMode() ){
	    		mHolder.imgIconNowPlay.setVisibility(View.VISIBLE);
	    		mHolder.txtFileTitle.setTextColor(activity.getResources().getColor(R.color.now_play_highlight));
	    		if(isFull) {
	    		mHolder.txtFileAblum.setTextColor(activity.getResources().getColor(R.color.now_play_highlight));
	    		mHolder.txtFileArtist.setTextColor(activity.getResources().getColor(R.color.now_play_highlight));
	    		mHolder.txtFileGenres.setTextColor(activity.getResources().getColor(R.color.now_play_highlight));
	    		}
	    	}else if(disexistedFileArray.contains(fileList.get(position))){
	    		mHolder.imgIconNowPlay.setVisibility(View.INVISIBLE);
	    		mHolder.txtFileTitle.setTextColor(activity.getResources().getColor(R.color.gray));
	    		if(isFull) {
	    			mHolder.txtFileAblum.setTextColor(activity.getResources().getColor(R.color.gray));
	    			mHolder.txtFileArtist.setTextColor(activity.getResources().getColor(R.color.gray));
	    			mHolder.txtFileGenres.setTextColor(activity.getResources().getColor(R.color.gray));
	    		}
	    	}else {
	    		mHolder.imgIconNowPlay.setVisibility(View.INVISIBLE);
	    		mHolder.txtFileTitle.setTextColor(activity.getResources().getColor(R.color.white));
	    		if(isFull) {
	    			mHolder.txtFileAblum.setTextColor(activity.getResources().getColor(R.color.white));
	    			mHolder.txtFileArtist.setTextColor(activity.getResources().getColor(R.color.white));
	    			mHolder.txtFileGenres.setTextColor(activity.getResources().getColor(R.color.white));
	    		}
	    	}
		} else{
			// Rows in modes other than 1 and 3 never show the type icon.
			mHolder.imgThumb.setVisibility(View.GONE);
			if(multipleSelectMode) {
	    		mHolder.chkCheckBox.setVisibility(View.VISIBLE);
	    		if( selectedItemList.contains(fileList.get(position))){
	    	    	mHolder.chkCheckBox.setChecked(true); 
	    		}else{
	    	    	mHolder.chkCheckBox.setChecked(false);
	    		}
	    		
	    	}else{
	    		mHolder.chkCheckBox.setVisibility(View.GONE);
	    	}
			RelativeLayout.LayoutParams txtFileNameParams = new RelativeLayout.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(multipleSelectMode) {
	    		txtFileNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.chk_item_audio_checkbox);
	    		txtFileNameParams.setMargins(10, 0, 0, 0);
	    	}else{
	    		txtFileNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    		txtFileNameParams.setMargins(25, 0, 0, 0);
	    	}
    		txtFileNameParams.addRule(RelativeLayout.LEFT_OF, R.id.img_ic_nowplay );
    		txtFileNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	    mHolder.txtFileName.setLayoutParams(txtFileNameParams);
    	    int padding = 20;
    	    mHolder.txtFileName.setPadding(0, padding, 0, padding);
		}
    	
		
    	// Shared binding for every non-audio row: name, date, size and the now-playing highlight.
    	if(MainPageActivity.SHOW_MODE != 3) {
		    mHolder.txtFileName.setText(fileList.get(position).get(FileUtility.kFileName));
		    
			String dateString = fileList.get(position).get(FileUtility.kFileDate);
			// For example a 19-character date keeps only its first 16 characters; a shorter or
			// missing date makes substring throw, and the catch leaves the value unchanged.
			if(isShort) {
				try{
					dateString = dateString.substring(0,  16);
				}catch(Exception e){}
			}
		    
		    mHolder.txtFileDate.setText(dateString);
		    
		    // A missing size is shown as 0 bytes after formatting.
		    String fileSize = fileList.get(position).get(FileUtility.kFileSize);
		    if(fileSize ==null)
		    	fileSize = "0";
		    // In mode 1, folders show a blank size instead of a formatted number.
		    if(MainPageActivity.SHOW_MODE == 1 && fileList.get(position).get(FileUtility.kFileType).equals("folder"))
		    	mHolder.txtFileSize.setText("");
		    	else
		    mHolder.txtFileSize.setText(BaseUtility.readableFileSize(Long.valueOf(fileSize)));
		    
		    int normalColor = activity.getResources().getColor(R.color.white);
		    int nowPlayColor = activity.getResources().getColor(R.color.now_play_highlight);

		    // Non-audio rows have no gray state; they are either highlighted as now playing or
		    // shown in white.
		    if(fileList.get(position).get(FileUtility.kFileURL).equals(CustomMiniPlayback.audioController.getCurrentAudioUrl()) && CustomMiniPlayback.audioController.getPlayMode() ){
		    	mHolder.imgIconNowPlay.setVisibility(View.VISIBLE);
		    	mHolder.txtFileDate.setTextColor(nowPlayColor);
		    	mHolder.txtFileName.setTextColor(nowPlayColor);
		    	mHolder.txtFileSize.setTextColor(nowPlayColor);
		    } else {
		    	mHolder.imgIconNowPlay.setVisibility(View.INVISIBLE);
		    	mHolder.txtFileDate.setTextColor(normalColor);
		    	mHolder.txtFileName.setTextColor(normalColor);
		    	mHolder.txtFileSize.setTextColor(normalColor);
		    }
		    
    	} 

	    return vi;
    }
    
	
}
