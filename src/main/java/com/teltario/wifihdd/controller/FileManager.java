/*
 * Splits a flat list of file maps into category lists by the value under FileUtility.kFileType.
 * The constructor fills the lists once through setArrays. Every entry goes into allArray. Folders
 * go only into folderArray. Images, audio and video each go into their own list and into
 * fileArray. Anything else, including entries with no type key, goes into docArray and fileArray.
 */
package com.teltario.wifihdd.controller;

import android.util.Log;

import com.teltario.wifihdd.Utilities.FileUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class FileManager{
	private static String TAG 	= FileManager.class.getSimpleName();
	public ArrayList<HashMap<String, String>> allArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> folderArray			= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> fileArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> imageArray				= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> audioArray			= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> videoArray			= new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> docArray				= new ArrayList<HashMap<String,String>>();
	
	public FileManager(ArrayList<HashMap<String, String>> array){
		setArrays(array);
	}
	
	private void setArrays(ArrayList<HashMap<String, String>> array){
		Log.i(TAG, "setArrays");
		// A null input leaves all lists empty.
		if(array!=null){
			// Copies the map references, so entries are shared with the caller's maps, not
			// duplicated.
			allArray.addAll(array);
			for(int i=0; i<array.size(); i++){
				HashMap<String, String> mFile	= array.get(i);
				
				// The type is matched ignoring case. For example, "Video" lands in videoArray and
				// fileArray, while "pdf" falls through to docArray and fileArray. A key present
				// with a null value would throw on equalsIgnoreCase.
				if( mFile.containsKey(FileUtility.kFileType) && mFile.get(FileUtility.kFileType).equalsIgnoreCase("folder") ){
					folderArray.add(mFile);
				}else if(	mFile.containsKey(FileUtility.kFileType) && 
							mFile.get(FileUtility.kFileType).equalsIgnoreCase("image") ){
					imageArray.add(mFile);
					fileArray.add(mFile);
				}else if( 	mFile.containsKey(FileUtility.kFileType) && 
							mFile.get(FileUtility.kFileType).equalsIgnoreCase("audio") ){
					fileArray.add(mFile);
					audioArray.add(mFile);
				}else if( 	mFile.containsKey(FileUtility.kFileType) && 
							mFile.get(FileUtility.kFileType).equalsIgnoreCase("video") ){
					videoArray.add(mFile);
					fileArray.add(mFile);
				}else{
					docArray.add(mFile);
					fileArray.add(mFile);
				}
				
			}
		}
		
	}

}
