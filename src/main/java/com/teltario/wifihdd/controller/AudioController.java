/*
 * Holds audio playback state: the playlist, current URL and position, a playing flag, and shuffle,
 * repeat and favorite mode codes. Its setters and getters only assign and return fields. No check
 * ties the position to the playlist.
 */
package com.teltario.wifihdd.controller;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioController{

	ArrayList<HashMap<String, String>> audioArray	= new ArrayList<HashMap<String,String>>();
	String currAudioUrl;
	int currAudioPos;
	boolean isPLaying	= false;
	public boolean isInWebDav = false; 
	
	public boolean showMiniPlayback = false;
	/** audio Shuffle MODE 0:SHUFFLE_NONE 	1:SHUFFLE_ON*/
	public int SHUFFLE_NONE 	= 0;
	public int SHUFFLE_ON 		= 1;
	/**
	 * The mode codes are instance fields rather than static constants, so each controller carries
	 * its own copies; modes start at their NONE codes (0).
	 */
	public int shuffleMode 		= SHUFFLE_NONE;
	/** audio repeat MODE 0:REPEAT_NONE 	1:REPEAT_ONE	2:REPEAT_ALL*/
	public int REPEAT_NONE		= 0;
	public int REPEAT_ONE 		= 1;
	public int REPEAT_ALL		= 2;
	public int repeatMode 		= REPEAT_NONE;
	/** audio favorite MODE 0:FAVORITE_NONE 	1:FAVORITE_ON*/
	public int FAVORITE_NONE 	= 0;
	public int FAVORITE_ON 		= 1;
	public int favoriteMode		= FAVORITE_NONE;
	
	public void setAudioArray(ArrayList<HashMap<String,String>> mAudioArray){
		// Stores the caller's list by reference, so the caller and the controller share later
		// changes to it.
		audioArray	 = mAudioArray;
	}
	
	public ArrayList<HashMap<String,String>> getAudioArray(){
		return audioArray;
	}

	public void setCurrentAudioUrl(String url){
		currAudioUrl = url;
	}
	public String getCurrentAudioUrl(){
		return currAudioUrl;
	}
	
	public void setCurrentAudioPos(int pos){
		// Not checked against the playlist size.
		currAudioPos = pos;
	}
	public int getCurrentAudioPos(){
		return currAudioPos;
	}
	
	public void setPlayMode(boolean mode){
		isPLaying	= mode;
	}
	public boolean getPlayMode(){
		return isPLaying;
	}
}
