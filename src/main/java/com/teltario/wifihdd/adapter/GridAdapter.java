/*
 * Supplies the cells of a file grid, where each entry is a map of strings keyed by the FileUtility
 * constants. getView reuses inflated cells through a ViewHolder tag. It sets the checkbox from the
 * select mode and the selected list, then either picks a fixed icon from the type string or passes
 * image, video and audio URLs to their thumbnail loaders. Last, it shortens long names. The select
 * mode and selected list are read on every bind, so changes to them show only in cells drawn
 * afterwards.
 */
package com.teltario.wifihdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.imageloader.MusicThumbnailLoader;
import com.teltario.wifihdd.imageloader.ThumbnailLoader;
import com.teltario.wifihdd.imageloader.VideoThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Static, so every adapter instance shares it, and each constructor call overwrites it with an
	 * inflater from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ThumbnailLoader thumbnailLoader;
	private VideoThumbnailLoader videoThumbnailLoader;
	private MusicThumbnailLoader musicThumbnailLoader;
	private boolean multipleSelectMode;
	/**
	 * Held as passed, not copied, so entries the caller adds or removes show up in getCount and
	 * getView.
	 */
	private ArrayList<HashMap<String, String>> fileList;
	/**
	 * Membership is tested with contains, which compares HashMaps by their key/value pairs, so an
	 * equal map counts as selected even if it is a different object.
	 */
	private ArrayList<HashMap<String, String>> selectedItemList;
	/**
	 * Each adapter builds its own three loaders, so their caches belong to this instance and are
	 * emptied through clearMemCache.
	 */
	public GridAdapter(Activity act, ArrayList<HashMap<String, String>> fileList, int pathArraySize) {
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fileList = fileList;
		selectedItemList = new ArrayList<HashMap<String, String>>();
		thumbnailLoader = new ThumbnailLoader(act);
		videoThumbnailLoader = new VideoThumbnailLoader(act);
		musicThumbnailLoader = new MusicThumbnailLoader(act);
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	/**
	 * Returns the boxed position rather than the entry map, so callers needing the entry must
	 * index fileList themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectMode(boolean multipleSelectMode){
		this.multipleSelectMode = multipleSelectMode;
	}
	
	/**
	 * Replaces the list reference, so later edits the caller makes to the passed list affect which
	 * checkboxes are ticked.
	 */
	public void setSelectedItemList(ArrayList<HashMap<String, String>> selectedItemList){
		this.selectedItemList = selectedItemList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder mHolder;
		// Views are looked up only when a new cell is inflated; recycled cells reuse the holder
		// stored in the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_grid_type, null);
			mHolder = new ViewHolder();
			
			mHolder.imgThumb = (ImageView) vi.findViewById(R.id.img_file);
			mHolder.imgThumb_mini = (ImageView) vi.findViewById(R.id.img_file_mini);
			mHolder.txtFileName = (TextView) vi.findViewById(R.id.txt_file_name);
			mHolder.chkCheckBox = (CheckBox) vi.findViewById(R.id.chk_item_audio_checkbox);
			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}

		final String fileType = fileList.get(position).get(FileUtility.kFileType);
		String fileName = fileList.get(position).get(FileUtility.kFileName);
		final String mUrl = fileList.get(position).get(FileUtility.kFileURL);
		// Hidden on every bind because a recycled cell may still show it from the entry it
		// displayed before.
		mHolder.imgThumb_mini.setVisibility(View.GONE);
		
		// Back and folder entries never get a checkbox, even in multiple select mode.
		if(fileType.equals("back") || fileType.equals("folder")){
			mHolder.chkCheckBox.setVisibility(View.GONE);
		}else{
			if(multipleSelectMode){
				mHolder.chkCheckBox.setVisibility(View.VISIBLE);
				// Both branches set the state explicitly because a recycled checkbox keeps
				// whatever it showed for its previous entry.
				if(selectedItemList.contains(fileList.get(position))){
					mHolder.chkCheckBox.setChecked(true);
				}else{
					mHolder.chkCheckBox.setChecked(false);
				}
			}else{
				mHolder.chkCheckBox.setVisibility(View.GONE);
			}	
		}

		if (fileType.equals("unsupported")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_5);
		}else if (fileType.equals("back")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_back);
		} else if (fileType.equals("folder")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_1);
		} else if (fileType.equals("image")) {
			thumbnailLoader.DisplayImage(mUrl, mHolder.imgThumb, mHolder.imgThumb_mini);
		} else if (fileType.equals("audio")) {
			// The thumbnail field chooses the source: "true" uses the music loader on the URL,
			// "local" reads album art from MediaStore, and anything else, including a missing
			// field, shows the generic audio icon.
			String result = fileList.get(position).get(FileUtility.kFileThumbnail);
			if(result!=null){
				Log.i("GirdAdapter","Music Thumbnail result : "+result);
				if(result.equals("true")){
					musicThumbnailLoader.DisplayImage(mUrl, mHolder.imgThumb, mHolder.imgThumb_mini);
				}else if(result.equals("local")){
					// Runs the two MediaStore queries synchronously inside getView for each bound
					// local audio cell.
					Bitmap bmpLocal = getAlbumArt(mUrl);
					if(bmpLocal == null){
						mHolder.imgThumb.setImageResource(R.drawable.view_icon_3);
					}else{
						mHolder.imgThumb.setImageBitmap(bmpLocal);
					}	
				}else{
					mHolder.imgThumb.setImageResource(R.drawable.view_icon_3);
				}
			}else{
				mHolder.imgThumb.setImageResource(R.drawable.view_icon_3);
			}
		} else if (fileType.equals("video")) {
			videoThumbnailLoader.DisplayImage(mUrl, mHolder.imgThumb, mHolder.imgThumb_mini);
		} else if (fileType.equals("txt")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_13);
		} else if (fileType.equals("doc")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_7);
		} else if (fileType.equals("ppt")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_6);
		} else if (fileType.equals("xls")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_12);
		} else if (fileType.equals("html")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_9);
		} else if (fileType.equals("rar")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_10);
		} else if (fileType.equals("zip")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_11);
		} else if (fileType.equals("pdf")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_8);
		} else if (fileType.equals("document")) {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_5);
		} else {
			mHolder.imgThumb.setImageResource(R.drawable.view_icon_5);
		}

		/* tag the thumbnail with its media type */
		if (fileType.equals("image"))
			mHolder.imgThumb.setTag("image");
		else if (fileType.equals("video"))
			mHolder.imgThumb.setTag("video");
		else if (fileType.equals("audio"))
			mHolder.imgThumb.setTag("audio");
		else
			mHolder.imgThumb.setTag("non");

		// Names over 25 characters keep their first 18 and last 5 characters, so a 30-character
		// name becomes 18 + 3 + 5 = 26 characters; names of 25 or fewer are shown unchanged.
		int stringLen = fileName.length();
		if (stringLen > 25) {
			String beginString = fileName.substring(0, 18);
			String EndString = fileName.substring(stringLen - 5, stringLen);
			fileName = beginString + "..." + EndString;
		}
		mHolder.txtFileName.setText(fileName);
		
		return vi;
	}
	
	// clears the memory caches of all thumbnail loaders
	public void clearMemCache(){ 
		thumbnailLoader.clearMemCache();
		videoThumbnailLoader.clearMemCache();
		musicThumbnailLoader.clearMemCache();
	}

	/**
	 * Finds audio rows whose DISPLAY_NAME equals the URL's last path segment, takes the album id
	 * of the first row, looks up that album's art path and decodes it. Any exception is logged and
	 * leaves the result null, so the caller falls back to the audio icon.
	 */
	private Bitmap getAlbumArt(String url) {

		Bitmap bitmap = null;
		Cursor curMedia = null;
		Cursor curAlbum = null;

		Log.i("GridAdapter", "get album art : " + url);
		try {
			// For "/music/a/song.mp3" this gives "song.mp3". With no slash, lastIndexOf returns -1
			// and the whole URL is used.
			String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
			Log.i("GridAdapter", "getAlbumArt filename : " + filename);

			curMedia = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.AudioColumns.ALBUM_ID }, MediaStore.Audio.AudioColumns.DISPLAY_NAME + "=?",
					new String[] { filename }, null);
			Log.i("GridAdapter", "getAlbumArt");

			if (curMedia != null) {

				Log.i("GridAdapter", "getAlbumArt curMedia!=null");

				// Only the first matching row is read, so two files with the same name in
				// different folders resolve to whichever row comes first.
				curMedia.moveToFirst();
				String album_id = curMedia.getString(curMedia.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

				curAlbum = activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART }, MediaStore.Audio.Albums._ID + "=?",
						new String[] { album_id }, null);
				Log.i("GridAdapter", "getAlbumArt curAlbum");

				if (curAlbum != null) {
					Log.i("GridAdapter", "curAlbum !=null");
					curAlbum.moveToFirst();
					String art = curAlbum.getString(curAlbum.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
					// decodeFile returns null when the art file cannot be decoded, which also
					// sends the caller to the fallback icon.
					bitmap = BitmapFactory.decodeFile(new File(art).getAbsolutePath());

					Log.i("SetImageURI", String.valueOf(bitmap));
				}

			}

		} catch (Exception e) {
			Log.i("MusicThumbnailLoader", "getAlbumArt : error " + e.toString());
		} finally {
			// closed on every outcome, also when a lookup above throws
			if (curAlbum != null)
				curAlbum.close();
			if (curMedia != null)
				curMedia.close();
			Log.i("GridAdapter", "getAlbumArt curAlbum close");
		}
		return bitmap;
	}

	/**
	 * Holds the four child views found once per inflated cell, so rebinding a recycled cell avoids
	 * repeated findViewById calls.
	 */
	public static class ViewHolder {
		public ImageView imgThumb;
		public ImageView imgThumb_mini;
		public TextView txtFileName;
		public CheckBox chkCheckBox;
	}

}
