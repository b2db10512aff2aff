package com.teltario.wifihdd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.imageloader.BotGalThumbLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Feeds a Gallery strip of 100×100 thumbnails from maps whose kFileURL entry gives each image's
 * address. Loading is handed to a BotGalThumbLoader created with the adapter, and clearMemCache
 * empties that loader's memory cache.
 */
public class GalleryBottomAdapter extends BaseAdapter{

	private Context myContext;
	private ArrayList<HashMap<String, String>> myImageArray;
	boolean isInWebDav;
	protected BotGalThumbLoader botGalThumbLoader;
	

	public GalleryBottomAdapter(Context c, ArrayList<HashMap<String, String>> imageArray, boolean isInWebDav)
	{
		this.isInWebDav = isInWebDav;
		myContext = c;
		myImageArray = imageArray;
		// One loader per adapter, so its memory cache lasts as long as the adapter does.
		botGalThumbLoader = new BotGalThumbLoader(c);
	}

	public int getCount() {
		return myImageArray.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new ImageView is built on every call, so convertView is never reused and each bind
		// asks the loader again.
		ImageView mImage = new ImageView(myContext);
		String imgUrl = myImageArray.get(position).get(FileUtility.kFileURL);

		mImage.setTag(position);
		botGalThumbLoader.DisplayImage(imgUrl, mImage);
		
		// Gallery.LayoutParams takes pixels, so each cell is 100×100 pixels, and CENTER_CROP fills
		// that square by cropping the longer side.
		mImage.setLayoutParams(new Gallery.LayoutParams(100, 100));
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		return mImage;
		
	}
	
	public void clearMemCache(){
		botGalThumbLoader.clearMemCache();
	}
}
