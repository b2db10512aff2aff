package com.teltario.wifihdd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.customViews.TouchImageView;
import com.teltario.wifihdd.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supplies one full-size, zoomable page per image to the main Gallery from maps whose kFileURL
 * entry gives the image address. Each page is a TouchImageView filled by a single ImageLoader that
 * also receives both the main and bottom galleries. clearMemCache forwards to that loader.
 */
public class GalleryMainAdapter extends BaseAdapter{

	private Context myContext;
	private ArrayList<HashMap<String, String>> myImageArray;
	private ImageLoader imageLoader;
	
	public GalleryMainAdapter(Context c, ArrayList<HashMap<String, String>> imageArray, Gallery mainGallery, Gallery botGallery)
	{

		myContext = c;
		myImageArray = imageArray;
		// The loader is built once with both galleries and shared by all pages.
		imageLoader = new ImageLoader(c, mainGallery,botGallery);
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

	/**
	 * FILL_PARENT is the deprecated name of MATCH_PARENT, which is why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built fresh on every call; convertView is not reused.
		TouchImageView mImage = new TouchImageView(myContext, null);
		mImage.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// MATRIX makes the view draw the bitmap through its image matrix instead of a fixed fit,
		// leaving scaling and panning to that matrix.
		mImage.setScaleType(ImageView.ScaleType.MATRIX);
		String imgUrl = myImageArray.get(position).get(FileUtility.kFileURL);
		mImage.setTag(position);
		imageLoader.DisplayImage(imgUrl, mImage);
		
		return mImage;
	}
	
	public void clearMemCache(){
		imageLoader.clearMemCache();
	}

}
